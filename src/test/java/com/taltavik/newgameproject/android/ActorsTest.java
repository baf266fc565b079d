/*
 * Each test starts the program through StartGame.run, then swaps in hand-made skeleton data, a
 * fresh PlayerQuery and an empty camera-shake map, so a plane or bullet can be built without the
 * real assets; @After clears the swapped skeletons again. The bullet test traces setParams into
 * position, velocity and rotation, and traces one collision into the plane's health. The reward
 * test goes through giveReward, Storage.flush and PlayerInventory.load, and the enemy test loads a
 * skeleton through PolygonMap.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletCollider;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The plane in a level: a bullet set up as the drones do flies from its muzzle and damages what it
 * hits; gadget rewards (HUD power-ups and drones) are counted and kept. The plane is built as the map
 * factory builds it, on a skeleton holding only the bones and animations the plane names.
 */
@RunWith(RobolectricTestRunner.class)
public class ActorsTest {

    @Before
    public void startTheProgram() {
        StartGame.run("300", shown -> { });
        SkeletonData plane = new SkeletonData();
        BoneData root = new BoneData(0, "root", null);
        plane.getBones().add(root);
        plane.getBones().add(new BoneData(1, "body", root));
        plane.getBones().add(new BoneData(2, "shootBone", root));
        // Each listed animation gets an empty timeline list and a duration of 0.5, so the plane
        // can find it by name.
        for (String name : new String[]{"idle", "left", "right", "die", "diePierce", "dieFallForward", "dieFallBackward", "hurt", "rampJump"}) {
            plane.getAnimations().add(new Animation(name, new Array<>(), 0.5f));
        }
        BitmapCacher.playerSkeleton = new SkeletonResources(null, plane);
        // The impact and enemy-bullet skeletons the bullets read their event lists from: no events.
        BitmapCacher.vfxSkeleton = BitmapCacher.enemyBulletsDefaultSkeleton = new SkeletonResources(null, new SkeletonData());
        // Replaced with empty ones so lookups start clean in each test; playerQuery then holds
        // only the planes spawnPlane adds.
        Bullet.impactCamShakeMap = new DictionaryKeyValue<>();
        ViewGameplay.playerQuery = new PlayerQuery();
    }

    /** The next test's level loads the program's own skeletons again. */
    @After
    public void dropTheTestSkeletons() {
        BitmapCacher.playerSkeleton = BitmapCacher.vfxSkeleton = BitmapCacher.enemyBulletsDefaultSkeleton = null;
    }

    /**
     * Builds the player from map info at 400, 300 with 100 HP, as the map factory would, and adds
     * it to playerQuery's player list.
     */
    private Player spawnPlane() {
        EntityMapInfo info = new EntityMapInfo();
        DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
        attributes.put("HP", "100");
        info.setAll("player", new float[]{400, 300, 5}, new float[]{0, 0, 0}, new float[]{1, 1, 1}, new float[]{1, 1, 1, 1}, attributes);
        Player plane = new Player(info);
        // The map attaches the plane's guns as its children; this plane has none.
        plane.children = new ArrayList<>();
        ViewGameplay.playerQuery.getPlayers().add(plane);
        return plane;
    }

    @Test
    public void aBulletSetUpAsTheDronesDoFliesFromItsMuzzleAndDamagesThePlane() {
        BulletData data = new BulletData();
        // The asserts below read these values back: 420 and 250 as position, 6 and -2 as velocity,
        // 45 as rotation.
        data.setParams(420, 250, 6, -2, 1, 1, 45, 0, false, 5);
        PlayerFireStreamBulletCollider flame = new PlayerFireStreamBulletCollider();
        flame.copyFromData(data);
        // Set after copyFromData. The test expects exactly this amount taken from the plane: 100
        // minus 40 leaves 60.
        flame.health = 40;
        assertEquals(420, flame.position.x, 0);
        assertEquals(250, flame.position.y, 0);
        assertEquals(6, flame.velocity.x, 0);
        assertEquals(-2, flame.velocity.y, 0);
        assertEquals(45, flame.rotation, 0);

        Player plane = spawnPlane();
        flame.canInteractWith(plane);
        assertEquals(60, plane.health, 0);
        flame.canInteractWith(plane);
        assertEquals("one hit per bullet", 60, plane.health, 0);
    }

    @Test
    public void gadgetRewardsAreCountedAndKept() {
        // Counted from the current value, since the inventory may already hold drones from stored
        // data.
        int before = PlayerInventory.getCount("machineGunDrone", null);
        // Given under "mgDrone", the reward raises the count under "machineGunDrone" by 2.
        PlayerProfile.giveReward("mgDrone", "2");
        assertEquals(before + 2, PlayerInventory.getCount("machineGunDrone", null));
        // Flushing storage and reloading the inventory checks that the count survives a round trip
        // through storage, read back with getItemCount.
        Storage.flush();
        PlayerInventory.load();
        assertEquals("kept after a reload", before + 2, PlayerInventory.getItemCount("machineGunDrone", null));
    }

    @Test
    public void aMapEnemyWithADirectRideIsBuiltWithThatRide() {
        EntityMapInfo info = new EntityMapInfo();
        DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
        attributes.put("HP", "100");
        // The attribute value "2" is expected to appear as playerRideId 2 on the built enemy.
        attributes.put("directPlayerRide", "2");
        info.setAll("EnemyCustomAnim.003", new float[]{640, 150, 0}, new float[]{0, 0, 0}, new float[]{1, 1, 1}, new float[]{1, 1, 1, 1}, attributes);
        // The skeleton is loaded through PolygonMap's getSkeleton by path rather than built by
        // hand like the plane's.
        EnemyCustomAnim enemy = new EnemyCustomAnim(PolygonMap.getInstance().getSkeleton("enemies/plane", "maps/episode1/area01/mission01/mission01.map"), info);
        assertEquals(2, enemy.playerRideId);
    }
}
