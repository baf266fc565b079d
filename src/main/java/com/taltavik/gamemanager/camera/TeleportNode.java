/*
 * Runs a camera node that teleports every player behind a door-style screen animation. onEnter
 * merges the node's settings into CameraController.currentConfig and resets state to 0. update
 * then advances state as the animation reports its own states: state 0 waits for animation state
 * 1, and state 1 moves and resets the players and switches the camera. State 2 waits for animation
 * state 3, and state 3 marks the transition complete so that only the optional timer keeps
 * running. The spawn point comes from extraInfo with its Y negated.
 */
package com.taltavik.gamemanager.camera;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageDoor;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class TeleportNode extends CamNode {

    public ScreenAnim screenAnim;

    public Point spawnPoint;
    public Point savedCamPosition;
    /**
     * Runs from 0 to 3 as driven by update; isTransitionComplete checks for 3.
     */
    public byte state;
    /**
     * Reused by drawDebug on every call instead of allocating a new point.
     */
    public Point tempPosition = new Point();


    /**
     * True when the previous node's config points back to this node; teleportPlayers then calls
     * onReturnFromArea.
     */
    public boolean sameNode;

    public boolean lost;
    public boolean releasing = false;

    public TeleportNode(String name, Point position, DictionaryKeyValue<String, String> properties, DictionaryKeyValue<String, String> extraInfo) {
        super(name, position, properties, extraInfo);
        this.typeId = 9993;
        spawnPoint = new Point();
        // spawnX and spawnY must be present in extraInfo or Float.parseFloat throws; a spawnY of
        // 120 is stored as -120.
        spawnPoint.x = Float.parseFloat(extraInfo.get("spawnX"));
        spawnPoint.y = Float.parseFloat(extraInfo.get("spawnY")) * -1;
    }

    public final void onFinished() {
        // Animation state 3 ends the transition, and only then does the timer start, after the
        // players have moved.
        if (screenAnim.getState() == 3) {

            if (config.timer != null) {
                config.timer.start();
                config.timer.setVisible(true);
            }

            state = 3;
            screenAnim.dispose();
            CameraController.onTransitionComplete();
        }

    }

    public final void onStart() {
        if (screenAnim.getState() == 1) {
            state = 1;
        }
    }

    public final void updateTimer() {
        // Keeps the base node behaviour running while the timer ticks.
        super.update();
        if (config.timer != null) {
            config.timer.updateFrame();
            // When time runs out, the timer is stopped and hidden only while
            // ViewGameplay.activeScreen is null, so the check repeats each frame until that holds.
            if (config.timer.getRemainingTime() < 0){
                if (ViewGameplay.activeScreen == null){
                    config.timer.stop();
                    config.timer.setVisible(false);
                }
            }
        }
    }

    public final void teleportPlayers() {
        ArrayList<Player> characters = ViewGameplay.playerQuery.getPlayers();
        for (int i = 0; i < characters.size(); i++) {
            // Each player is reset through Respawner before the shared spawn position is applied.
            Respawner.resetFor(characters.get(i));
        }
        screenAnim.setState(1);
        ViewGameplay.playerQuery.setPlayersPosition(spawnPoint);
        ViewGameplay.playerQuery.resetPlayerStates();
        ViewGameplay.playerQuery.resetPlayerVelocities();
        ViewGameplay.playerQuery.resetPlayerInputs();
        ViewGameplay.playerQuery.resetPlayerCompanions();
        // If the camera rect, current config, node config or its camPosition is null, state stays
        // 1 and this method runs again on the next update. The view size is divided by camScale,
        // so a camScale of 0.5 doubles both width and height.
        if (CameraController.cameraRect != null && CameraController.currentConfig != null) {
            if (this.config != null) {
                if (this.config.camPosition != null) {
                    CameraController.cameraRect.set(this.config.camPosition.x, this.config.camPosition.y, GameManager.frameRate / this.config.camScale, GameManager.screenHeight / this.config.camScale);
                    CameraController.currentConfig.camScale = this.config.camScale;
                    nodeScale = this.config.camScale;
                    screenAnim.setState(2);
                    // At most one of these runs: returning takes priority over bonus, and bonus
                    // over boss.
                    if (sameNode) {
                        ViewGameplay.playerQuery.onReturnFromArea();
                    } else if (this.config.isBonusArea) {
                        ViewGameplay.playerQuery.onEnterBonusArea();
                    } else if (this.config.isBossArea) {
                        ViewGameplay.showLevelScreen();
                    }
                    state = 2;
                }
            }
        }
    }

    @Override
    public void deallocate() {
        // Guards re-entry while super.deallocate runs.
        if (releasing) return;
        releasing = true;

        if (savedCamPosition != null) {
            savedCamPosition.deallocate();
        }
        savedCamPosition = null;

        if (spawnPoint != null) {
            spawnPoint.deallocate();
        }
        spawnPoint = null;

        if (screenAnim != null) {
            screenAnim.deallocate();
        }
        screenAnim = null;

        if (tempPosition != null) {
            tempPosition.deallocate();
        }
        tempPosition = null;
        super.deallocate();
        releasing = false;
    }

    @Override
    public void onEnter(CamNode prevNode) {
        // This merge comes before the bonus-area step below, which then overrides scaleMax on the
        // merged config.
        CameraController.currentConfig.updateFrom(config);
        // Records where the followed target stood on entry.
        savedCamPosition = new Point();
        savedCamPosition.x = CameraController.followTarget.position.x;
        savedCamPosition.y = CameraController.followTarget.position.y;
        state = 0;
        screenAnim = new ScreenAnimImageDoor();
        screenAnim.setState(0);

        // prevNode and its config must be non-null; the comparison is against the node stored in
        // that config.
        sameNode = this.equals(prevNode.config.camNode);
        lost = false;
        CameraController.setTeleportNode(this);

        if (config.isBonusArea) {
            // A bonus area caps activations at 1 and pins scaleMax to the current camScale.
            config.maxActivation = 1;
            CameraController.currentConfig.scaleMax = CameraController.currentConfig.camScale;
        }

        if (!config.continueMusic) {
            // Music fades only when continueMusic is absent and the current game mode equals 1008.
            if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.equals(1008)) {
                MusicManager.fadeOutAtSpeed(0.01f);

            }

        }
        if (config.camPosition != null){
            Rect endRect = new Rect(config.camPosition.x, config.camPosition.y, GameManager.frameRate * config.camScale, GameManager.screenHeight * config.camScale);
            float endNodeWidth = endRect.getScaledWidth();
            float offsetX = config.camOffsetX;
        }
        // Each entry restarts the time spent in the node and counts one more activation.
        timeInNode = 0;
        activationCount++;
    }

    @Override
    public boolean isTransitionComplete() {
        return state == 3;
    }

    @Override
    public void drawDebug(PolygonSpriteBatch graphics, Point offset) {
        // Green when this is CameraController's current node, grey otherwise.
        if (CameraController.currentNode != null && CameraController.currentNode.equals(this)) {
            Bitmap.drawRect(graphics, this.bounds.getX() - offset.x, this.bounds.getY() - offset.y, this.bounds.getScaledWidth(), this.bounds.getScaledHeight(), 0, 255, 0, 150);
        } else {
            Bitmap.drawRect(graphics, this.bounds.getX() - offset.x, this.bounds.getY() - offset.y, this.bounds.getScaledWidth(), this.bounds.getScaledHeight(), 128, 128, 128, 100);
        }

        tempPosition.x = this.bounds.getLeft();
        tempPosition.y = this.bounds.getTop();
        this.config.drawDebug(graphics, offset, tempPosition);
    }

    @Override
    public void drawGUI(PolygonSpriteBatch g) {
        // screenAnim is created in onEnter, so drawing requires onEnter to have run.
        screenAnim.draw(g);
        if (config.timer != null) {
            config.timer.drawGUI(g);
            // The lose text appears only when a timer exists and lost is set.
            if (lost) {
                Bitmap.drawScaledText(g, "YOU LOSE!!!", 400, 240, 255, 255, 255, 255, 2);
            }
        }
    }

    @Override
    public String toString() {
        return "" + super.toString();
    }

    @Override
    public void update() {
        // The animation updates before the state check, so a state change it makes is seen in the
        // same frame.
        screenAnim.update();
        switch (state) {
            case 0:
                onStart();
                break;
            case 1:
                teleportPlayers();
                break;
            case 2:
                onFinished();
                break;
            case 3:
                updateTimer();

                break;
        }
    }
}
