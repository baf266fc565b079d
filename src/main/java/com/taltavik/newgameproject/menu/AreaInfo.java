/*
 * Static registry of the ten side-mission areas, built by loadAreas from a bundled JSON file and
 * from LevelInfo.levels, and looked up by 1-based area id. levelSelectArea is shared state
 * assigned elsewhere; loadAreas clears it, and the unlock and score checks read its missionId and
 * missionAlpha.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class AreaInfo
{
    public static ArrayList<Area> areas;
    public static LevelSelectArea levelSelectArea;

    /**
     * Needs levelSelectArea set; -1 or -999 in missionAlpha means no requirement, so false,
     * otherwise the timer score must reach it, e.g. alpha 500 passes at 500.
     */
    public static boolean isScoreRequirementMet()
    {
        if(levelSelectArea.missionAlpha==-1 || levelSelectArea.missionAlpha==-999)
            return false;

        int currentTotalScore = ScoreManager.getTimerValue();
        if(currentTotalScore>=levelSelectArea.missionAlpha)
            return true;
        return false;
    }

    public static boolean isAreaUnlocked(int sideMissionAreaId) {
        if(levelSelectArea==null)
            return false;

        // -999 means no mission id; otherwise areas at or above it count as unlocked, e.g.
        // missionId 3 unlocks areas 3 to 10.
        return !(levelSelectArea.missionId == -999) && levelSelectArea.missionId <= sideMissionAreaId;

    }

    /**
     * Ids are 1-based: area 1 is index 0.
     */
    public static Area getArea( int areaID)
    {
        Area a = areas.get(areaID-1);

        return a;
    }

    /**
     * Returns the stamina cost of the first mission whose typeId matches, or 0 if none does.
     */
    public static int getMissionValue(int areaID, int missionTypeOut)
    {
        Area a = areas.get(areaID-1);
        int value = 0;

        int selectedMissionIndex = missionTypeOut;

        for (int i = 0; i < a.missions.size(); i++)
        {
            if(a.missions.get(i).typeId==selectedMissionIndex)
            {
                value = a.missions.get(i).staminaCost;
                break;
            }
        }

        return value;
    }

    public static void loadAreas()
    {
        levelSelectArea = null;

        // Area i+1 gets the i-th child of the file's first top-level entry.
        JsonValue data = new JsonReader().parse(Gdx.files.internal("jsonFiles/sideMission.json"));

        areas = new ArrayList<Area>();
        for(int i=0;i<10;i++) { //TOTAL AREAS
            Area a = new Area(i+1, data.get(0).get(i));
            areas.add(a);
        }

        ArrayList levels = LevelInfo.levels;
        for(int i=2;i<levels.size();i++) { //THE FIRST TWO ENTRIES ARE SKIPPED
            Level lev = ((Level) levels.get(i));
            // getAreaIndex is 1-based like getArea, and LevelInfo.levels must be filled before
            // this runs.
            int id = lev.getAreaIndex();
            areas.get(id-1).addLevel(lev);
        }
    }

}
