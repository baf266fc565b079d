/*
 * Shows a plane-skin and booster selection screen driven by one Spine skeleton whose bones and hit
 * boxes place every element. The constructor loads the skin list from remote config or the bundled
 * JSON, loads boosters, and uses their counts to size the bone arrays and block arrays, so
 * initBones must run before createBlocks. Pointer down on a plane or booster box claims a drag
 * pointer and picks the strip, pointer move builds a smoothed scroll velocity and drag distance,
 * and pointer up treats short drags as taps that change the selected indices. loadContent applies
 * the scroll and updates skeleton, collision and blocks, and renderOverlay draws them with the
 * labels.
 */
package com.taltavik.newgameproject.skinSelectSprint;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;

/**
 * Plane and booster select view
 */
public class ViewSkinSelectV2 extends GameView implements AnimationEventListener, AdEventListener, PendingItemListener
{
    /**
     * Animation ids are hashes of the animation names; ANIMATION_PLAY is compared with the track
     * passed to animationComplete.
     */
    public static final int ANIMATION_IDLE = PlatformService.hashString("idle");
    public static final int ANIMATION_PLAY = PlatformService.hashString("play");

    /**
     * Defaults only: the constructor replaces both with the loaded skin and booster counts, which
     * then size the bone and block arrays.
     */
    public static int planeCount = 8;
    public static int boosterCount = 5;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    public Bone[] planeBones;
    public Bone[] boosterBones;

    public Bone planeSelectBone;
    public Bone boosterSelectBone;

    public Bone scoreBone;
    public Bone boosterBone;
    public Bone selectedPFName;
    public Bone playerPlaneBone;

    public SkinSelectPlaneBlock[] planeBlocks;
    public SkinSelectBoosterBlock[] boosterBlocks;

    /**
     * -1 means no booster is selected, so renderOverlay shows "BOOSTERS" and loadContent clears
     * the booster attachment.
     */
    public int selectedBoosterIndex = -1;

    /**
     * lastDragY holds the pointer's last x. dragDistance sums the absolute smoothed velocity since
     * pointer down, and onPointerUp reads it to tell a drag (over 10) from a tap.
     */
    public int lastDragY, dragDistance;
    /**
     * True when the drag began on a plane box and false for a booster box; scrollPlanes uses it to
     * choose which strip to move.
     */
    public boolean vertical;

    public float scrollVelocity = 0f;

    /**
     * -999 means no pointer owns a drag; only a pointer that lands on a strip while none is active
     * claims it.
     */
    public int activePointer = -999;
    public boolean pressed = false;

    public final ArrayList<PlayerSkin> skins;

    public ViewSkinSelectV2()
    {
        viewId = 531;

        BitmapCacher.loadSkinSelect();

        //Skeleton
        skeleton = new SpineSkeleton(this, BitmapCacher.skinShipSelectSkeleton);
        skeleton.skeleton.setPosition(GameManager.frameRate * 0.5f, GameManager.screenHeight * 0.5f);
        skeleton.setAnimationLooping(ANIMATION_IDLE, true);
        skeleton.update();

        collision = new CollisionSpine(skeleton.skeleton);
        playerPlaneBone = skeleton.skeleton.findBone("playerPlane");

        // parse all skins from remote config, falling back to the bundled json
        skins = new ArrayList<>();
        // Each child of the JSON object is one skin, and its entry name becomes the skin key and
        // image folder name.
        JsonValue skinsJson = RemoteConfigReader.skinConfig != null ? RemoteConfigReader.skinConfig : new JsonReader().parse(Gdx.files.internal("Configs/playerSkins.json"));

        for (int i = 0; i < skinsJson.size; i++)
        {
            JsonValue skin = skinsJson.get(i);

            String skinName = skin.getString("name");
            // Cost is read as a string and parsed, so a non-numeric cost throws
            // NumberFormatException.
            int skinCost = Integer.parseInt(skin.getString("cost"));
            String skinKey = skin.name; // key
            String skinFolder = "Images/GUI/playerSkins/" + skinKey;

            skins.add(new PlayerSkin(skinKey , skinName, skinCost, skinFolder, playerPlaneBone));
        }
        BoosterManager.loadBoosters();

        // These counts must be set before initBones and createBlocks, which index bones, skins and
        // boosters from 0 to count-1.
        planeCount = skins.size();
        boosterCount = BoosterManager.boosters.size();

        initBones();
        createBlocks();

        PlayerProfile.restorePendingBooster();
        SoundManager.loadSound(222, "audio/player/powerUp/powerUp.ogg");
        SoundManager.loadSound(153, "audio/gui/itemBought.ogg");
        // findSkinIndex falls back to 0, so an unknown equipped skin selects the first skin, while
        // an unknown booster gives -1.
        selectedSkinIndex = findSkinIndex(PlayerProfile.getEquippedSkin());
        selectedBoosterIndex = findBoosterIndex(PlayerProfile.getEquippedBooster());
    }

    @Override
    public void unload()
    {
        // Leaving goes to view 505, the same view the back box opens.
        Game.enterView(505);
    }

    @Override
    public void handleInput(ShapeRenderer input)
    {

    }

    @Override
    public void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, float _timeDiff)
    {

    }

    @Override
    public void renderOverlay(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g)
    {
        SpineSkeleton.draw(g, skeleton.skeleton);

        // The selected skin is drawn over the skeleton using its own transform, refreshed each
        // loadContent.
        skins.get(selectedSkinIndex).draw(g); //Player plane

        // text for player plane
        Game.tertiaryFont.drawCenteredScaled(g, skins.get(selectedSkinIndex).getName(), selectedPFName.getWorldX(), selectedPFName.getWorldY(), selectedPFName.getScaleX());

        // Coins are drawn at scoreBone with that bone's scale, so the skeleton animation controls
        // their size.
        Game.tertiaryFont.drawCenteredScaled(g, "" + ScoreManager.getCoins(), scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getScaleX());

        //plane grid
        for (int i = 0; i < planeBlocks.length; i++)
        {
            planeBlocks[i].draw(g);
        }

        //booster grid
        for (int j = 0; j < boosterBlocks.length; j++)
        {
            boosterBlocks[j].draw(g);
        }

        if (selectedBoosterIndex != -1)
        {
            Game.tertiaryFont.drawCenteredScaled(g, BoosterManager.boosters.get(selectedBoosterIndex).getName().toUpperCase(), boosterBone.getWorldX(), boosterBone.getWorldY(), boosterBone.getScaleX());
        } else
        {
            Game.tertiaryFont.drawCenteredScaled(g, "BOOSTERS", boosterBone.getWorldX(), boosterBone.getWorldY(), boosterBone.getScaleX());
        }

    }

    @Override
    public void onNoInternet()
    {

    }

    public void resetBlocks() {
        for (int i = 0; i < planeBlocks.length; i++)
        {
            planeBlocks[i].playIn();
        }

        for (int j = 0; j < boosterBlocks.length; j++)
        {
            boosterBlocks[j].playIn();
        }
    }

    @Override
    public void onPointerMove(int id, int x, int y)
    {
        if (activePointer == id)
        {
            // Velocity is blended toward this move's x delta with weight 0.5, which smooths jitter
            // between pointer events.
            scrollVelocity = Utility.lerp(scrollVelocity, x - lastDragY, 0.5f);
            lastDragY = x;

            // A smoothed velocity above 20 leaves dragDistance unchanged for this move.
            if (scrollVelocity > 20)
            {
                return;
            }
            // The absolute value lets drags in either direction count toward the tap/drag
            // threshold.
            dragDistance += (int) Math.abs(scrollVelocity);
        }
    }

    /**
     * Sets pressed, which onPointerUp requires. A touch on any block button ends processing
     * here.
     */
    @Override
    public void onPointerDown(int id, int x, int y)
    {
        pressed = true;

        // Block buttons win over everything else: returning here means no drag starts and no hit
        // box is checked.
        for (int i = 0; i < planeBlocks.length; i++)
        {
            if (planeBlocks[i].isTouchOnButton(x, y))
            {
                return;
            }
        }

        for (int j = 0; j < boosterBlocks.length; j++)
        {
            if (boosterBlocks[j].isTouchOnButton(x, y))
            {
                return;
            }
        }

        // Box names containing "plane" or "booster" start a drag on that strip; others fall
        // through to the play/back checks.
        String touch = collision.getTouchedBoxName(x, y);
        if (touch.contains("plane"))
        {
            vertical = true;
            // Only claim the drag when no pointer owns it, so a second finger does not reset
            // lastDragY or dragDistance.
            if (activePointer == -999)
            {
                activePointer = id;
                lastDragY = x;
                dragDistance = 0;
            }
        } else if (touch.contains("booster"))
        {
            vertical = false;
            if (activePointer == -999)
            {
                activePointer = id;
                lastDragY = x;
                dragDistance = 0;
            }
        }

        if (touch.contains("play_box")) //Start game
        {
            // Play runs once without looping; animationComplete enters view 500 when this track
            // finishes, while back enters 505 immediately.
            skeleton.setAnimationLooping(ANIMATION_PLAY, false);
        } else if (touch.contains("back_box"))
        {
            Game.enterView(505);
        }


    }

    @Override
    public void onPointerUp(int id, int x, int y)
    {
        // Ignored until onPointerDown has set pressed.
        if (!pressed)
            return;
        // Releasing the drag pointer frees it; if it moved more than 10 the release counts as a
        // scroll and selects nothing.
        if (activePointer == id)
        {
            activePointer = -999;
            if (dragDistance > 10) {
                return;
            }
        }

        // Blocks get first chance at the release; a block that handles it stops all further
        // selection.
        for (int i = 0; i < planeBlocks.length; i++)
        {
            if (planeBlocks[i].handleTouch(x, y))
            {
                return;
            }
        }

        for (int j = 0; j < boosterBlocks.length; j++)
        {
            if (boosterBlocks[j].handleTouch(x, y))
            {
                return;
            }
        }

        String touch = collision.getTouchedBoxName(x, y);
        if (touch.contains("plane"))
        {
            // Every block replays its intro before the tapped one runs onTap, so only the tapped
            // block stays in its tapped state.
            resetBlocks();
            // Box names such as "plane3_box" reduce to "3", giving index 2; a name that is not
            // numeric after stripping throws NumberFormatException.
            int index = Integer.parseInt(touch.replace("_box", "").replace("plane", "")) - 1;
            // Boxes numbered past the loaded count are ignored, so the skeleton may hold more
            // slots than skins.
            if (index < planeCount)
            {
                selectedSkinIndex = index;
                planeBlocks[index].onTap();
            }
        }
        else if (touch.contains("booster"))
        {
            resetBlocks();
            int index= Integer.parseInt(touch.replace("_box", "").replace("booster", "")) - 1;
            if (index < boosterCount )
            {
                selectedBoosterIndex = index;
                boosterBlocks[index].onTap();
            }

        }

        // Only taps reach here; a drag release returned earlier and kept its velocity, so
        // scrollPlanes carries it on and lets it decay.
        scrollVelocity = 0;

        if (activePointer == id)
            activePointer = -999;
    }

    /**
     * Index into skins of the previewed plane, set from the equipped skin in the constructor and
     * by plane taps.
     */
    public int selectedSkinIndex;

    @Override
    public void loadContent()
    {
        // Scrolling moves a select bone before the skeleton update, so world positions, hit boxes
        // and blocks read this frame's offset.
        scrollPlanes();
        skeleton.update();
        collision.update();

        // Runs after skeleton.update because each skin was created with playerPlaneBone and
        // follows its updated transform.
        skins.get(selectedSkinIndex).updateTransform();

        for (int i = 0; i < planeBlocks.length; i++)
        {
            planeBlocks[i].update();
        }

        for (int j = 0; j < boosterBlocks.length; j++)
        {
            boosterBlocks[j].update();
        }
        if (selectedBoosterIndex != -1)
        {
            // Shows the attachment "booster/<id>" in the "booster" slot; null hides it when
            // nothing is selected.
            skeleton.skeleton.setAttachment("booster", "booster/" + BoosterManager.boosters.get(selectedBoosterIndex).getId());
        }else
        {
            skeleton.skeleton.setAttachment("booster", null);
        }

    }

    @Override
    public void animationEvent(int id, float value, String key)
    {

    }

    @Override
    public void onReward()
    {

    }

    @Override
    public int getDefaultResult()
    {
        return 2;
    }

    @Override
    public void animationStateChanged(int w, int h)
    {

    }


    @Override
    public void onStart()
    {

    }

    public final int findBoosterIndex(String boosterKey) {
        // Null and unknown keys both give -1, the "no booster" value used across the view.
        if (boosterKey == null) return -1;
        for (int i=0; i< BoosterManager.boosters.size();i++){
           String key= BoosterManager.boosters.get(i).getId();
            if (key.equals(boosterKey)){
                return i;
            }
        }

        return -1;
    }
    /**
     * Unlike findBoosterIndex this returns 0 when nothing matches, so a skin is always selected
     * when the list is not empty.
     */
    public final int findSkinIndex(String skinKey) {
        for (int i=0;i<skins.size();i++){
            String key= skins.get(i).getKey();
            if (key.equals(skinKey)){
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onEvent(int eventId, String message)
    {

    }

    @Override
    public void onCommand(int id, int value, String[] msg)
    {

    }

    @Override
    public void onPendingItemPurchased(String s)
    {

    }

    @Override
    public void deallocate()
    {

    }

    /**
     * Bones are looked up by name: plane1..planeN and booster1..boosterN, one per loaded skin and
     * booster; Spine's findBone returns null for a missing name.
     */
    public final void initBones()
    {
        planeSelectBone = skeleton.skeleton.findBone("planeSelect");
        boosterSelectBone = skeleton.skeleton.findBone("boosterSelect");
        selectedPFName = skeleton.skeleton.findBone("playerPlaneName");
        skeleton.skeleton.findBone("booster");
        scoreBone = skeleton.skeleton.findBone("scoreBone");
        boosterBone = skeleton.skeleton.findBone("booster");

        this.planeBones = new Bone[planeCount];
        this.boosterBones = new Bone[boosterCount];

        for (int i = 0; i < planeCount; i++)
        {
            this.planeBones[i] = skeleton.skeleton.findBone("plane" + (i + 1));
        }

        for (int i = 0; i < boosterCount; i++)
        {
            this.boosterBones[i] = skeleton.skeleton.findBone("booster" + (i + 1));
        }

    }

    /**
     * The bought key is checked against both skins and boosters, so every block whose key matches
     * is unlocked.
     */
    public void onItemBought(String key) {
        for (int i = 0; i < planeBlocks.length; i++)
        {
            if(key.equals(planeBlocks[i].skin.getKey())){
                planeBlocks[i].skin.unlock(true, true, true);
            }
        }

        for (int j = 0; j < boosterBlocks.length; j++)
        {
            if(key.equals(boosterBlocks[j].booster.getId())){
                boosterBlocks[j].booster.unlock(true, true);
            }
        }

    }

    @Override
    public void onKeyDown(int keyCode, int keyChar)
    {

    }

    @Override
    public void onKeyUp(int keyCode, int keyChar)
    {

    }

    @Override
    public void onKeyPress(int keyCode, int keyChar)
    {

    }

    /**
     * Moves the active strip by shifting its parent select bone by scrollVelocity, then decays the
     * velocity toward zero each call.
     */
    public final void scrollPlanes()
    {
        Bone start, end;

        if (vertical)
        {
            start = planeBones[0];
            end = planeBones[planeBones.length - 1];
        } else
        {
            start = boosterBones[0];
            end = boosterBones[boosterBones.length - 1];
        }

        // stop scrolling once the first or last bone reaches its screen limit
        if (scrollVelocity < 0)
        {
            // Negative velocity stops once the last bone's getWorldX() is below 80% of
            // GameManager.frameRate. Positive velocity stops once the first bone's getWorldX() exceeds
            // 15%. An early return skips the decay, so scrollVelocity keeps its value until a tap
            // or new drag changes it.
            if (end.getWorldX() < GameManager.frameRate * 0.8f)
            {
                return;
            }
        } else if (scrollVelocity > 0)
        {
            if (start.getWorldX() > GameManager.frameRate * 0.15f)
            {
                return;
            }
        }

        if (vertical)
        {
            planeSelectBone.setX(planeSelectBone.getX() + scrollVelocity);
        } else
        {
            boosterSelectBone.setX(boosterSelectBone.getX() + scrollVelocity);
        }

        // Each call keeps 90% of the velocity after moving, assuming lerp's usual a+(b-a)*t form:
        // 20 becomes 18, then 16.2.
        scrollVelocity = Utility.lerp(scrollVelocity, 0, 0.1f);
    }

    /**
     * Block i pairs bone i with skin or booster i, so it relies on initBones having filled arrays
     * of the same counts.
     */
    public final void createBlocks()
    {
        planeBlocks = new SkinSelectPlaneBlock[planeCount];
        for (int i = 0; i < planeBlocks.length; i++)
        {
            planeBlocks[i] = new SkinSelectPlaneBlock(i, planeBones[i], skins.get(i));
        }

        //booster grid
        boosterBlocks = new SkinSelectBoosterBlock[boosterCount];
        for (int j = 0; j < boosterBlocks.length; j++)
        {
            boosterBlocks[j] = new SkinSelectBoosterBlock(j, boosterBones[j], BoosterManager.boosters.get(j));
        }
    }

    @Override
    public void onVideoUnavailable()
    {

    }


    @Override
    public void animationComplete(int track)
    {
        // Only the play animation's completion leaves the view; other tracks are ignored.
        if (track == ANIMATION_PLAY)
        {
            Game.enterView(500);
        }
    }

}
