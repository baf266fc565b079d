/*
 * Wraps a libGDX sound loaded from the asset bundle and tracks its playing instance ids. Every
 * play goes through playWithPitch, which allows one new instance per value of the static
 * cycleCounter. For a clip with a known duration and a maxInstances limit, it also estimates from
 * elapsed time how many instances are still running. playInternal then checks the sound settings
 * and plays or loops the clip. Non-looping instances are recorded in a static ring of 100
 * SoundTime slots, and tickCycle sweeps the ring on every eighth call, releasing expired entries.
 * initPool must run before the first non-looping play, since addToPool indexes soundTimes.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class Sound {

    /**
     * Gates only sounds whose path contains "player/guns/"; all other sounds ignore it.
     */
    public static boolean soundEnabled = true;
    /**
     * Incremented by each loadSound and decremented by each dispose. initPool resets it to 0.
     */
    public static int instanceCount = 0;
    /**
     * Total milliseconds spent reading stored durations in the constructor.
     */
    public static long totalLoadTime = 0;
    /**
     * Next ring slot to overwrite. It wraps to 0 after the last slot.
     */
    public static int poolIndex = 0;
    public static int cycleCounter = 1;
    public static int frameCounter = 0;
    /** When any sound last started. */
    public static long lastPlayedTime;
    public static SoundTime[] soundTimes;
    public SoundEventListener listener;
    public com.badlogic.gdx.audio.Sound sound;
    public String path;
    /**
     * Clip length in ms from getStoredInt, or -1 if that lookup threw. A value of 0 or less turns
     * off the instance estimate and shortens the pool expiry.
     */
    public int duration = -1;
    public boolean paused;
    public boolean isGunSound;

    /**
     * Instance id to true while the instance is tracked. pauseAll and resumeAll act only on
     * entries whose value is true.
     */
    public DictionaryKeyValue<Long, Boolean> playingMap;
    /**
     * Ids started at the counter value in lastPlayCycle. While it is non-empty at that value, new
     * plays are refused.
     */
    public DictionaryKeyValue<Long, Boolean> activeMap;
    /**
     * Per-instance multipliers, used only by updateVolume.
     */
    public DictionaryKeyValue<Long, Float> volumes;
    public int lastPlayCycle;

    /**
     * A value of 0 or less means no limit.
     */
    public long maxInstances = -1;
    /**
     * An estimate, not a count of live ids. It drops by one for each full duration since
     * lastPlayTime.
     */
    public long activeInstances = 0;
    public long lastPlayTime = 0;

    public Sound(String path) {
        // The leading slash is stripped so that the stored-duration key and the asset path use the
        // same form.
        if (path.startsWith("/"))
            path = path.substring(1);
        this.path = path;

        try {
            long time = PlatformService.getCurrentTimeMillis();
            duration = GameGDX.game.platform.getStoredInt(path);
            totalLoadTime += (PlatformService.getCurrentTimeMillis() - time);
        } catch (Exception e) {
            duration = -1;

            if (Game.isDebugLogging)
                e.printStackTrace();
        }

        loadSound(path);

        playingMap = new DictionaryKeyValue<Long, Boolean>(5);
        activeMap = new DictionaryKeyValue<Long, Boolean>();
        volumes = new DictionaryKeyValue<Long, Float>();

        if (path.contains("player/guns/")) {
            isGunSound = true;
        }
    }

    public Sound(String path, int maxInstances) {
        this(path);
        this.maxInstances = maxInstances;
    }

    public static int getDefaultPriority(String path) {
        return 99;
    }

    /**
     * releaseInstance only updates bookkeeping (listener, maps, debug entry). It does not call
     * stop on the libGDX sound.
     */
    public static void stopSoundInstance(Sound sound, long id) {
        sound.releaseInstance(id);
    }

    /**
     * Allocates 100 fresh slots and rewinds poolIndex. Instances recorded in the old slots are not
     * released.
     */
    public static void initPool() {
        poolIndex = 0;
        soundTimes = new SoundTime[100];

        for (int i = 0; i < soundTimes.length; i++) {
            soundTimes[i] = new SoundTime();
        }

        instanceCount = 0;
    }

    public static void tickCycle()
    {
        //cycleCounter cycles through 1,2,3; playWithPitch allows one new instance per cycle value
        cycleCounter++;
        if (cycleCounter > 3)
            cycleCounter = 1;

        frameCounter++;

        if (frameCounter > 7) //Clean up the pool every 8th call
        {
            frameCounter = 0;
            cleanupExpired();
        }
    }

    /**
     * Empty slots and slots whose sound is paused are skipped, so pausing keeps instances past
     * their end time. Expired ones are released and their slot cleared.
     */
    public static void cleanupExpired() {
        for (int i = 0; i < soundTimes.length; i++) {
            long currentTime = PlatformService.getCurrentTimeMillis();
            SoundTime item = soundTimes[i];
            if (item.sound == null || item.sound.paused) {
                continue;
            }
            if (item.isExpired(currentTime)) {
                try {
                    item.stopIfPlaying();
                    item.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Overwrites the slot at poolIndex whether or not it is still in use. After more than 100
     * non-looping plays between sweeps, the earliest records are lost. A null tag is stored as "".
     */
    public static void addToPool(long id, Sound sound, String poolCheckHashtag) {

        if (poolCheckHashtag == null)
            poolCheckHashtag = "";

        soundTimes[poolIndex].sound = sound;
        // With duration -1 the end time is one millisecond in the past, so the next sweep already
        // treats the entry as expired.
        soundTimes[poolIndex].endTime = PlatformService.getCurrentTimeMillis() + (sound.duration);
        soundTimes[poolIndex].tag = poolCheckHashtag;
        soundTimes[poolIndex].instanceId = id;

        poolIndex++;
        if (poolIndex >= soundTimes.length) {
            poolIndex = 0;
        }
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Unknown or released ids return false. The warning is printed whenever the duration was never
     * loaded.
     */
    public boolean isPlaying(long id) {
        if (duration == -1) {
            Debug.print("Sound->isPlaying: Sound duration is not set!!! " + path, (short) 2);
        }

        Boolean isDone = playingMap.get(id);
        if (isDone == null) return false;
        return isDone;
    }

    /**
     * A name with no dot gets ".ogg" appended: "sfx/jump" loads "sfx/jump.ogg". Only the local
     * path changes; this.path keeps the name as given. Errors from newSound reach the
     * constructor's caller.
     */
    public boolean loadSound(String path) {
        FileHandle fileHandle = null;
        if (!path.contains(".")) {
            path += ".ogg";
        }

        fileHandle = AssetsBundleManager.getBundleFile(path);

        sound = Gdx.audio.newSound(fileHandle);
        instanceCount++;
        return true;
    }

    /**
     * The listener's onSoundEnd fires on every release, whichever instance it is.
     */
    public final void releaseInstance(long id) {
        if (listener != null) {
            listener.onSoundEnd();
        }
        playingMap.remove(id);
        activeMap.remove(id);
        DebugScreenDisplay.removeEntry(id + " " + path);
    }

    /**
     * Sets paused afterwards, and cleanupExpired honours that flag.
     */
    public void pauseAll() {
        Iterator iterator = playingMap.iterator2();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            if ((Boolean) ((DictionaryKeyValue) playingMap).get(key)) {
                sound.pause((Long) key);
            }
        }
        paused = true;
    }

    public long playWithPitch(float vol, float pitch, float pan, boolean loop, String poolCheckKey) {
        // Compares counter values 1 to 3. If tickCycle moved the counter from 1 to 2, the first
        // play clears ids left from value 1 and starts; a second play at value 2 finds activeMap
        // non-empty and returns -1.
        if (lastPlayCycle != cycleCounter) {
            activeMap.clear();
        }

        if (activeMap.size() > 0)
            return -1;

        // Scaled by the global scale and the sfx multiplier before it reaches playInternal.
        vol = vol * Game.globalScale * PlayerProfile.getSfxMultiplier();

        if (duration <= 0) //Unknown duration play all the times
        {
            long id = playInternal(vol, pitch, pan, loop, poolCheckKey);
            if (id != -1) {
                playingMap.put(id, true);
                activeMap.put(id, true);
                lastPlayCycle = cycleCounter;
            }
            return id;
        } else //Duration specified. Play it only if number of active instances is less than supplied instance limit
        {
            // Example: duration 500 and 1200 ms since the last play give a decrement of 2, taking
            // an estimate of 3 down to 1.
            long elapsedTime = PlatformService.getCurrentTimeMillis() - lastPlayTime;
            long decrementFactor = elapsedTime / duration;
            activeInstances -= decrementFactor;
            if (activeInstances < 0) activeInstances = 0;

            // With maxInstances 2 and an estimate of 2, the play is refused.
            if (maxInstances > 0 && activeInstances >= maxInstances) {
                Debug.print("Cant play " + this.path + " as max exceding max instances " + maxInstances + " current " + activeInstances, (short) 32);
                return -1;
            }

            // Counted before playInternal, so a play that playInternal refuses because of the
            // sound settings still raises the estimate.
            activeInstances += 1;
            lastPlayTime = PlatformService.getCurrentTimeMillis();

            long id = playInternal(vol, pitch, pan, loop, poolCheckKey);
            if (id != -1) {
                playingMap.put(id, true);
                activeMap.put(id, true);
                lastPlayCycle = cycleCounter;
            }
            return id;
        }
    }

    public long playWithVolume(float vol, boolean loop, String poolCheckKey) {
        // A pitch of 0 becomes the libGDX pitch 1.0 once playInternal adds 1.
        return playWithPitch(vol, 0, 0, loop, poolCheckKey);
    }

    public long play(boolean loop) {
        return playWithPitch(1.0f, 0, 0, loop, null);
    }

    public long playDefault(boolean loop) {
        return play(loop);
    }

    public long play(float vol, boolean loop, String poolCheckKey) {
        return playWithVolume(vol, loop, poolCheckKey);
    }

    public void setVolume(long id, float volume) {
        updateVolume(id, volume);
    }

    public void stop() {
        stopAll();
    }

    public void stopInstance(long id) {
        stopSound(id);
    }

    public void pause() {
        pauseAll();
    }

    public void resume() {
        resumeAll();
    }

    /**
     * Returns -1 for a gun sound while soundEnabled is false, while sfx are disabled, or while
     * GameManager.isSoundPaused is set. Pitch is offset by 1 and clamped at 0.5, so -0.8 gives
     * 0.2, which becomes 0.5.
     */
    public final long playInternal(float vol, float pitch, float pan, boolean loop, String poolCheckKey) {

        if (!soundEnabled && isGunSound) {
            return -1;
        } else if (!PlayerProfile.isSfxEnabled()) {
            return -1;
        } else if (GameManager.isSoundPaused) {
            return -1;
        }

        long id;
        // Looped instances are not added to the pool, so the sweep never ends them.
        if (loop) {

            id = sound.loop(vol, Math.max(0.5f, (float) pitch + 1), pan);

        } else {

            id = sound.play(vol, Math.max(0.5f, (float) pitch + 1), pan);
            if (id != -1)
                addToPool(id, this, poolCheckKey);

        }


        if (id != -1) {
            DebugScreenDisplay.addEntry(id + " " + path, (loop ? "looping" : "once"));
            // Stamps the shared lastPlayedTime, not this sound's lastPlayTime.
            lastPlayedTime = PlatformService.getCurrentTimeMillis();
        }
        return id;
    }

    /**
     * Clears paused so that cleanupExpired sweeps this sound's slots again.
     */
    public void resumeAll() {
        Iterator iterator = playingMap.iterator2();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            if ((Boolean) ((DictionaryKeyValue) playingMap).get(key)) {
                sound.resume((Long) key);
            }
        }
        paused = false;
    }

    public void setInstanceVolume(long id, float volume) {
        this.volumes.put(id, volume);
    }

    /**
     * Example: volume 0.5 with a stored instance volume of 0.8, scale 1 and multiplier 1 gives
     * 0.4. setInstanceVolume takes effect only when this method runs.
     */
    public void updateVolume(long id, float volume) {
        Float instanceVolume = volumes.get(id);
        volume *= instanceVolume == null ? 1 : instanceVolume;
        volume = volume * Game.globalScale * PlayerProfile.getSfxMultiplier();

        sound.setVolume(id, volume);
    }

    /**
     * After dispose the sound is null, so this returns early. The maps are cleared with no
     * listener callbacks and no debug-entry removal.
     */
    public void stopAll() {
        if (sound == null)
            return;

        playingMap.clear();
        activeMap.clear();
        sound.stop();
    }

    /**
     * An id of -1, the value of a refused play, stops every instance. Unlike releaseInstance, this
     * does not notify the listener.
     */
    public void stopSound(long id) {
        if (id == -1) {
            stopAll();
            return;
        }
        DebugScreenDisplay.removeEntry(id + " " + path);
        playingMap.remove(id);
        activeMap.remove(id);
        sound.stop(id);
    }

    /**
     * Sets sound to null, so a later playInternal that passes the setting checks would fail on it.
     */
    public boolean dispose() {
        try {
            if (sound != null) {
                sound.stop();
                sound.dispose();
            }
        } catch (Exception ex) {
            if (Game.isDebugLogging)
                ex.printStackTrace();
        }
        sound = null;

        instanceCount--;

        return true;
    }

    /**
     * One slot of the static ring: which sound instance it holds and when that instance expires.
     */
    public static class SoundTime {
        public Sound sound;
        public String tag;
        public long instanceId;
        /**
         * A value of -1 marks a cleared slot.
         */
        public long endTime = -1;

        /**
         * Private, so only Sound creates slots, in initPool.
         */
        private SoundTime() {
        }

        public void stopIfPlaying() {
            if (sound != null) {
                Sound.stopSoundInstance(sound, instanceId);
            }
        }

        /**
         * Strictly greater: a slot expires one millisecond after endTime.
         */
        public boolean isExpired(long currentTime) {
            return (currentTime > endTime);
        }

        /**
         * The tag is kept; the next addToPool overwrites it.
         */
        public void reset() {
            instanceId = -1;
            endTime = -1;
            sound = null;
        }

        @Override
        public String toString() {
            return (" Sound = " + sound + " endTime " + endTime);
        }
    }
}
