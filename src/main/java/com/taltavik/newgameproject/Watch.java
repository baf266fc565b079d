/*
 * A game object that owns a linked entity and runs a Spine animation. release2 releases the linked
 * entity first, then itself, using isDisposing to block re-entry. An event notifies the linked
 * entity and marks this object removed. updateBody advances the animation and drawBody draws it
 * unless the object is hidden. The bounds and visibility checks always pass.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Watch extends GameObject
{
    public Entity linkedEntity;
    /**
     * True only while release2 runs, so a nested call returns at once.
     */
    public boolean isDisposing;
    protected Watch()
    {
        super(0);
    }

    @Override public void release2()
    {
        // Stops a loop in which the linked entity's release calls back into this object.
        if (isDisposing) return;
        isDisposing = true;
        if(linkedEntity != null) linkedEntity.release2();
        // The link is cleared before the base release, so this object no longer references the
        // released entity.
        linkedEntity = null;
        super.release2();
        // Reset afterwards so that a later release2 call runs in full again.
        isDisposing = false;
    }

    @Override public void onReady() {}

    @Override public boolean canInteractWith(GameObject mainEntity) { return false; }

    @Override public void drawBehind(PolygonSpriteBatch g, Point cameraOffset) {}

    @Override public void handleEvent(int eventId)
    {
        // Any event id leads here: the linked entity, if any, is told first, then this object is
        // marked removed.
        if(linkedEntity != null) linkedEntity.onChildAdded(615,this);
        setRemoved(true);
    }

    @Override public void handleAnimationEvent(int playerId, float time, String event) {}

    @Override public void drawBody(PolygonSpriteBatch g, Point debugCameraOffset)
    {
        if (!isHidden) SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, debugCameraOffset);
    }

    /**
     * Both checks return true, so this object is never treated as outside a rect or view.
     */
    @Override public boolean isInsideRect(Rect rect) {  return true; }

    @Override public boolean isVisibleIn(Rect view) {   return true;}

    @Override public void updateBody()
    {
        animation.update();
    }

    @Override public void updateLogic() {}

    @Override public void postUpdate() {}

    @Override public void onTick() {}

    @Override public void onSwitchFloat(Switch_v2 switchV, String key, float value) {}

    @Override public void deallocate() {}
}
