/*
 * Starts a looping TimelineFXAnimation from the map info's path as soon as the entity is built.
 * Each updateBody moves the effect to the entity's position and advances it, and drawBody renders
 * it unless the entity is hidden.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A map decoration that runs a looping particle effect (the map info's animation path) at its
 * position.
 */
public class DecorationTimelineFX extends Entity {

    public TimelineFXAnimation effect;

    public DecorationTimelineFX(EntityMapInfo info) {
        super(info);
        // The same path is passed for both path arguments.
        effect = new TimelineFXAnimation(info.spineAnimationPath, info.spineAnimationPath, this);
        // Stored as the entity's animation so code that works on that field reaches this effect.
        animation = effect;
        effect.setLoop(true);
        effect.start();
    }

    @Override
    public void updateBody() {
        // The position is set before the step, so the effect advances at where the entity is now.
        effect.setPosition(position.x, position.y);
        effect.update();
    }

    @Override
    public void drawBody(PolygonSpriteBatch graphicsContext, Point p) {
        if (!isHidden) {
            effect.render(graphicsContext, p);
        }
    }

    @Override
    public void handleAnimationEvent(int event, float time, String value) {
    }

    @Override
    public void handleAnimationComplete(int animationId) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onTick() {
    }
}
