/*
 * Wraps a particle effect as an entity animation, passing position, scale, speed, alpha and
 * collision through to it and playing its sounds. The constructor builds the effect only when
 * Game.isPendingExit is true; otherwise effect stays null and the null-checking methods do
 * nothing. start plays one randomly chosen sound group and records looping sound handles in
 * soundIds. update refreshes their volume from the owner's volumeScale on every 31st update, and
 * stop, or a zero volume, stops them and removes their entries.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class TimelineFXAnimation extends Animation {
    public ParticleEffect effect;
    public DictionaryKeyValue<Integer, Long> soundIds;
    public boolean loop;
    public int frameCount;

    public TimelineFXAnimation(String resourcePath, String pivotPointsPath, Entity anEntity) {
        owner = anEntity;
        float scaleX = anEntity.getScaleX();
        float scaleY = anEntity.getScaleY();
        float rotation = anEntity.rotation;


        timelineEffect = this;
        //Build particle effect only if needed
        if (Game.isPendingExit) {
            ParticleEffectManager.getInstance().preloadEffect(resourcePath);
            Point point = anEntity.position;
            // The effect is placed at the owner's position with the owner's x and y scale.
            effect = ParticleEffectManager.createEffect(resourcePath, pivotPointsPath, point.x, point.y, 0, -1, scaleX, scaleY, null, false, anEntity);
        }
        soundIds = new DictionaryKeyValue<Integer, Long>();
    }

    @Override
    public void play(int newState, boolean forceSet, int newPriority) {
    }

    @Override
    public int getFrameCount() {
        // This is a fixed value that does not follow the effect's progress; getCurrentFrame
        // returns the same value.
        return 300;
    }

    @Override
    public int getCurrentFrame() {
        return 300;
    }

    @Override
    public void update() {
        if (effect != null) {
            effect.update();
            frameCount++;
            // The counter must pass 30, so the volume is refreshed on every 31st update, after
            // which the counter restarts at 0.
            if (frameCount > 30) {
                updateSoundVolume();
                frameCount = 0;
            }
        }

    }

    public void render(PolygonSpriteBatch g, Point point) {
        if (effect != null) {
            effect.render(g, point);
        }
    }

    @Override
    public void deallocate() {

    }

    public void setCollision(CollisionAABB collision) {
        if (effect != null) {
            effect.collision = collision;
        }
    }

    public void setScale(float scale) {
        if (effect != null) {
            effect.setScale(scale);
        }
    }

    @Override
    public void setFrame(int newFrame) {

    }

    public void setPosition(float x, float y) {
        if (effect != null) {
            effect.setPosition(x, y);
        }
    }

    public void setSpeed(float speed) {
        if (effect != null) {
            effect.setSpeed(speed);
        }
    }

    public void setAlpha(float alpha) {
        if (effect != null) {
            effect.setAlpha(alpha);
        }
    }

    public void setLoop(boolean b) {
        loop = b;
    }

    public void start() {
        if (effect != null) {
            effect.start();
            playSounds();
        }
    }

    public final void playSounds() {
        // Only start calls this, after it has checked effect for null. effect.soundIds holds
        // alternative groups; one group is picked at random and every sound in it plays, so with
        // three groups randomIntBelow(3) picks index 0, 1 or 2.
        if (effect.soundIds != null) {
            Integer[] sounds = effect.soundIds[PlatformService.randomIntBelow(effect.soundIds.length)];
            for (int i = 0; i < sounds.length; i++) {
                Integer sID = sounds[i];
                long soundID = SoundManager.playSound(sID, owner.volumeScale, loop);
                // Only looping sounds that actually started (handle not -1) are kept for later
                // stopping and volume updates; a repeated sound id overwrites the earlier handle.
                if (soundID != -1 && loop) {
                    soundIds.put(sID, soundID);
                }
            }
        }
    }

    public void stop() {
        if (effect != null) {
            effect.stop();
            stopSounds();
        }
    }

    public final void stopSounds() {
        Iterator<Integer> keysItr = soundIds.iterator2();
        // The loop's update step removes each entry after it is stopped, so the map is empty when
        // the loop ends.
        for (; keysItr.hasNext(); keysItr.remove()) {
            Integer sID = keysItr.next();
            Long soundID = soundIds.get(sID);
            stopSound(sID, soundID);
        }
    }

    public final void stopSound(Integer id, Long soundId) {
        SoundManager.stopSound(id, soundId);
    }

    public final void updateSoundVolume() {
        Iterator<Integer> keysItr = soundIds.iterator2();
        for (; keysItr.hasNext(); ) {
            Integer sID = keysItr.next();
            Long soundID = soundIds.get(sID);
            Sound sound = SoundManager.getSound(sID);
            // A zero or negative owner volume stops the sound and drops its entry; otherwise the
            // volume changes only if SoundManager returns a sound for the id.
            if (owner.volumeScale <= 0) {
                stopSound(sID, soundID);
                keysItr.remove();
            } else if (sound != null) {
                sound.updateVolume(soundID, owner.volumeScale);
            }
        }

    }
}
