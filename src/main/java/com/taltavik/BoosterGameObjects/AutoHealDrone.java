/*
 * A drone that heals the player by healAmount each time healTimer fires. The shared Drone logic
 * follows the player and plays the heal enter, shoot and exit animations over the booster duration
 * read for "autoHealDrone".
 */
package com.taltavik.BoosterGameObjects;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.skinSelectSprint.BoosterManager;
import com.taltavik.newgameproject.views.ViewGameplay;

public class AutoHealDrone extends Drone{

    public Timer healTimer = new Timer(5);
    public float healAmount=2;



    public Point healTextOffset=new Point(0,-4);

    public AutoHealDrone(EntityMapInfo mapInfo) {
        super(363, mapInfo);
        healTimer.restart();

        shootTimer=new Timer(BoosterManager.getDuration("autoHealDrone",25));
        enterEventId =healShootEnterAnim;
        shootAnimId=healShootAnim;
        exitEventId=healShootExitAnim;
        animation.play(enterEventId,false,1);
    }

    @Override
    public void updateBody() {
        if (healTimer.tick()){
            // No heal unless HP is below max HP; the timer keeps counting
            // either way.
            if (ViewGameplay.playerQuery.getInstance().getHP()<ViewGameplay.playerQuery.getInstance().getMaxHP()) {



                // The float concatenates as "2.0", so the default shows " +2.0 HP" near the drone.
                // The text is offset by healTextOffset and drawn in green (0, 255, 0).
                PolygonMap.getInstance().queueMessage(" +"+(healAmount) + " HP",
                        1500,position,
                        healTextOffset, 0, 255, 0, 1f);
                ViewGameplay.playerQuery.getInstance().addHealth(healAmount);
            }
        }
        // Runs after the heal check, so the base drone movement and shoot timer still advance
        // every frame whether or not a heal happened.
        super.updateBody();
    }
}
