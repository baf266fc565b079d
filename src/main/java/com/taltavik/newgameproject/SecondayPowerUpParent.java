/*
 * A base game object for secondary power-ups in which every per-frame hook is empty except
 * postUpdate, which asks HUDManager to reset the HUD entry for its powerUpType. It never interacts
 * with other objects, and subclasses override deactivate and whichever hooks they need.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.hud.HUDManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SecondayPowerUpParent extends GameObject {
    /**
     * Set by SecondaryPowerUps for shield, laser and magnet; in other cases it stays null and is
     * passed to resetPowerUp as is.
     */
    public String powerUpType;
    public SecondayPowerUpParent(int gameObjectId, EntityMapInfo entityMapInfo) {
        super(gameObjectId, entityMapInfo);
    }

    @Override
    public void onTick() {}

    @Override
    public void updateBody() {}

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {}

    @Override
    public void postUpdate() {
        // Runs on every postUpdate, not only once when the power-up ends.
        HUDManager.resetPowerUp(powerUpType);
    }

    @Override
    public void handleEvent(int eventId) {}

    @Override
    public void handleAnimationEvent(int animationId, float inOutAnimationValue, String stringValue) {}

    /**
     * A no-op by default; SecondaryPowerUps.deactivateCurrent calls it on the current object.
     */
    public void deactivate() {}

    @Override
    public boolean canInteractWith(GameObject gameObject) {
        return false;
    }

    @Override
    public void updateLogic() {}
}
