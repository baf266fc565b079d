/*
 * Turns audio key frames into sound calls on an entity: "play" starts a sound when sound effects
 * are on and it isn't already playing, "stop" ends one sound, and "STOPALLSOUNDS" ends everything
 * listed in the entity's endTimes. Instance ids are kept per sound id in the entity's startTimes
 * and endTimes maps. The key frame volume is also left in entity.speedScaleX, which fadeOutSounds
 * reads every 31st applyKeyFrame call to retarget or stop the running sounds.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Sound;

public class AudioCinematicTimeline extends CinematicTimeLine {
    public AudioCinematicTimeline() {
        timelineType = TimeLineType.AUDIO;
    }

    /**
     * A call to update made while super.update() is still running returns at once instead of
     * nesting.
     */
    public boolean updating = false;

    @Override
    public void update() {
        if (updating)
            return;
        updating = true;
        super.update();
        updating = false;
    }

    @Override
    public void applyKeyFrame(Entity entity, int counter) {
        // Key frame actions run only on the tick where counter equals frameNumber - 1; the fade
        // step below runs on every call.
        if (counter == currentKeyFrame.frameNumber - 1) {
            if (PlayerProfile.isSfxEnabled() && currentKeyFrame.action.equals("play")) {
                Sound sound = currentKeyFrame.soundsByName.get(currentKeyFrame.soundName);
                Long soundInstanceId = entity.startTimes.get(currentKeyFrame.soundId);
                // A stored instance that is still playing blocks a second start of the same sound
                // id.
                boolean playing = soundInstanceId != null && SoundManager.isInstancePlaying(currentKeyFrame.soundId, soundInstanceId);
                // Effective volume: a key frame volume of 0.5 times a volumeScale of 0.4 gives
                // 0.2, and 0 or less skips playback.
                float v = currentKeyFrame.volume * entity.volumeScale;
                if (!playing && v > 0) {
                    if (sound == null) {
                        Debug.log("Could not find Sound: " +
                                currentKeyFrame.soundName);
                    } else {
                        String msg = "CINEMATIC SOUND from " + entity + ", path: ";
                        // A loopFlag of -1 makes the sound loop.
                        soundInstanceId = sound.playWithPitch(currentKeyFrame.volume * entity.volumeScale, currentKeyFrame.pitch , currentKeyFrame.pan, currentKeyFrame.loopFlag == -1, msg);
                        // Both maps get the instance id: startTimes is read by "stop", onSleep and
                        // fadeOutSounds, and endTimes by "STOPALLSOUNDS".
                        entity.startTimes.put(currentKeyFrame.soundId, soundInstanceId);
                        entity.endTimes.put(currentKeyFrame.soundId, soundInstanceId);
                    }
                }
            } else if (currentKeyFrame.action.equals("stop")) {
                long id = -1;

                if (!(entity.startTimes == null) && entity.startTimes.get(currentKeyFrame.soundId) != null) {
                    id = entity.startTimes.get(currentKeyFrame.soundId);
                    entity.startTimes.remove(currentKeyFrame.soundId);
                }
                if (!(id == -1)) {
                    SoundManager.stopSound(currentKeyFrame.soundId, id);
                    entity.startTimes.remove(currentKeyFrame.soundId);
                    Debug.log("stop event STOP SOUND FROM " + entity + ", ");
                }
            } else if (currentKeyFrame.action.equals("STOPALLSOUNDS")) {
                // Removes each endTimes entry through the iterator as it stops it; startTimes
                // entries are left in place.
                Iterator<Integer> iterator = entity.endTimes.iterator2();
                while (iterator.hasNext()) {
                    Integer soundId = iterator.next();
                    long soundInstanceId = entity.endTimes.get(soundId);
                    SoundManager.stopSound(soundId, soundInstanceId);
                    Debug.log("STOPALLSOUNDS STOP SOUND FROM " + entity + ", ");
                    iterator.remove();
                }
            }
            entity.speedScaleX = currentKeyFrame.volume;
        }

        // frameCounter counts calls, not key frame ticks: it passes 30 on the 31st call, runs the
        // fade and restarts at 0.
        frameCounter++;
        if (frameCounter > 30) {
            fadeOutSounds( entity );
            frameCounter = 0;
        }
    }

    public int frameCounter;

    @Override
    public void selectFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }

    /**
     * Stops and forgets every startTimes instance whose sound SoundManager can still find; entries
     * whose sound or id is missing stay in the map.
     */
    @Override
    public void onSleep(Entity entity) {
        if (entity.startTimes == null){
            return;
        }
        Iterator<Integer> toKill = entity.startTimes.iterator2();
        while (toKill.hasNext()) {
            Integer soundId = toKill.next();
            Sound sound = SoundManager.getSound(soundId);
            Long soundTime = entity.startTimes.get(soundId);
            if (soundTime != null && sound != null) {
                sound.stopSound(soundTime);
                toKill.remove();
                Debug.log("onSleep STOP SOUND FROM "+entity+", "+sound.path);
            }
        }
    }

    /**
     * Sets each tracked instance in startTimes to speedScaleX * volumeScale, e.g. 0.5 * 0.8 = 0.4;
     * when that target is 0 or less, the instance is stopped and removed instead.
     */
    public final void fadeOutSounds( Entity entity ){
        if (entity.startTimes == null){
            return;
        }
        Iterator<Integer> toKill = entity.startTimes.iterator2();
        while (toKill.hasNext()) {
            Integer soundId = toKill.next();
            long soundTime = entity.startTimes.get( soundId );
            Sound sound = SoundManager.getSound(soundId);
            float toVolume = entity.speedScaleX  * entity.volumeScale;
            if ( toVolume <= 0 ){
                toKill.remove();
                SoundManager.stopSound(soundId, soundTime);
                Debug.log("fadeout STOP SOUND FROM "+entity+", "+sound.path);
            }else {
                sound.updateVolume( soundTime, toVolume );
            }
        }
    }
}
