/*
 * Holds one side-mission area: its levels, the mission options parsed from its JSON, and the
 * missions currently offered, which persist in Storage as one underscore-joined string under a
 * per-area key. The constructor either draws a fresh pair of missions and writes them out, or
 * parses the stored string back onto the matching MissionInfo objects. replaceSelectedMission and
 * saveSelectedMissions rebuild the whole string from selectedMissions, while MissionInfo.saveState
 * patches only its own four-field record, reading the key from the enclosing Area.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.utils.JsonValue;

public class Area
{
    /**
     * Filled by AreaInfo.loadAreas through addLevel; areAllLevelsCompleted reads it.
     */
    public ArrayList<Level> levels;
    public int areaId;
    /**
     * Every mission parsed from this area's JSON, in file order; the pool draws and
     * replaceSelectedMission pick from it by position 0 to 2.
     */
    public ArrayList<MissionInfo> missions;
    /**
     * The missions currently offered; their order here is the order written to storage.
     */
    public ArrayList<MissionInfo> selectedMissions;

    /**
     * Replaced in the constructor by a pool of mission positions 0, 1 and 2, which is what the
     * selection draws use.
     */
    public NumberPool<Integer> missionPool = new NumberPool<Integer>(new Integer[]{1005, 1007, 1006});
    /**
     * Storage key of the selection string, e.g. area 3 uses "3_SELECTED_MISSIONS"; it is set
     * before any load or save.
     */
    public String selectedMissionsKey;
    /**
     * Storage key of the game-over count, e.g. "3__GAMEOVER_COUNT" with a double underscore; a
     * missing value reads as "0".
     */
    public final String gameOverCountKey;

    public Area(int _areaId, JsonValue areaData)
    {
        selectedMissionsKey = _areaId+"_SELECTED_MISSIONS";
        gameOverCountKey = _areaId + "__GAMEOVER_COUNT";

        //GAMEOVER COUNT
        String c = Storage.getString(gameOverCountKey, "0");
        Integer.parseInt(c);

        levels = new ArrayList<Level>();
        areaId = _areaId;

        missions = new ArrayList<MissionInfo>();
        selectedMissions = new ArrayList<>();

        // Each child of areaData becomes one MissionInfo, and the child's name becomes its
        // missionType.
        for(int i=0;i<areaData.size;i++) {
            JsonValue data = areaData.get(i);

            MissionInfo mission = new MissionInfo(data);
            missions.add(mission);
        }

        // These are positions into missions, so the area's data needs at least three missions for
        // the draws to stay in range.
        missionPool = new NumberPool<Integer>(new Integer[]{0,1,2});

        //--STORE SELECTED MISSIONS IN A STRING KEY DURING GENERATION
        if(Storage.getString(selectedMissionsKey, "").equals(""))
        {
            // Each drawn mission already holds a random selectedIndex from its constructor, which
            // is what gets written below.
            selectedMissions.add(missions.get(missionPool.getNext()));
            selectedMissions.add(missions.get(missionPool.getNext()));

            String s = "";
            for (int i = 0; i < selectedMissions.size(); i++)
            {
                // Each record is missionType_index_valueA_valueB with -999 for unset values,
                // records joined by "_", e.g.
                // "BossChallenge_2_-999_-999_TimeChallenge_0_-999_-999". The index is the mission's
                // current selectedIndex.
                s+=selectedMissions.get(i).missionType + "_"+ selectedMissions.get(i).selectedIndex+"_-999_-999";
                if(i!=selectedMissions.size()-1)
                    s+="_";
            }
            Storage.putString(selectedMissionsKey, s);
        }else
        {
            String s = Storage.getString(selectedMissionsKey, "");

            //-missionType_selectedIndex_valueA_valueB

            String[] split = Utility.splitString(s, "_");
            // Steps four fields at a time with split[i] as the type name; with the example string
            // in the generation branch, i=4 reads "TimeChallenge" and its index from split[5].
            for (int i = 0; i < split.length; i=i+4)
            {
                for (int k = 0; k < missions.size(); k++)
                {
                    // A record is matched by name to the first mission of that type; a record
                    // whose name matches no mission is skipped.
                    if(missions.get(k).missionType.equals(split[i]))
                    {
                        selectedMissions.add(missions.get(k));
                        missions.get(k).selectedIndex = Integer.parseInt(split[i+1]);
                        // -999 marks an index not yet chosen, so a new one is drawn below
                        // timerValues.length.
                        if(missions.get(k).selectedIndex==-999)
                        {
                            missions.get(k).randomizeSelectedIndex();
                        }
                        // Values come back as floats, so a stored "-999" parses to -999.0.
                        missions.get(k).valueA = Float.parseFloat(split[i+2]);
                        missions.get(k).valueB = Float.parseFloat(split[i+3]);

                        // Writes this record back with the restored index and zero for both
                        // values, which also sets valueA and valueB on the mission to 0, replacing
                        // what was parsed just above.
                        missions.get(k).saveState(missions.get(k).selectedIndex, 0,0);
                        break;
                    }
                }
            }
        }
    }


    public void addLevel(Level l)
    {
        levels.add(l);
    }

    /**
     * Matches on typeId (1005 boss, 1007 time, 1006 wave), not on the type name; a mission with an
     * unrecognised name has typeId 0.
     */
    public boolean hasSelectedMission(int missionType)
    {
        for (int i = 0; i < selectedMissions.size(); i++)
        {
             if(selectedMissions.get(i).typeId==missionType)
                 return true;
        }
        return false;
    }

    /**
     * True when every level is completed, and also true for an area with no levels.
     */
    public boolean areAllLevelsCompleted()
    {
        for(int i=0;i<levels.size();i++) {
            Level level = levels.get(i);
            if(!level.isCompleted())
                return false;
        }
        return true;
    }

    /**
     * The replacement is chosen by position before m is removed: missions[1] by default,
     * missions[2] when 0 and 1 are both selected, missions[0] when 1 and 2 are; e.g. with {0,1}
     * selected and m = missions[1], missions[2] is added, giving {0,2}.
     */
    public void replaceSelectedMission(MissionInfo m)
    {
        MissionInfo mi = missions.get(1);

        if(selectedMissions.contains(missions.get(0)) && selectedMissions.contains(missions.get(1)))
        {
            mi = missions.get(2);
        }else if(selectedMissions.contains(missions.get(2)) && selectedMissions.contains(missions.get(1)))
        {
            mi = missions.get(0);
        }

        selectedMissions.remove(m);
        // Resetting m to unset means it gets a fresh random index the next time it is saved while
        // selected.
        m.selectedIndex = -999;
        m.valueA = m.valueB = -999; //CLEAR THE VALUES FOR THIS INDEX ..

        selectedMissions.add(mi);

        // Saving here also draws an index for mi if it is still -999.
        saveSelectedMissions();
    }

    /**
     * Rebuilds the selection string from selectedMissions; unlike the constructor's join, every
     * record, the last included, ends with an underscore and values are written as floats, e.g.
     * "WaveChallenge_1_-999.0_-999.0_".
     */
    public final void saveSelectedMissions()
    {
        // MISSION - INDEX - VALUE A - VALUE B
        String s = "";
        for (int i = 0; i < selectedMissions.size(); i++)
        {
            s+=selectedMissions.get(i).missionType + "_";
            int selectedIndex = selectedMissions.get(i).selectedIndex;

            //RANDOM GENERATED
            if(selectedIndex==-999)
            {
                // An unset index is drawn now, so a record written here never holds -999 as its
                // index.
                selectedMissions.get(i).randomizeSelectedIndex();
                selectedIndex = selectedMissions.get(i).selectedIndex;
            }
            s+=selectedIndex+"_";
            s+=selectedMissions.get(i).valueA+"_";
            s+=selectedMissions.get(i).valueB+"_";
        }
        Storage.putString(selectedMissionsKey, s);
    }

    /**
     * Inner class, so each instance belongs to an Area and saveState uses that Area's
     * selectedMissionsKey; it holds one mission type's tuning values plus the chosen index and its
     * two saved values.
     */
    public class MissionInfo
    {
        /**
         * selectedIndex indexes both waveValues and timerValues; -999 means none chosen.
         */
        public int staminaCost,selectedIndex = -999;
        public float hpMultiplier, xpMultiplier, cashMultiplier,riflePower, pistolPower,meleePower;
        public String missionType;
        public float[] waveValues, timerValues; //--ONE VALUE IS PICKED BY A RANDOM INDEX
        public float cash,gold;
        public int typeId;
        /**
         * -999 means unset.
         */
        public float valueA = -999, valueB = -999;


        public MissionInfo(JsonValue missionData)
        {
            // The JSON child's name is the type; names other than the three below leave typeId at
            // 0.
            missionType = missionData.name;
            if (missionType.equals("BossChallenge"))
                typeId = 1005;
            else if (missionType.equals("TimeChallenge"))
                typeId = 1007;
            else if (missionType.equals("WaveChallenge"))
                typeId = 1006;

            waveValues = parseFloatArray(missionData.getString("Waves"));
            timerValues = parseFloatArray(missionData.getString("Timer"));

            // Draws an initial random index below the wave count, so a new mission starts with a
            // choice.
            if(selectedIndex==-999 && waveValues!=null)
            {
                selectedIndex = PlatformService.randomIntBelow(waveValues.length);
            }

            // Wave challenges carry no time limit: their timers become -999, one per wave, which
            // keeps timerValues as long as waveValues so randomizeSelectedIndex stays in range for
            // both.
            if(missionData.name.equals("WaveChallenge"))
            {
                timerValues = new float[waveValues.length];
                for (int i = 0; i < waveValues.length; i++) {
                    timerValues[i] = -999;
                }
            }
            // libGDX getString without a default throws when the key is missing, so these fields
            // and staminaCost are required.
            hpMultiplier = Float.parseFloat(missionData.getString("hpMultiplier"));
            xpMultiplier = Float.parseFloat(missionData.getString("xpMultiplier"));
            cashMultiplier = Float.parseFloat(missionData.getString("cashMultiplier"));

            cash = Float.parseFloat(missionData.getString("cash"));
            gold = Float.parseFloat(missionData.getString("gold"));

            staminaCost = Integer.parseInt(missionData.getString("staminaCost"));

            // While the promo flag is set, every mission costs no stamina.
            if(Game.isSpecialPromo)
                staminaCost = 0;

            // Weapon powers are optional: parsing stops at the first missing or bad entry, so
            // earlier fields keep their values and later ones stay 0, e.g. a missing pistolPower
            // leaves riflePower set and pistolPower and meleePower at 0.
            try {
                riflePower = Float.parseFloat(missionData.getString("riflePower"));
                pistolPower = Float.parseFloat(missionData.getString("pistolPower"));
                meleePower = Float.parseFloat(missionData.getString("meleePower"));
            }catch (Exception e)
            {
            }

            updateDescription();
        }

        /**
         * Splits a comma list into floats, e.g. "5,10,15" gives {5, 10, 15}; a non-numeric entry
         * throws NumberFormatException.
         */
        public float[] parseFloatArray(String list)
        {
            String[] arr = Utility.splitString(list, ",");
            float[] mArr = new float[arr.length];
            for(int i=0;i<mArr.length;i++)
            {
                mArr[i] = Float.parseFloat(arr[i]);
            }
            return mArr;
        }

        /**
         * Boss challenges get no text; wave challenges use only the wave and the rest add the
         * timer, e.g. wave 12 gives the title "Goal: Wave 12".
         */
        public void updateDescription()
        {
            // the texts are built but not kept
            if (typeId != 1005)
            {
                if (typeId == 1006)
                {
                    String description = "Complete wave "+(int)waveValues[selectedIndex];
                    String title = "Goal: Wave "+(int)waveValues[selectedIndex];
                }
                else
                {
                    String description = "Complete wave "+(int)waveValues[selectedIndex] + " within "+Time.getTimeString((int)timerValues[selectedIndex]);
                    String title = "Goal: Wave  "+(int)waveValues[selectedIndex];
                }
            }
        }

        /**
         * Rewrites this mission's record in the stored string and mirrors the new values on the
         * fields; if no record has this type, the fields stay as they are and the string is stored
         * again.
         */
        public void saveState(int _selectedIndex, float _valueA, float _valueB)
        {
            String s = "";
            String[] split = Utility.splitString(Storage.getString(selectedMissionsKey, ""), "_");
            for (int i = 0; i <split.length; i=i+4)
            {
                if(split[i].equals(missionType))
                {
                    split[i+1] = ""+_selectedIndex;
                    split[i+2] = ""+_valueA;
                    split[i+3] = ""+_valueB;

                    valueA = _valueA;
                    valueB = _valueB;

                    selectedIndex = _selectedIndex;
                }
            }

            // Re-joins every field with "_" between them, the same layout the constructor writes.
            for (int i = 0; i < split.length; i++)
            {
                s+=split[i];
                if(i!=split.length-1)
                    s+="_";
            }
            Storage.putString(selectedMissionsKey, s);
        }

        /**
         * The drawn value also indexes waveValues, so the Waves and Timer lists must have the same
         * length.
         */
        public void randomizeSelectedIndex()
        {
            selectedIndex = PlatformService.randomIntBelow(timerValues.length);
        }

    }
}
