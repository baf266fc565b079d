/*
 * Builds one actor's timelines from cinematic JSON and advances them one tick per update() call.
 * create turns each recognised child of "timeLines" into a timeline subclass, fills its key
 * frames, and widens duration to the largest last frame. setEntity then binds every line to the
 * actor. start() rewinds and activates the manager; update() ticks each line, advances time by
 * speed * timeScale, recomputes progress, and once time passes duration ends the run and reports
 * to the cinematic. All key frames of one manager share the sounds dictionary, so each sound name
 * gets one Sound.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.timeLine.AnimationStateCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.AudioCinematicTimeline;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicActionTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.ColorCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.ScaleCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.UVCinematicTimeLine;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Sound;

/**
 * The timelines one actor runs in one cinematic. Read from the actor's "timeLines" object in the
 * cinematic snippet: one child per timeline type, named as the entity editor names them (scale,
 * animation, action, uv_layers, soundKey, color), each with "mode" and a "keyFrames" array. time
 * counts frames from the start; duration is the last key frame of the longest timeline. When time
 * passes it (the last key has been applied) the actor tells the cinematic.
 */
public class EntityTimeLineManager {

    public Cinematic cinematic;
    public Entity entity;
    public ArrayList<CinematicTimeLine> lines = new ArrayList<>();
    public DictionaryKeyValue<String, Sound> sounds = new DictionaryKeyValue<>();
    public boolean isActive;
    /**
     * Set only by markAsLongest; nothing in this class reads it.
     */
    public boolean isLongest;
    /**
     * update() does nothing while this is 0; start() sets it back to 1.
     */
    public int state = 1;
    /**
     * 1 after start(), 0 after end(); not read in this class.
     */
    public int direction;
    public float time;
    /**
     * Follows time after every update.
     */
    public float currentTime;
    public float duration;
    public float progress;
    public float speed = 1;
    public float timeScale = 1;

    public static EntityTimeLineManager create(JsonValue actorJson, Cinematic cinematic, Entity entity) {
        EntityTimeLineManager manager = new EntityTimeLineManager();
        manager.cinematic = cinematic;
        JsonValue json = actorJson.get("timeLines");
        // With no "timeLines" object the loop never runs, so lines stays empty and duration stays
        // 0.
        for (JsonValue line = json == null ? null : json.child; line != null; line = line.next) {
            CinematicTimeLine timeLine = newTimeLine(line.name);
            // Children whose name is not one of the six known types are skipped.
            if (timeLine == null) {
                continue;
            }
            timeLine.mode = line.getInt("mode", 0);
            JsonValue keys = line.get("keyFrames");
            // A line without "keyFrames" gets an empty array, and its getLastFrame is 0.
            timeLine.keyFrames = new KeyFrame[keys == null ? 0 : keys.size];
            for (int i = 0; i < timeLine.keyFrames.length; i++) {
                // Passing manager.sounds lets every key of every line register its sound in the
                // same dictionary.
                timeLine.keyFrames[i] = new KeyFrame(keys.get(i), i, manager.sounds);
            }
            manager.lines.add(timeLine);
            // For example, lines whose last keys are at frames 30 and 45 give a duration of 45.
            manager.duration = Math.max(manager.duration, timeLine.getLastFrame());
        }
        // The lines exist only now, so binding the entity here gives each of them the actor.
        manager.setEntity(entity);
        return manager;
    }

    private static CinematicTimeLine newTimeLine(String type) {
        switch (type) {
            case "scale":
                return new ScaleCinematicTimeLine();
            case "animation":
                return new AnimationStateCinematicTimeLine();
            case "action":
                return new CinematicActionTimeLine();
            case "uv_layers":
                return new UVCinematicTimeLine();
            case "soundKey":
                return new AudioCinematicTimeline();
            case "color":
                return new ColorCinematicTimeLine();
            default:
                return null;
        }
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).entity = entity;
        }
    }

    public void markAsLongest() {
        isLongest = true;
    }

    public void rewind() {
        // Each line's rewind sets its counter to -1 and reselects its first key.
        time = currentTime = progress = 0;
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).rewind();
        }
    }

    public void start() {
        rewind();
        isActive = true;
        state = 1;
        direction = 1;
    }

    public void end() {
        isActive = false;
        direction = 0;
    }

    public void update() {
        // After end() or dispose(), isActive is false, so the lines stop and time freezes.
        if (!isActive || state == 0) {
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).update();
        }
        // The lines tick before time moves. With speed 1, timeScale 1 and duration 45, the 46th
        // update lifts time to 46. That is the first value above 45, and on that update the lines
        // ran with counter 44, the tick that fires a key at frame 45.
        time += speed * timeScale;
        currentTime = time;
        // A zero duration reports full progress. Otherwise, time 9 of 45 gives 0.2, and any time
        // past 45 is clamped to 1.
        progress = duration > 0 ? Math.min(1, time / duration) : 1;
        if (time > duration) {
            // end() runs before the callback, so if the cinematic calls start() from it, the new
            // active state is not overwritten.
            end();
            cinematic.onActorTimelineEnd(entity, this);
        }
    }

    public void dispose() {
        // end() comes first so that any later update() returns at once, before the cleared lines
        // or the nulled cinematic are reached.
        end();
        lines.clear();
        sounds.clear();
        cinematic = null;
        entity = null;
    }
}
