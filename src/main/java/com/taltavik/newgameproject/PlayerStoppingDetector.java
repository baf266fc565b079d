/*
 * Shows a direction pointer when the player stays roughly in place during normal camera-following
 * play. Each update is skipped in cinematics or when the camera isn't following. Otherwise it
 * first tracks changes in the camera target's `moveDirection`, then compares the camera's x
 * position with the last recorded x. When `moveDirection` leaves 1, the reference x is recorded
 * and the timer restarts; when it becomes 1 again, the timer stops and any pointer is hidden. A
 * timer tick while the camera stays within tolerance creates the pointer, or brings it back into
 * view, and activates it.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStoppingDetector {

    /**
     * Largest camera x drift, in the camera's position units, that still counts as standing still.
     */
    private static final float STILL_TOLERANCE = 1000f;

    private static final float SHOW_DELAY = 10f;

    public Timer stopTimer = new Timer(SHOW_DELAY);

    public float lastCameraX;

    public boolean wasActive = false;

    public DirectionPointer pointer;

    public void update() {

        if (CameraController.isInCinematic()) {
            return;
        }
        if (!CameraController.isFollowing())
            return;

        updateState();
        checkStopped();
    }

    public final void updateState() {
        // Casts the camera target to `Player`, so this needs a `Player` as the target;
        // `moveDirection` 1 is treated as moving.
        boolean movedLeft = ((com.taltavik.newgameproject.player.Player) CameraController.getInstance().target).moveDirection == 1;

        if (wasActive && !movedLeft) {//one time call when he stops moving
            onStop();
        } else if (!wasActive && movedLeft) {//one time call when he starts moving
            startTimer();
        }

        // Stored after the checks, so each transition fires only on the frame it happens.
        wasActive = movedLeft;
    }

    public final void checkStopped() {
        //if still the same location for some time
        if (Math.abs(CameraController.getPositionX() - lastCameraX) < STILL_TOLERANCE) {
            if (stopTimer.advance(ViewGameplay.getTimeScale())) {//every time he waits
                showPointer();
                // Refreshing the reference x after showing means the next timer tick measures
                // drift from here.
                recordCameraX();
            }
        } else {//reset if moved
            // Any drift beyond tolerance moves the reference x without touching the timer.
            recordCameraX();
        }
    }

    public final void startTimer() {
        // Moving again halts the countdown and hides a pointer that is already showing.
        stopTimer.stop();
        if (pointer != null)
            pointer.deactivate();
    }

    public final void onStop() {
        recordCameraX();
        stopTimer.restart();
    }

    public final void recordCameraX() {
        lastCameraX = CameraController.getPositionX();
    }

    public final void showPointer() {
        if (pointer == null) {
            // Created lazily at the camera centre, aimed at the query's direction target, then
            // taken out of the map's entity list so this detector holds it.
            pointer = new DirectionPointer(CameraController.getPositionX(), CameraController.getPositionY(), ViewGameplay.playerQuery.getDirectionTarget());
            PolygonMap.getInstance().removeEntity(pointer);
        } else {//move it back to the camera
            // Only a pointer that has left the paint rect is moved back to the camera centre.
            if (!pointer.isVisibleIn(PolygonMap.paintRect)) {
                pointer.position.set(CameraController.getPositionX(), CameraController.getPositionY());
            }
        }

        if (!pointer.isActivated()) {
            pointer.activate();
        }
    }
}
