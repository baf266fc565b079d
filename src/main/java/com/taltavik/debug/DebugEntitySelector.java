/*
 * Lets a debug user pick a map entity with the pointer and hold it in place. A pointer release is
 * converted to world coordinates and the grid cell under it is searched. The first entity in that
 * cell whose shape contains the point is held, and its update is switched off. While an entity is
 * held, each loadContent call pins it to offsetX/offsetY, and a pointer move or onStop lets it go.
 * The selection lives in static fields that getInstance sets up, so getInstance must run before
 * any pointer release uses selectedEntities.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class DebugEntitySelector extends DebugView {


    public static DebugEntitySelector instance;
    /**
     * Candidates under the last pointer release, rebuilt on each release. It is null until
     * getInstance first runs.
     */
    public static ArrayList<Entity> selectedEntities;
    /**
     * Entity currently held. Its isUpdateDisabled is set true on selection, and onPointerUp and
     * onPointerMove set it back to false when they replace or drop it.
     */
    public static Entity selectedEntity;
    public static int rectWidth = 100 ;
    public static int rectHeight = 100;
    /**
     * World position that loadContent copies into the held entity. Both pointer down and pointer
     * up write it.
     */
    public float offsetX;
    public float offsetY;
    public boolean updating = false;


    /**
     * Besides creating the singleton, the first call resets the shared selection list and the held
     * entity.
     */
    public static DebugEntitySelector getInstance() {
        if (instance == null) {
            instance = new DebugEntitySelector();
            selectedEntities = new ArrayList<>();
            selectedEntity = null;
            new Rect(GameManager.frameRate / 2 - rectWidth / 2, GameManager.screenHeight / 2 - rectHeight / 2, rectWidth, rectHeight);

        }
        return instance;
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {

        // Each overlay pass publishes the held entity to the debug display under the key
        // selectedEntity. Nothing is added when no entity is held.
        if (selectedEntity != null) {
            DebugScreenDisplay.addDisplay("selectedEntity", selectedEntity);
        }
    }


    @Override
    public void deallocate() {

    }

    @Override
    public void onKeyDown(int keyCode, int x) {

    }

    @Override
    public void onKeyUp(int keyCode, int x) {


    }

    @Override
    public void onKeyPress(int gameKey, int repeatCount) {
        // Key code 177 re-enables update before marking the entity removed, so the flag is not
        // left set, and then releases the hold.
        if (gameKey == 177 && selectedEntity != null) {
            selectedEntity.isUpdateDisabled = false;
            selectedEntity.setRemoved(true);
            selectedEntity = null;
        }
        // Key code 153 asks the spawner for a new object, passing 0, 0 and the held entity's name.
        // The held entity is kept.
        if ( gameKey ==153 && selectedEntity != null )  {
            DebugInGameObjectSpawner.spawnObject(0, 0, selectedEntity.name);
        }

    }

    @Override
    public void handleInput(ShapeRenderer inputState) {

    }

    @Override
    public void render(PolygonSpriteBatch g, float deltaTime) {

    }

    @Override
    public void onPointerDown(int id, int x, int y) {
        // Pointer events are ignored until a map exists and the camera reports ready. In that case
        // the stored offset keeps its old value.
        if (PolygonMap.getInstance() == null) {
            return;
        }
        if (!CameraController.isReady()) {
            return;
        }
        offsetX = Debug.screenToWorldX(x);
        offsetY = Debug.screenToWorldY(y);
    }




    @Override
    public void onPointerUp(int id, int x, int y) {
        if (PolygonMap.getInstance() == null) {
            return;
        }
        if (!CameraController.isReady()) {
            return;
        }
        // The list is cleared even when nothing is hit, so after a miss it is empty while
        // selectedEntity keeps the earlier hold.
        selectedEntities.clear();

        float x1 = Debug.screenToWorldX(x);
        float y1 = Debug.screenToWorldY(y);
        // Only the grid cell containing the release point is searched.
        int gridId = PolygonMap.getInstance().grid.getCellIndex(x1, y1);

        DictionaryKeyValue<Integer, Entity> entities = PolygonMap.getInstance().grid.getCell(gridId).getEntityMap();
        Object[] keys = entities.keys();

        for (Object key : keys) {
            Entity e = entities.get((Integer) key);
            // Entities with typeId 9000 are never selectable.
            if (e.typeId == 9000) {
                continue;
            }
            if (Utility.containsPoint(e, x1, y1)) {
                selectedEntities.add(e);
            }
        }
        if (selectedEntities.size() == 0) {
            return;
        }

        // Example: while A is held, a release over B re-enables A and then disables B, so this
        // view holds one entity at a time.
        if (selectedEntity != null) {
            selectedEntity.isUpdateDisabled = false; //drop the entity by enabling the update
        }
        // When several entities contain the point, the first in key order is held and the rest are
        // only printed.
        selectedEntity = selectedEntities.get(0);
        selectedEntity.isUpdateDisabled = true;

        // The offset is reset to the release point, so the next loadContent places the new hold
        // there.
        offsetX = Debug.screenToWorldX(x);
        offsetY = Debug.screenToWorldY(y);


        for (int w = 0; w < selectedEntities.size(); w++) {
            Debug.print("Selected: " + selectedEntities.get(w).name + " " + selectedEntities.get(w));
        }
    }

    @Override
    public void onPointerMove(int id, int x, int y) {
        // Any pointer move drops the held entity: it prints the final position and re-enables
        // update.
        if (selectedEntity != null) {
            Debug.print(selectedEntity + " released at: " + selectedEntity.position);
            selectedEntity.isUpdateDisabled = false; //drop the entity by enabling the update
        }
        selectedEntity = null;
    }


    @Override
    public void loadContent() {
        // A removed entity is released before any write, so its position is not touched again.
        if (selectedEntity != null) {
            if (selectedEntity.isRemovedFlag()) {
                selectedEntity = null;
                return;
            }
            selectedEntity.position.x = offsetX;
            selectedEntity.position.y = offsetY;
            // For entities with a game object, the animation is stepped and the root bone takes
            // the entity's scale. Any exception here is printed and swallowed.
            if (selectedEntity.gameObject != null) {
                try {
                    selectedEntity.gameObject.animation.update();
                    selectedEntity.gameObject.animation.spineSkeleton.skeleton.getRootBone().setScale(selectedEntity.getScaleX(), selectedEntity.getScaleY());
                } catch (Exception e) {
                    Debug.print("Error in Debug");
                }
            }
        }
    }

    @Override
    public void unload() {

    }


    @Override
    public void onCommand(int eventId, int param, String[] messages) {

    }

    @Override
    public void onEvent(int param1, String version) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStart(String name) {

    }

    @Override
    public void onStop(String name) {
        selectedEntity = null;
    }

    @Override
    public void onResume() {

    }


    @Override
    public void clearSubViews() {
        // updating is true only while super.clearSubViews runs, so a nested call returns at once.
        if (updating) {
            return;
        }
        updating = true;

        super.clearSubViews();
        updating = false;

    }
}
