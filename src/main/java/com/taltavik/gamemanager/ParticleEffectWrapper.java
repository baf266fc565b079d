/*
 * Adapts a particle effect to the animation-controller interface so a game object can drive it
 * like an animation, and tracks the sounds tied to it. The drawing, transform, start, stop and
 * update calls forward to particleEffect and do nothing while it is null. start plays the effect
 * plus one random group of its sounds. recordEvent keeps each reported sound instance by event id
 * while enabled, updateBone advances the effect and periodically syncs those sounds to the
 * parent's volume, and stop halts the effect and stops every tracked sound.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.SoundManager;

public class ParticleEffectWrapper extends AnimationController implements events.GameEventListener {

    public ParticleEffect particleEffect;
    public boolean enabled;
    public int frameCounter;
    /**
     * Maps event id to sound instance id for the sounds this wrapper still tracks; stop empties
     * it, and applyVolume empties it once the parent is muted.
     */
    public utils.BoosterMap pendingEvents;

    public ParticleEffectWrapper(String particleEffectPath, String particleEffectName, GameObject parent) {
        super();
        final float scaleX = parent.getScaleX();
        final float scaleY = parent.getScaleY();
        this.parent = parent;
        this.listener = this;
        // The effect is built only during bootstrap loading, at the parent's position and scale; a
        // wrapper made at any other time keeps a null effect.
        if (com.taltavik.newgameproject.GameBootstrap.isLoading) {
            particles.ParticleEffectManager.getInstance().load(particleEffectPath);
            final Point gameObjectCenter = parent.position;
            particleEffect = particles.ParticleEffectManager.createEffect(particleEffectPath, particleEffectName, gameObjectCenter.x, gameObjectCenter.y, 0, -1, scaleX, scaleY, null, false, parent);
        }
        pendingEvents = new utils.BoosterMap();
    }

    @Override
    public int getHeight() {
        // Reports a fixed 300 by 300 size whatever the effect's real extent.
        return 300;
    }

    @Override
    public int getWidth() {
        return 300;
    }

    @Override
    public void playAnimation(int trackIndex, boolean loop, int animationIndex) {
    }

    @Override
    public void setFrame(int frameIndex) {
    }

    @Override
    public void updateBone() {
        if (particleEffect != null) {
            particleEffect.update();
            // Refresh the volume of playing sounds every 30 updates
            if (++frameCounter > 30) {
                applyVolume();
                frameCounter = 0;
            }
        }
    }

    public void draw(PolygonSpriteBatch spriteBatch, Point point) {
        if (particleEffect != null) {
            particleEffect.draw(spriteBatch, point);
        }
    }

    public void setTint(collision.BoxCollision c) {
        if (particleEffect != null) {
            particleEffect.tint = c;
        }
    }

    public void setScale(float scale) {
        if (particleEffect != null) {
            particleEffect.setScale(scale);
        }
    }

    public void setPosition(float x, float y) {
        if (particleEffect != null) {
            particleEffect.setPosition(x, y);
        }
    }

    public void setRotation(float rotation) {
        if (particleEffect != null) {
            particleEffect.setRotation(rotation);
        }
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void recordEvent(int eventId, long id, float volume) {
        // An id of -1 is ignored, as is any event arriving while disabled.
        if (id != -1 && enabled) {
            pendingEvents.put(eventId, id);
        }
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public void setOpacity(float opacity) {
        if (particleEffect != null) {
            particleEffect.setOpacity(opacity);
        }
    }

    private void playRandomSound() {
        if (particleEffect.soundIds != null) {
            final Integer[][] soundEffects = particleEffect.soundIds;
            // One row of sound ids is chosen at random and every id in it is played, so a row of
            // three ids starts three sounds together; start has already checked that the effect is
            // non-null.
            final Integer[] selectedSound = soundEffects[utils.StringIds.random(soundEffects.length)];
            for (int j = 0; j < selectedSound.length; j++) {
                SoundManager.playSound(selectedSound[j], parent.volume, enabled, this);
            }
        }
    }

    public void start() {
        if (particleEffect != null) {
            particleEffect.start();
            playRandomSound();
        }
    }

    public void stop() {
        if (particleEffect != null) {
            particleEffect.stop();
            // Every tracked sound is stopped and removed along with the effect, leaving
            // pendingEvents empty.
            flushPendingEvents();
        }
    }

    private void flushPendingEvents() {
        utils.MapIterator iterator = pendingEvents.keys();
        while (iterator.hasNext()) {
            final Integer key = (Integer) iterator.next();
            final Long value = (Long) pendingEvents.get(key);
            flushEvent(key, value);
            iterator.remove();
        }
    }

    private void flushEvent(Integer key, Long value) {
        SoundManager.stopSound(key, value);
    }

    // Stops tracked sounds once the parent is muted, otherwise keeps their volume in sync
    private void applyVolume() {
        utils.MapIterator iterator = pendingEvents.keys();
        while (iterator.hasNext()) {
            final Integer key = (Integer) iterator.next();
            final Long value = (Long) pendingEvents.get(key);
            final utils.SoundClip soundInstance = SoundManager.getSound(key);
            if (parent.volume <= 0) {
                flushEvent(key, value);
                iterator.remove();
            } else if (soundInstance != null) {
                soundInstance.setVolume(value, parent.volume);
            }
        }
    }
}
