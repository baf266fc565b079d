package com.taltavik.newgameproject.screens;

/**
 * One booster of jsonFiles/boosters.json: its name and the ids of its idle and pressed
 * animations.
 */
public class Booster {
    public String name;
    public int id;
    public int pressedId;

    @Override
    public String toString() {
        return name;
    }
}
