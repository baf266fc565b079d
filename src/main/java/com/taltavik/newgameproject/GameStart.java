package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;

/**
 * The first view of a launch: the splash (516), made through Game.createView like every other
 * view.
 */
public class GameStart {

    public static GameView getInstance() {
        Game.createView(516);
        return GameManager.currentCanvas;
    }
}
