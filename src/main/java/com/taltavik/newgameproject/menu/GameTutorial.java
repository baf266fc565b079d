package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.Color;

/**
 * A step-by-step GUI tutorial: step i points at buttonNames[i] with messages[i], the words in
 * highlights drawn in their colours. Each map layer event moves it one step on; duration -1 keeps
 * it until its last step is passed.
 */
public class GameTutorial {
    public int id;
    public String[] buttonNames;
    public String[] messages;
    public String[] highlights;
    public Color[] highlightColors;
    public int step;
    public float duration;

    public GameTutorial(int id, String[] buttonNames, String[] messages, String[] highlights, Color[] highlightColors) {
        this.id = id;
        this.buttonNames = buttonNames;
        this.messages = messages;
        this.highlights = highlights;
        this.highlightColors = highlightColors;
    }

    public void onEvent(int layerID) {
        if (step < buttonNames.length) step++;
    }

    public void deallocate() {
        buttonNames = null;
        messages = null;
        highlights = null;
        highlightColors = null;
    }
}
