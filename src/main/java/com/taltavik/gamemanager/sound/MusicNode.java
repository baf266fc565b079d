/*
 * Invisible map entity that starts a music track through MusicManager the first time its
 * activator, the player or an entity named in the map, is inside its rectangle. loadProperties
 * reads the file path, volume, loop count and activation mode from the map attributes and builds
 * the rectangle. readEntitiesToDraw resolves a named activator, and updateBody checks for entry
 * every frame until the music has started. Switch and cinematic events can also pause, resume,
 * start or stop music, and the static currentPath records the name of the node that last started
 * music through tryPlay.
 */
package com.taltavik.gamemanager.sound;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class MusicNode extends Entity {

    public Rect bounds;          //The boundarys of the node
    public String soundPath;   //The path for the file

    public float volume;
    public boolean activatedByPlayer;
    public boolean activatedByEntity;
    public Entity activator; //The activator (the player or an entity named in the map)
    public static String currentPath;
    public boolean disposed = false;
    public boolean played;  //If this node has started its music
    public boolean playSuddenly;
    public int loopCount; //Minus 1 by default

    public MusicNode(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        loadProperties(entityMapInfo.attributes);
    }

    public static String getCurrentPath() {
        return currentPath;
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    public static void stopAllMusic() {
        MusicManager.fadeOut();
    }

    /**
     * The disposed flag blocks re-entry while the release chain, including the activator's
     * release2, is running; it is cleared at the end so the node can be released again if it is
     * reused.
     */
    @Override
    public void release2() {
        if (disposed)
            return;
        disposed = true;
        if (bounds != null) {
            bounds.markClean();
        }
        bounds = null;
        if (activator != null) {
            activator.release2();
        }
        activator = null;
        super.release2();
        disposed = false;
    }

    public void play() {
        tryPlay();
    }

    /**
     * Skipped while the active screen and the fade-in screen share a viewId; otherwise starts the
     * music and sets played so updateBody won't trigger it again.
     */
    public void tryPlay() {
        if (isSameGameplayView())
            return;
        startMusic();
        played = true;
        currentPath = name;
    }

    public final boolean isPlayerInside() {
        Entity activator =  this.activator;
        if (activatedByPlayer) {
            // For player-activated nodes, the current player replaces any stored activator.
            activator = ViewGameplay.playerQuery.getPlayer();
        }
        if (activator == null) {
            return false;
        }
        return bounds.contains(activator.position);
    }

    public final boolean isSameGameplayView() {
        return (ViewGameplay.activeScreen != null && ViewGameplay.fadeInScreen != null && ViewGameplay.activeScreen.viewId == ViewGameplay.fadeInScreen.viewId);
    }

    //**********************************************************************************
    //Public Methods

    public void startMusic() {
        // Nodes marked playSuddenly load the track paused. Other nodes queue it behind music that
        // is already playing, or fade it in when nothing is playing.
        if (playSuddenly)
            MusicManager.loadPaused(1 * volume, soundPath, loopCount);
        else if (MusicManager.isPlaying())
            MusicManager.queueMusic(1 * volume, soundPath, loopCount);
        else
            MusicManager.playFadeIn(1 * volume, soundPath, loopCount);
    }

    public final void loadProperties(DictionaryKeyValue<String, String> attributes) {
        updateBounds();
        // The rectangle has to exist before updateBody, isPlayerInside and onReady run, since they
        // all read it.
        bounds = new Rect(left, top, right - left, bottom - top);
        soundPath = attributes.getOrDefault("filePath", "");
        Debug.v("MUSIC NODE: FILE PATH: " + soundPath);
        // A comma-separated path picks one entry at random each time properties load; for example
        // 'a.ogg,b.ogg' gives either file.
        if (soundPath.contains(",")) {//special cases
            String[] str = Utility.splitByDelimiter(soundPath, ",");
            for (int i = 0; i < str.length; i++) {
                Debug.v("MUSIC NODE: SOUND NAME: " + str[i]);
            }
            soundPath = str[PlatformService.randomIntBelow(str.length)];
        }
        // A missing volume means 1 and a missing loopCount means -1; a non-numeric value throws
        // NumberFormatException.
        volume = Float.parseFloat(attributes.getOrDefault("volume", "1"));
        loopCount = Integer.parseInt(attributes.getOrDefault("loopCount", "-1"));
        String activateBy = attributes.getOrDefault("activateBy", "");
        activator = null;
        activatedByPlayer = false;
        if (activateBy.equals("player")) {
            activatedByPlayer = true;
        } else if (!activateBy.equals("")) {
            activatedByEntity = true;
        }

        // The playSuddenly attribute counts whenever it is present, whatever its value, and any
        // path containing 'bossFight' also plays suddenly.
        if (attributes.containsKey("playSuddenly") || soundPath.contains("bossFight"))
            playSuddenly = true;
    }

    public final void updateBounds() {
        // Each edge is the matching mapInfo.bounds entry (left, top, right, bottom at indices 0,
        // 1, 2, 3), scaled and offset from position.
        left = position.x + (mapInfo.bounds[0] * getScaleX());
        right = position.x + (mapInfo.bounds[2] * getScaleX());
        top = position.y + (mapInfo.bounds[1] * getScaleY());
        bottom = position.y + (mapInfo.bounds[3] * getScaleY());
    }

    @Override
    public boolean isVisibleIn(Rect screen) {
        return isInsideRect(screen);
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        // Strict comparisons, so rectangles that only touch at an edge don't count as overlapping.
        return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
    }

    @Override
    public void onReady() {
        // Copies the rectangle back onto the entity edges that isInsideRect reads.
        left = bounds.left;
        right = bounds.right;
        top = bounds.top;
        bottom = bounds.bottom;
    }

    @Override
    public void onTick() {

    }

    @Override
    public void readEntitiesToDraw() {
        super.readEntitiesToDraw();
        if (activatedByEntity) {
            // Resolves the activator from PolygonMap.entities by the activateBy name each time
            // this runs.
            activator = PolygonMap.entities.get(mapInfo.attributes.get("activateBy"));
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onSwitchFloat(Switch_v2 aSwitch, String eventName, float value) {
        if (eventName.equals("pause")) {
            if (value == 1)
                MusicManager.fadeOutThenStop();

        } else if (eventName.equals("resume")) {
            if (value == 1)
                MusicManager.fadeOutThenPause();
        }
        // Value 1 starts the music once; any other value stops all music and clears played, so the
        // node can trigger again on the activator's next entry.
        if (eventName.equals("playMusic")) {
            if (value == 1) {
                if (!played)
                    tryPlay();
            } else {
                stopAllMusic();
                played = false;
            }
        }
    }

    @Override
    public void handleEvent(int eventId) {
    }

    @Override
    public void handleAnimationEvent(int aniId, float time, String message) {
    }

    @Override
    public void handleCinematicEvent(String event, String[] instructions, Cinematic cinematic) {
        super.handleCinematicEvent(event, instructions, cinematic);
        // Cinematic playMusic calls startMusic directly: it bypasses the played flag and the
        // same-view check, and sets neither played nor currentPath.
        if (event.equals("playMusic")) {
            startMusic();

        } else if (event.equals("stopMusic")) {
            MusicManager.release();
        } else if (event.equals("pause")) {
            MusicManager.fadeOutThenStop();
        } else if (event.equals("resume")) {
            MusicManager.fadeOutThenPause();
        }
    }

    @Override
    public void updateBody() {
        bounds.updateBounds();

        if (!played) {
            if (isPlayerInside()) {
                tryPlay();
            }
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        // Debug overlay: one colour once played and grey before that, labelled with the chosen
        // path.
        if (Debug.SHOW_COLLISION_DATA) {
            if (Debug.SHOW_ENTITY_BOUNDING_BOXES) {
                int r, gr, b;
                if (played) {
                    r = 72;
                    gr = 61;
                    b = 139;
                } else {
                    r = 128;
                    gr = 128;
                    b = 128;
                }
                Bitmap.drawRect(g, bounds.getX() - cameraPoint.x, bounds.getY() - cameraPoint.y, bounds.getScaledWidth(), bounds.getScaledHeight(), r, gr, b, 100);
                Bitmap.drawString(g, "path:  " + soundPath, bounds.getX() - cameraPoint.x, bounds.getY() - cameraPoint.y, 255, 255, 255, 100, 0.5f);
            }
        }
    }
}
