/*
 * Invisible map entity that plays a sound effect through SoundManager when its activator, the
 * player or an entity named in the map, first enters its rectangle. After that it keeps the
 * playing instance's volume in step with volumeScale * volume. The sound is registered under the
 * hash of its path, and soundInstance holds the handle of the last started playback. A looping
 * sound silenced by zero volume or by stopAll is flagged stoppedByVolume, and updateVolume
 * restarts it once the volume is positive again. Switches and cinematics can start or stop it
 * explicitly.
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
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SoundNode extends Entity {


    public Rect bounds;          //The boundarys of the node
    public String soundPath;   //The path for the file
    public float volume;
    public int loopCount; //Minus 1 by default, so loop forever.
    public int soundId;
    public boolean activatedByPlayer;
    public boolean activatedByEntity;
    /**
     * Frame counter that throttles applyVolume.
     */
    public int updateCounter2;
    public boolean disposed = false;
    public Entity activator; //The activator (the player or an entity named in the map)
    public boolean triggered; //If the node has been triggered
    /**
     * -1 until the first playback; updateVolume does nothing while it holds -1.
     */
    public long soundInstance = -1;
    /**
     * Set when a stop should be undone automatically: a looping sound restarts once the effective
     * volume is above zero.
     */
    public boolean stoppedByVolume;

    @Override
    public boolean hasCollision() {
        return false;
    }

    public SoundNode(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        loadProperties(entityMapInfo.attributes);
    }

    /**
     * The disposed flag blocks re-entry while the release chain, including the activator's
     * release2, runs; it is cleared afterwards so a reused node can be released again.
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


    //**********************************************************************************
    //Public Methods

    public final void updateVolume() {
        // Volume is reapplied every 31 calls: the counter is incremented first and reset once it
        // passes 30.
        if (soundInstance != -1) {
            updateCounter2++;
            if (updateCounter2 > 30) {
                applyVolume();
                updateCounter2 = 0;
            }
            // Only endless loops (loopCount -1) are restarted; a one-shot sound stopped at zero
            // volume stays stopped.
            if (stoppedByVolume && loopCount == -1) {
                if (volumeScale * volume > 0) { //play the sound if volume is greater than 0
                    playOnce();
                    stoppedByVolume = false;
                }
            }
        }
    }

    public final boolean isPlayerInside() {
        Entity activator =this.activator;
        if (activatedByPlayer) {
            activator = ViewGameplay.playerQuery.getPlayer();
        }
        if (activator == null) {
            return false;
        }
        return bounds.contains(activator.position);
    }

    public final void playOnce() {
        Sound s = SoundManager.getSound(soundId);
        // Starts a new playback only when the stored instance isn't playing, so repeated triggers
        // don't stack. A loopCount of -1 loops, and any other value plays without looping.
        if (!s.isPlaying(soundInstance)) {
            String type = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            soundInstance = SoundManager.playSound(soundId, volumeScale * volume, loopCount == -1, type);
        }
    }

    public final void loadProperties(DictionaryKeyValue<String, String> attributes) {
        updateBounds();
        bounds = new Rect(left, top, right - left, bottom - top);
        soundPath = attributes.getOrDefault("filePath", "");
        // A comma-separated path picks one entry at random; for example 'a.ogg,b.ogg' gives either
        // file.
        if (soundPath.contains(",")) {//special cases
            String[] str = Utility.splitByDelimiter(soundPath, ",");
            soundPath = str[PlatformService.randomIntBelow(str.length)];
        }
        // The hashed path is the sound id used for every later SoundManager call on this node.
        soundId = PlatformService.hashString(soundPath);
        SoundManager.addSound(soundId, soundPath);
        // A missing volume means 1 and a missing loopCount means -1; a non-numeric value throws
        // NumberFormatException.
        volume = Float.parseFloat(attributes.getOrDefault("volume", "1"));
        loopCount = Integer.parseInt(attributes.getOrDefault("loopCount", "-1"));

        float pitch = Float.parseFloat(attributes.getOrDefault("pitch", "0"));

        String activateBy = attributes.getOrDefault("activateBy", "");
        activator = null;
        activatedByPlayer = false;
        if (activateBy.equals("player")) {
            activatedByPlayer = true;
        } else if (!activateBy.equals("")) {
            // Any other non-empty value names an entity that readEntitiesToDraw looks up later;
            // activatedByEntity is not reset here.
            activatedByEntity = true;
        }
    }

    public final void updateBounds() {
        left = position.x + (mapInfo.bounds[0] * getScaleX());
        right = position.x + (mapInfo.bounds[2] * getScaleX());
        top = position.y + (mapInfo.bounds[1] * getScaleY());
        bottom = position.y + (mapInfo.bounds[3] * getScaleY());
    }

    public final void stopSound() {
        SoundManager.stopSound(soundId, soundInstance);
    }

    @Override
    public boolean isVisibleIn(Rect screen) {
        // Strict overlap test, so rectangles that only touch at an edge don't count as visible.
        return left < screen.right && right > screen.left && top < screen.bottom && bottom > screen.top;
    }

    public final void applyVolume() {
        Sound s = SoundManager.getSound(soundId);
        // Only a playing instance is updated; at zero or negative effective volume it is stopped
        // and flagged so updateVolume can restart it.
        if (s.isPlaying(soundInstance)) {
            s.setVolume(soundInstance, volumeScale * volume);
            if (volumeScale * volume <= 0) {
                stopSound();
                stoppedByVolume = true;
            }
        }
    }

    @Override
    public void onReady() {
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
        // Matched case-insensitively. Value 0 stops the sound and clears stoppedByVolume so it is
        // not restarted; any other value plays it.
        if (eventName.equalsIgnoreCase("playSound")) {
            if (value == 0) {
                stopSound();
                stoppedByVolume = false;
            } else {
                playOnce();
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
        // Unlike entering the bounds, cinematic playSound doesn't set triggered.
        if (event.equals("playSound")) {
            playOnce();
        } else if (event.equals("stopSound")) {
            stopSound();
            stoppedByVolume = false;
        }
    }

    @Override
    public void updateBody() {
        bounds.updateBounds();
        // Fires once per node; after that, playback starts again only through updateVolume,
        // switches or cinematics.
        if (!triggered) {
            if (isPlayerInside()) {
                playOnce();
                triggered = true;
            }
        }
        // Runs every frame, also before the node is triggered, but does nothing until a playback
        // has started.
        updateVolume();
    }

    @Override
    public void stopAll() {
        super.stopAll();
         // Marks stoppedByVolume, so updateVolume restarts a looping sound stopped here once its
         // effective volume is positive.
         if (SoundManager.isSoundPlaying(soundId, soundInstance)) {
            stopSound();
            stoppedByVolume = true;
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        if (Debug.SHOW_COLLISION_DATA) {
            if (Debug.SHOW_ENTITY_BOUNDING_BOXES) {
                int r, gr, b;
                if (triggered) {
                    r = 72;
                    gr = 61;
                    b = 139;
                } else {
                    r = 128;
                    gr = 128;
                    b = 128;
                }
                Bitmap.drawRect(g, bounds.getX() - cameraPoint.x, bounds.getY() - cameraPoint.y, bounds.getScaledWidth(), bounds.getScaledHeight(), r, gr, b, 100);
                Bitmap.drawString(g, "path:  "+soundPath, bounds.getX() - cameraPoint.x, bounds.getY() - cameraPoint.y, 255, 255, 255, 100, 0.5f);
            }
        }
    }

    @Override
    public void moveWithParent(float xAmount, float yAmount, float scaleX, float scaleY, float rotation) {
        super.moveWithParent(xAmount, yAmount , scaleX, scaleY, rotation);

        // Shifts the rectangle by the parent's movement and keeps its size; the scale and rotation
        // passed in are not applied to the bounds.
        float x = bounds.getLeft();
        float y = bounds.getTop();
        float width = bounds.getScaledWidth();
        float height = bounds.getScaledHeight();

        bounds.setBounds(x + xAmount, y + yAmount, width, height);
    }
}
