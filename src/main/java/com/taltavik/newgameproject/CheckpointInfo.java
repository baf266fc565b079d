package com.taltavik.newgameproject;

/**
 * What a reached checkpoint restores on a restart: where the player comes back, the switches to
 * trigger again and the music node that was playing.
 */
public class CheckpointInfo {

    public String[] switchNames;
    public float x, y;
    public String musicNodeName;

    public CheckpointInfo(String[] switchNames, float x, float y) {
        this.switchNames = switchNames;
        this.x = x;
        this.y = y;
    }

    public CheckpointInfo(CheckpointInfo other) {
        this(other.switchNames, other.x, other.y);
        musicNodeName = other.musicNodeName;
    }

    public void setMusicPath(String musicNodeName) {
        this.musicNodeName = musicNodeName;
    }

    public String getMusicNodeName() {
        return musicNodeName;
    }

    public String[] getSwitchNames() {
        return switchNames;
    }
}
