package com.taltavik.gamemanager;

import com.taltavik.platform.SpineSkeleton;

/**
 * An item skeleton attached to a slot of another skeleton; it plays what its holder plays.
 */
public class AddItemSlot {

    public SpineSkeleton skeleton;

    public AddItemSlot(SpineSkeleton skeleton) {
        this.skeleton = skeleton;
    }

    public void playAnimation(int animationId, boolean loop, int layer) {
        skeleton.setAnimation(animationId, loop);
    }
}
