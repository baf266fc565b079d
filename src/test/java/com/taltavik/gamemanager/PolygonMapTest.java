/*
 * Before each test, a small level map is written into a temporary folder, Gdx.files is pointed at
 * it, and the map is loaded through PolygonMap with the game's entity creator. The first test
 * checks what loading derived from each map block. The camera tests drive CameraController's
 * static state through update calls and read its centre; the 1280 by 720 screen gives the half
 * sizes of 640 and 360.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.*;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.DictionaryKeyValue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Loading a level: a level map file becomes the map's bounds, colliders, paths and camera nodes; the camera. */
@RunWith(RobolectricTestRunner.class)
public class PolygonMapTest {
    /**
     * Four blocks, each between "=====###=====" and "=====***=====": map info whose vertices span
     * 4000 by 720 and whose attributes carry the cash multiplier, a path, a ground collider 120
     * high placed at y 600, and a camera node at x 100.
     */
    static final String MAP = "=====###=====\ntype:MAPINFO\nname:info\nposition:(0,0,0)\n"
            + "vertices:(0,0),(4000,0),(4000,720),(0,720)\nattributes:levelType=air;cashMultiplier=3\n=====***=====\n"
            + "=====###=====\ntype:PATH\nname:path1\nposition:(100,100,0)\nvertices:(0,0),(200,0),(200,200)\n=====***=====\n"
            + "=====###=====\ntype:COLLIDER\nname:ground\nposition:(0,600,0)\nbounds:(0,0,4000,120)\n"
            + "vertices:(0,0),(4000,0),(4000,120),(0,120)\nedges:(0,1),(1,2),(2,3),(3,0)\nattributes:collisionType=ground\n=====***=====\n"
            + "=====###=====\ntype:CAMNODE\nname:cam1\nposition:(100,0,0)\nattributes:lerp=1\n=====***=====\n";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    PolygonMap map;

    @Before
    public void loadMap() throws Exception {
        final File root = dir.getRoot();
        java.nio.file.Files.createDirectories(new File(root, "maps/l1").toPath());
        java.nio.file.Files.write(new File(root, "maps/l1/level.map").toPath(), MAP.getBytes(StandardCharsets.UTF_8));
        // Every file type resolves under the temporary root. The leading slash in
        // "/maps/l1/level.map" still lands on the file written above, because File(parent, child)
        // joins the two.
        Gdx.files = new Files() {
            public FileHandle getFileHandle(String path, FileType type) { return new FileHandle(new File(root, path)); }
            public FileHandle classpath(String path) { return getFileHandle(path, null); }
            public FileHandle internal(String path) { return getFileHandle(path, null); }
            public FileHandle external(String path) { return getFileHandle(path, null); }
            public FileHandle absolute(String path) { return new FileHandle(path); }
            public FileHandle local(String path) { return getFileHandle("local/" + path, null); }
            public String getExternalStoragePath() { return root.getPath(); }
            public boolean isExternalStorageAvailable() { return true; }
            public String getLocalStoragePath() { return root.getPath(); }
            public boolean isLocalStorageAvailable() { return true; }
        };
        AssetsBundleManager.preloadedBundles = new DictionaryKeyValue<>();
        GameManager.screenWidth = GameManager.frameRate = 1280;
        GameManager.screenHeight = 720;
        // Collision layers and the camera are static, and resetting them here keeps one test's
        // state from reaching the next.
        CollisionManager.initLayers();
        CameraController.reset();
        map = PolygonMap.createInstance();
        map.loadMap(102, new String[]{"/maps/l1/level.map"}, null, ".png", "", new EntityCreatorAlphaGuns2());
    }

    @Test
    public void levelMapBecomesBoundsCollidersPathsAndNodes() {
        assertEquals(0, map.getBounds().getLeft(), 0.01f);
        assertEquals(4000, map.getBounds().getRight(), 0.01f);
        assertEquals(22, LevelInfo.episode);
        assertEquals(3, ComboManager.cashMultiplier, 0.001f);
        // Path points are offset by the block's position: vertex x 200 plus position x 100 gives
        // 300.
        assertEquals(300, map.paths.get("path1").points[2][0], 0.01f);
        // The collider covers y 600 to 720 (position 600 plus height 120), so y 650 hits it and y
        // 100 misses.
        assertNotNull(map.findColliderAt(500, 650));
        assertNull(map.findColliderAt(500, 100));
        assertTrue(PolygonMap.entities.get("cam1") instanceof CamNode);
    }

    @Test
    public void cameraStartsAtNodeFollowsTargetInsideBoundsAndShakes() {
        CameraController.initialize(false);
        CameraController.update();
        // The first update centres the camera on node cam1: its x of 100 plus half the screen
        // width gives 740, and half the height gives 360.
        assertEquals(100 + 640, CameraController.getX(), 0.01f);
        assertEquals(360, CameraController.getY(), 0.01f);

        CamNode target = new CamNode("target", new Point(3000, 400), new DictionaryKeyValue<>(), new DictionaryKeyValue<>());
        CameraController.setTarget(target);
        CameraController.setBounds(map.getBounds());
        CameraController.update();
        assertEquals(3000, CameraController.getX(), 0.5f);
        assertEquals(360, CameraController.getY(), 0.5f);
        // cameraPosition is the view's left edge, so it trails the centre by 640.
        assertEquals(CameraController.getX() - 640, map.cameraPosition.x, 0.5f);

        target.position.x = 3900;
        CameraController.update();
        // With the target at 3900 the view would pass the map's right edge, so the centre stops at
        // 4000 minus 640, which is 3360.
        assertEquals(4000 - 640, CameraController.getX(), 0.5f);

        // A shake with amplitude 20 and no delay moves y off 360 by more than zero and by no more
        // than 20.
        CameraController.shake(10000, 20f, 0);
        CameraController.update();
        assertTrue(CameraController.isShaking());
        float offset = Math.abs(CameraController.getY() - 360);
        assertTrue(offset > 0 && offset <= 20);
    }

    @Test
    public void delayedShakeLeavesTheCameraStillUntilItsDelayPasses() {
        CameraController.initialize(false);
        // Same amplitude but a delay of 10000, so the first update leaves y exactly at 360.
        CameraController.shake(300, 20f, 10000);
        CameraController.update();
        assertEquals(360, CameraController.getY(), 0.01f);
    }
}
