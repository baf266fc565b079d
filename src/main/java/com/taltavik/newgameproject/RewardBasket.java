/*
 * Watches its child objects and, once a configured child-count condition holds, activates its
 * switch and marks itself removed. Map attributes choose the condition and whether children are
 * removed with it, and the map bounds give its extent around its position. readEntitiesToDraw
 * records the starting child count that the reduce-children condition compares against, so it has
 * to run before updateBody tests the trigger. Each updateBody first copies the parent bone's
 * transform, then tests the condition.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;

public class RewardBasket extends GameObject {

    public int triggerMode;
    public Switch_v2 triggerSwitch;
    public int childCountAtStart;
    public Point anchorPoint;
    public boolean removeChildrenOnDie;
    public boolean deallocating = false; // to prevent recursive deallocating

    public RewardBasket(int id, EntityMapInfo entityMapInfo) {
        super(id, entityMapInfo);

        initFields();
        readConfig(entityMapInfo);
        updateBounds(entityMapInfo);
    }

    @Override
    public void release2() {
        // The flag is set before the switch, anchor and base object are released, so a call that
        // loops back here returns at once. It is cleared afterwards so that a later release can
        // run again.
        if(deallocating) {
            return;
        }

        deallocating = true;

        if(triggerSwitch != null) {
            triggerSwitch.release2();
        }
        triggerSwitch = null;

        if(anchorPoint != null) {
            anchorPoint.dispose();
        }
        anchorPoint = null;

        super.release2();

        deallocating = false;
    }

    @Override
    public void removeAllChildren() {
        // Children are detached only when removeChildrenOnDie is true, which is the default;
        // otherwise the call leaves them in place.
        if(removeChildrenOnDie) {
            super.removeAllChildren();
        }
    }

    // trigger mode 1: fires when no children are left, 2: fires once the child count drops
    public final void readConfig(EntityMapInfo entityMapInfo) {
        // A missing attribute means zeroChildren. Any value other than the two names leaves
        // triggerMode at 0, which isTriggerMet never accepts.
        String triggerMode = entityMapInfo.attributes.getOrDefault("triggerCondition", "zeroChildren");
        if(triggerMode.equals("zeroChildren")) {
            this.triggerMode = 1;
        }
        else if(triggerMode.equals("reduceChildren")) {
            this.triggerMode = 2;
        }

        // parseBoolean gives false for anything but "true" in any letter case, so only an absent
        // attribute or a true value keeps children removable.
        removeChildrenOnDie = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("removeChildrenOnDie", "true"));
    }

    public final void updateBounds(EntityMapInfo entityMapInfo) {
        // Bounds entries are offsets from position in the order left, top, right, bottom; for
        // example, position.x 100 with bounds[0] -20 and bounds[2] 20 gives left 80 and right 120.
        this.left = position.x + entityMapInfo.bounds[0];
        this.right = position.x + entityMapInfo.bounds[2];
        this.top = position.y + entityMapInfo.bounds[1];
        this.bottom = position.y + entityMapInfo.bounds[3];
    }

    public final boolean isTriggerMet() {
        // Mode 2 example: with 3 children at start, one removed leaves 2 < 3, so it fires. With 0
        // children at start, mode 2 can never fire.
        if(
                (triggerMode == 1 && children.size() == 0) ||
                        (triggerMode == 2 && children.size() < childCountAtStart)
        ) {
            return true;
        }

        return false;
    }

    @Override
    public void readEntitiesToDraw() {
        super.readEntitiesToDraw();
        // Captured after the base call; this is the baseline for trigger mode 2.
        childCountAtStart = children.size();
    }

    @Override
    public void updateBody() {
        // A parent bone, when present, supplies position, rotation and scale before the trigger is
        // tested.
        if(parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            rotation = parentBone.getRotation();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        if (isTriggerMet()) {
            if(triggerSwitch == null) {
                // Without a switch, the player's debug info and an error are logged instead;
                // either way the basket is marked removed.
                ViewGameplay.playerQuery.getPlayer().printDebugInfo();
                GameError.reportWithLevel(name + ": Switch Missing", 1);
            }
            else {
                triggerSwitch.activate();
            }
            setRemoved(true);
        }
    }

    @Override
    public void moveWithParent(float deltaX, float parentY, float parentAngleInc, float parentScaleX, float scaleY) {

        // When all three deltas are zero nothing moves, and neither the grid nor the children are
        // touched.
        if (parentAngleInc != 0 || parentY != 0 || deltaX != 0) {
            saveLastPosition();

            //transform normal position coordinates
            position.x += deltaX;
            position.y += parentY;

            // After the translation, the point is mapped by Utility.affineX/affineY around the
            // parent's position with the parent scales; the two += lines amount to assigning sX
            // and sY.
            float sX = Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, parentScaleX, scaleY);
            float sY = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, parentScaleX, scaleY);
            position.x += (sX - position.x);
            position.y += (sY - position.y);

            rotation += parentAngleInc;

            // The spatial grid is updated only when a map instance exists and gameObject is set;
            // children then follow the new transform.
            if (PolygonMap.getInstance() != null && gameObject != null) {
                PolygonMap.getInstance().grid.updateObject(this);
            }

            updateChildrenTransform();
        }
    }


    @Override
    public boolean canInteractWith(GameObject gameObject) {
        return false;
    }

    @Override
    public void updateLogic() {

    }

    public void initFields() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void handleAnimationEvent(int trackIndex, float trackTime, String eventName) {

    }

    @Override
    public void onAnimationComplete(int animId) {

    }

    @Override
    public void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderer, Point point) {

    }
}
