/*
 * Wraps a libGDX streamed music track loaded from the asset bundle and tracks how many tracks are
 * loaded in a static counter. play, pause and resume keep pausedElapsed as a start-time/elapsed
 * pair whenever an event list is attached, so playback time survives pauses. When the track
 * completes, the event is forwarded to an optional listener. dispose, or release, must be called
 * to free the native player and decrement the counter.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music.OnCompletionListener;

public class Music implements OnCompletionListener{


    public com.badlogic.gdx.audio.Music player;
    public float volume;
    public float baseVolume;
    public String path;
    /**
     * Raised once per load call and lowered once per dispose call, whether or not a player was
     * actually created.
     */
    public static int activeCount = 0;
    public ArrayList<Event> events;

    /**
     * Holds either the start time (while playing) or the elapsed milliseconds (while paused), and
     * only moves when events is non-null.
     */
    public long pausedElapsed = 0;


    public MusicEventListener listener;

    public Music(float volume, String path, int loop){
        if(path.startsWith("/")) path = path.substring(1);

        this.volume = volume;
        baseVolume = volume;
        this.path = path;

        load(volume,path,loop);
    }

    public static void resetActiveCount()
    {
        activeCount = 0;
    }
    public float getBaseVolume() { return baseVolume; }
    public String getPath() { return path; }
    public float getVolume() { return volume; }

    public boolean isPlaying(){
        return player != null && player.isPlaying();
    }

    @Override
    public void onCompletion(com.badlogic.gdx.audio.Music music) {
        if(listener != null) listener.onComplete();
    }

    /**
     * Counts and returns true even when loading throws; player then keeps its earlier value. Only
     * a loop of -1 passes true to player.setLooping.
     */
    public boolean load(float volume, String path, int loop)
    {
        Debug.print("Loading..." + path, (short) 64);
        try
        {
            com.badlogic.gdx.files.FileHandle soundFile = AssetsBundleManager.getBundleFile(path);

            player = Gdx.audio.newMusic(soundFile);
            player.setOnCompletionListener(this);
            player.setLooping(loop == -1);
            // The effective volume is volume × Game.globalScale × the profile music multiplier.
            // For example, 0.5 × 1 × 0.8 gives 0.4.
            player.setVolume(volume * Game.globalScale * PlayerProfile.getMusicMultiplier());
        }
        catch (Exception e)
        {
            if (Game.isDebugLogging)
            {
                e.printStackTrace();
            }
        }
        activeCount++;
        return true;
    }

    public void pause()
    {
        if (player != null) player.pause();
        // Turns a start time into elapsed time. If play stored 1000 and the pause comes at 4000,
        // this holds 3000.
        if(events != null) pausedElapsed = PlatformService.getCurrentTimeMillis() - pausedElapsed;
    }

    public void play()
    {
        if (player == null)
        {
            return;
        }
        if (isPlaying())
        {
            return;
        }
        if (!PlayerProfile.isMusicEnabled())
        {
            return;
        }
        player.play();
        if(events != null)
        {
            // Records the start time and rearms every event so each one can fire again on this
            // run.
            pausedElapsed = PlatformService.getCurrentTimeMillis();

            for (int i = 0; i < events.size(); i++)
            {
                Event event = events.get(i);
                event.triggered = false;
            }
        }
    }

    public void resume()
    {
        if (!PlayerProfile.isMusicEnabled())
        {
            return;
        }
        if (player != null) player.play();
        // Turns elapsed time back into a shifted start time. Resuming at 9000 after 3000 elapsed
        // stores 6000, so now minus pausedElapsed reads 3000 again.
        if(events != null) pausedElapsed = PlatformService.getCurrentTimeMillis() - pausedElapsed;
    }

    public void setVolume(float volume)
    {
        if (player != null)
        {
            // Unlike load, this formula also multiplies by Game.defaultSpeed, so the same value
            // can sound different depending on which path set it.
            player.setVolume(Game.globalScale  * volume * Game.defaultSpeed * PlayerProfile.getMusicMultiplier());
        }
        this.volume = volume;
    }

    public void stop()
    {
        if (player != null)
        {
            player.stop();
        }
        pausedElapsed = 0;
    }

    public boolean dispose()
    {
        stop();
        if (player != null) player.dispose();
        player = null;
        // Decrements even when player was already null, so calling dispose twice lowers the count
        // twice.
        activeCount--;
        return true;
    }

    public boolean release()
    {
        return dispose();
    }

}
