/*
 * Keeps a static registry of sound effects and routes play, stop, pause and resume requests to
 * them. Registration normalizes a path, hashes it and fills two maps: caller ids to path hashes,
 * and path hashes to loaded Sound objects, so several ids can share one loaded file. Lookups go
 * from id to hash to Sound, and most operations return quietly when the maps have not been created
 * yet. Playing is refused while the active gameplay screen has id 400 or while the player's SFX
 * setting is off, and a refusal returns -1 instead of a stream id. The load methods group
 * registrations by game area, and the many short aliases forward to the same few operations.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

/*Class Contains The Functionality To Manage All Sounds*/
public class SoundManager {

   /**
    * General purpose Functions
    */
                public static void resumeAllSounds() {
                    // The null check covers the case where neither init nor any register call has
                    // run yet.
                    if (soundsByHash == null) return;

                    // values() gives plain Objects, so each entry is cast back to Sound; because
                    // several ids can share one hash, each loaded file is resumed once however
                    // many ids point at it.
                    Object[] values = soundsByHash.values();
                    for (int i = 0; i <values.length; i++)
                    {
                        Sound esound=(Sound)values[i];
                        esound.resume();
                    }
                }
                /**
                 * Stops every playing instance of the sound behind id; an id with no loaded Sound
                 * makes lookupSound return nothing, and the call is ignored.
                 */
                public static void stopAllInstances(int id) {
                    if (soundsByHash == null) return;

                    Sound sound = lookupSound(id);
                    if(sound!=null)
                        sound.stop();
                }
                /**
                 * streamId is the value a play call returned; only that one instance is stopped.
                 */
                public static void stopSoundInstance(int id, long streamId){
                    if (soundsByHash == null) return;

                    Sound sound = lookupSound(id);
                    if(sound!=null)
                        sound.stopInstance(streamId);
                }
                public static void stopAllSounds() {
                    if (soundsByHash == null) return;

                    Object[] sounds=soundsByHash.values();
                    for(int i = 0; i<sounds.length; i++)
                    {
                        Sound sound=(Sound)sounds[i];
                        sound.stop();
                    }

                }
                /**
                 * Replaces both maps with empty ones without disposing any Sound they held;
                 * releaseAll is the method that disposes.
                 */
                public static void init() {
                    soundsByHash = new DictionaryKeyValue<>();
                    idToHash = new DictionaryKeyValue<>();
                }

                public static void register(int id, String path) {
                    // Priority -1 is the default passed for plain registrations.
                    registerWithPriority(id,path,-1);
                }
                public static void registerWithPriority(int id, String path, int priority) {
                    // Maps are created lazily, so registering before init works.
                    if (soundsByHash == null) soundsByHash = new DictionaryKeyValue<>();
                    if (idToHash == null) idToHash = new DictionaryKeyValue<>();

                    // Normalizing makes differently written paths hash the same: a backslash path
                    // with a leading slash such as \audio\gui\popUp becomes audio/gui/popUp, then
                    // audio/gui/popUp.ogg.
                    path = path.replace('\\', '/');
                    if (path.startsWith("/"))
                        path = path.substring(1);

                    if (path.endsWith("/"))
                        path = path.substring(0, path.length() - 1);

                    // The test looks for ".ogg" anywhere in the path, not only at the end, so such
                    // a path gets no suffix.
                    if (!path.contains(".ogg"))
                        path += ".ogg";

                    int hash = PlatformService.hashString(path);
                    // The id is mapped before the duplicate check, so an id re-registered with a
                    // new path is retargeted even when that file was loaded earlier.
                    idToHash.put(id, hash);
                    /*if "soundsByHash" map contains same hash(path of the sound) then return. So, same sound is registered only once*/
                    if (soundsByHash.containsKey(hash)) return;

                    // A failed load is only printed; the id still maps to the hash, but nothing is
                    // stored under that hash, so play calls for the id find no Sound and return
                    // -1.
                    try
                   {
                       Sound soundToBeRestored;
                       soundToBeRestored = new Sound(path,priority);
                       soundsByHash.put(hash, soundToBeRestored);
                    } catch (GdxRuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * @param id the id of the sound, Simply a reference number used to play the Sound.
                 * @return  Sound with given id
                 */
                public static Sound getSound(int id)
                {
                    return lookupSound(id);
                }
                /**
                 * Requires init or an earlier register call, since neither map is checked for null
                 * here.
                 */
                public static Sound lookupSound(int id) {
                    return soundsByHash.get(idToHash.get(id));
                }
                /**
                 * Returns false both for unknown ids and for streams that are not playing.
                 */
                public static boolean isPlaying(int id, long stream) {
                    if (soundsByHash == null) return false;

                    Sound sound = lookupSound(id);
                    if(sound!=null)
                        return sound.isPlaying(stream);

                    return false;
                }

   /**
    *Registration of all the Sounds
    */
                public static void loadMenuSounds(){
                }
                public static void loadGameOverSounds() {
                    register(151, "audio/gui/gameover.ogg");
                }
                public static void loadGuiSounds() {
                    register(152, "audio/gui/insufficient.ogg");
                    register(153, "audio/gui/itemBought.ogg");
                    register(156, "audio/gui/buttonBackward.ogg");
                    register(157, "audio/gui/buttonForward.ogg");
                    register(380, "audio/gui/popUp.ogg");
                }
                /**
                 * incrementing.ogg is also registered under 367 in loadIncrementingSound; calling
                 * both only rewrites the same id entry and reuses the one loaded Sound.
                 */
                public static void loadVictorySounds(){
                    register(367, "audio/gui/incrementing.ogg");
                    register(Constants.SOUND.mainSoundId, "audio/victory.ogg");
                }
                public static void loadIncrementingSound(){
                    register(367, "audio/gui/incrementing.ogg");
                }
                public static void loadBulletSounds(){
                    register(229, "audio/surrounding/bulletHit.ogg");
                }
                public static void loadShopSounds() {
                }
                public static void loadLevelSounds() {
                }
                public static void loadBossSounds() {
                }
                public static void loadHudSounds() {
                }
                public static void loadTutorialSounds() {
                }
                public static void loadPowerUpSounds(){
                    register(222,"audio/player/powerUp/powerUp.ogg");
                    register(223, "audio/player/powerUp/humanRescue.ogg");
                    register(224, "audio/surrounding/boxBreak.ogg");
                }
                public static void loadExplosionSounds() {
                    // smallExplosion.ogg appears under two ids; the second call finds its hash
                    // already present and loads nothing new.
                    register(VFX.SMALL_EXPLOSION_1, "audio/explosion/smallExplosion.ogg");
                    register(VFX.SMALL_EXPLOSION_2, "audio/explosion/smallExplosion2.ogg");
                    register(VFX.SMALL_EXPLOSION_3, "audio/explosion/smallExplosion3.ogg");
                    register(VFX.SMALL_EXPLOSION, "audio/explosion/smallExplosion.ogg");
                    register(VFX.BIG_EXPLOSION, "audio/explosion/bigExplosion.ogg");
                }

    /**
     * Inner Class
     */
                public static class SoundTime {
                    public int id = -1;   // id of sound file.
                    public double endTime = -1;

                    @Override
                    public String toString() {
                        return " ID = " + id + " endTime " + endTime;
                    }
                }

    /**
     * Variables
     */
    public static DictionaryKeyValue<Integer, Sound> soundsByHash;
    /**
     * Maps each caller id to the hash of its normalized path; many ids can share one hash.
     */
    public static DictionaryKeyValue<Integer, Integer> idToHash;

    /**
     * Pauses each loaded Sound once, the counterpart of resumeAllSounds.
     */
    public static void pauseAllSounds()
    {
        if (soundsByHash == null) return;

        Object[] values = soundsByHash.values();
        for (int i = 0; i <values.length; i++)
        {
            Sound esound=(Sound)values[i];
            esound.pause();
        }
    }

    public static long playSound(final int id, float volume,boolean loop) {
        return playSoundWithTag(id,volume,loop,null);
    }
    /**
     * Returns the stream id from Sound.play, or -1 when nothing started or when playback was
     * handed to the main thread.
     */
    public static long playSoundWithTag(final int id, final float volume, final boolean loop, String soundTag) {
        boolean isOfflineOrGamePlay = false;

        Screen screen = ViewGameplay.activeScreen;
        if(screen!=null && screen.id == 400)
        {
            isOfflineOrGamePlay = true;
        }

        // The screen check comes first, so on screen 400 nothing plays even when SFX are enabled.
        if (soundsByHash == null || isOfflineOrGamePlay) return -1;
        if(!PlayerProfile.isSfxEnabled())
        {
            return -1;
        }

        Sound sound = lookupSound(id);
        // the forward button sound is played through the main thread
        if (sound != null && (id == 157  ||  sound.path!=null && sound.path.contains("buttonForward.ogg")))
        {
            // The deferred play ignores volume and tag and uses playDefault; since it runs later,
            // the caller gets -1 and cannot stop that instance by stream id. Matching is by id 157
            // or by any path containing buttonForward.ogg.
            GameGDX.postRunnable(new Runnable() {
                @Override
                public void run() {
                    sound.playDefault(loop);
                }
            });
            return -1;
        }

        if (sound != null) {
            return sound.play(volume,loop, soundTag);
        }


        return -1;
    }

    /**
     * Same gating and main-thread rule as playSoundWithTag, but plays with the Sound's default
     * settings instead of a given volume and tag.
     */
    public static long playSoundToggle(final int id,boolean loop) {
        boolean isOfflineOrGamePlay = false;

        Screen screen = ViewGameplay.activeScreen;
        if(screen!=null && screen.id == 400)
        {
            isOfflineOrGamePlay = true;
        }

        if (soundsByHash == null || isOfflineOrGamePlay) return -1;
        if(!PlayerProfile.isSfxEnabled())
        {
            return -1;
        }

        Sound sound = lookupSound(id);
        if (sound != null && (id == 157  ||  sound.path!=null && sound.path.contains("buttonForward.ogg")))
        {
            GameGDX.postRunnable(new Runnable() {
                @Override
                public void run() {
                    sound.playDefault(loop);
                }
            });
            return -1;
        }

        if (sound != null) {
            return sound.playDefault(loop);
        }


        return -1;
    }

    public static void playRandomExplosion() {
        // Selector values 0, 1 and 2 pick one of the three small explosions; any other value plays
        // nothing.
        int selector = PlatformService.random(0,3);
        switch (selector)
        {
            case 0:
                playSoundToggle(VFX.SMALL_EXPLOSION_1,false);
                break;
            case 1:
                playSoundToggle(VFX.SMALL_EXPLOSION_2,false);
                break;
            case 2:
                playSoundToggle(VFX.SMALL_EXPLOSION_3,false);
        }

    }

    /**
     * Checks for parameter before calling playSoundWithTag
     */
    public static long playSoundWithTagChecked(int id, float volume,boolean loop, String tag)
    {
        // A silent one-shot is dropped and reported as -1 like a refusal; a silent looped sound is
        // still started.
        if(volume == 0 && !loop)
        {
            return -1;
        }

        return SoundManager.playSoundWithTag(id,volume,loop,tag);
    }

    /**
     * Releases all sound assets
     */
    public static void releaseAll() {
        if (soundsByHash == null) return;

        // Disposes each loaded Sound, then empties both maps so no id resolves; the maps stay
        // non-null, so later register calls reuse them.
        Object[] values = soundsByHash.values();
        for (int i = 0; i <values.length; i++)
        {
            Sound esound=(Sound)values[i];
            esound.dispose();
        }

        soundsByHash.clear();
        idToHash.clear();
    }
    /**
     * The names the rest of the game calls these helpers by.
     */
    public static long playSound(int id, boolean loop) {
        // The three boolean-only aliases all go through playSoundToggle and so use default
        // playback settings.
        return playSoundToggle(id, loop);
    }

    public static long play(int id, boolean loop) {
        return playSoundToggle(id, loop);
    }

    public static long playSoundLooped(int id, boolean loop) {
        return playSoundToggle(id, loop);
    }

    public static long playSoundWithVolume(int id, float volume, boolean loop) {
        // Goes to the three-argument overload, so the tag is null.
        return playSound(id, volume, loop);
    }

    public static long playSound(int id, float volume, boolean loop, String tag) {
        return playSoundWithTag(id, volume, loop, tag);
    }

    public static void stopSound(int id, long streamId) {
        stopSoundInstance(id, streamId);
    }

    public static void stopSound(int id) {
        stopAllInstances(id);
    }

    public static void stop(int id) {
        stopAllInstances(id);
    }

    public static boolean isSoundPlaying(int id, long streamId) {
        return isPlaying(id, streamId);
    }

    public static boolean isInstancePlaying(int id, long streamId) {
        return isPlaying(id, streamId);
    }

    public static void loadSound(int id, String path) {
        register(id, path);
    }

    public static void addSound(int id, String path) {
        register(id, path);
    }

    public static void pauseAll() {
        pauseAllSounds();
    }

    public static void resumeAll() {
        resumeAllSounds();
    }

    public static void stopAll() {
        stopAllSounds();
    }

    /**
     * Applies the sound setting the player just toggled: turning sounds off silences the ones
     * playing; later plays check the setting themselves.
     */
    public static void onSoundSettingChanged() {
        // Turning sounds back on resumes nothing; stopped sounds stay silent until played again.
        if (!PlayerProfile.isSfxEnabled()) {
            stopAllSounds();
        }
    }
}
