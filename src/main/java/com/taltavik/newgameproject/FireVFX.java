package com.taltavik.newgameproject;

/**
 * A VFX played from the fire skeleton (Images/GameObjects/FireVFX/). It reports the end of its
 * animation and its spine events to the entity it burns on.
 */
public class FireVFX extends VFX {

    public FireVFX() {
        super(363);
    }

    @Override
    public void handleEvent(int animationId) {
        if (parentEntity != null) {
            parentEntity.onFireVFXEvent(this, animationId);
        }
        super.handleEvent(animationId);
    }

    @Override
    public void handleAnimationEvent(int event, float time, String value) {
        if (parentEntity != null) {
            parentEntity.onFireVFXEventData(this, event, time, value);
        }
    }
}
