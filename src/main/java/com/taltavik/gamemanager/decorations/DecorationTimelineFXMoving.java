/*
 * Moves the entity along its path by speed each update, then lets the parent place and advance the
 * effect.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A particle-effect decoration that travels along its path at the "speed" attribute.
 */
public class DecorationTimelineFXMoving extends DecorationTimelineFX {

    public float speed;

    public DecorationTimelineFXMoving(EntityMapInfo info) {
        super(info);
        // A missing attribute means 1; a value that is not a number makes parseFloat throw.
        speed = Float.parseFloat(info.attributes.getOrDefault("speed", "1"));
    }

    @Override
    public void updateBody() {
        if (path != null) {
            // Without a path the entity stays still, but the effect is still updated.
            velocity = path.getNextVelocity(position, velocity, speed, pathMode);
            position.x += velocity.x;
            position.y += velocity.y;
        }
        // Runs after the move so the effect is placed at the new position.
        super.updateBody();
    }
}
