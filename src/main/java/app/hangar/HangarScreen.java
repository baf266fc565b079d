/*
 * Runs the hangar screen, where the player picks a plane skin and a booster from two horizontally
 * scrolled rows laid out on a Spine skeleton. The constructor reads skins from cached or bundled
 * JSON and boosters from BoosterConfig. It sizes the static slot counts from those lists, looks up
 * one bone per slot, then builds one view per bone, so loadBones must run before createButtons.
 * Pointer events set the drag state and scrollVelocity, which update passes to scrollPlanes each
 * frame before the skeleton and hit areas refresh. A short tap on a slot box selects it, and the
 * play box starts an animation whose completion switches screens.
 */
package app.hangar;

import storage.Clock;

import popup.PopupListener;

import app.mapentity.ButtonListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineAnimator;
import util.BoosterList;
import util.SkeletonListener;
import util.StringIds;
import engine.HitArea;
import services.PlatformInfo;

public class HangarScreen extends GameCanvas implements SkeletonListener, ButtonListener, PopupListener {

    /**
     * Compared against in animationStateCompleteOfSkeleton, where only a finished ANIM_PLAY leaves
     * the screen.
     */
    public static final int ANIM_IDLE = StringIds.getId("idle");

    public static final int ANIM_PLAY = StringIds.getId("play");

    /**
     * Defaults only: the constructor overwrites both with the sizes of the loaded skin and booster
     * lists, and because they are static those values carry over to any later instance.
     */
    public static int maxPlanes = 8;

    public static int maxBoosters = 5;


    public SpineAnimator animator;
    public HitArea hitTester;
    public int selectedPlane;

    /**
     * -1 means no booster is chosen; update then clears the booster attachment and paintGUI prints
     * the BOOSTERS heading.
     */
    public int selectedBooster = -1;

    public Bone planeBones[];
    public Bone boosterBones[];

    public Bone planeSelectBone;
    public Bone boosterSelectBone;
    public Bone playerPlaneNameBone;
    public Bone boosterBone;
    public Bone scoreBone;
    public Bone boosterLabelBone;

    //ui objects
    public SkinView planeButtons[];
    public BoosterView boosterButtons[];

    //variables used for swipe and touch
    public int dragStartX;
    /**
     * Sum of absolute step velocities, used by pointerReleased to tell a scroll from a tap.
     */
    public int dragDistance;
    /**
     * Picks which row scrollPlanes moves; set by the last press that lands on a plane or booster
     * box.
     */
    public boolean isPlaneTab;
    /**
     * -999 marks that no pointer owns the drag; only the first pointer to press a slot box claims
     * it.
     */
    public int dragPointer = -999;
    public boolean isDragging = false;
    public Timer idleTimer = new Timer(2.0f);

    /**
     * Added each frame to the active row's select bone; it decays in scrollPlanes and is set to
     * zero after a tap is handled.
     */
    public float scrollVelocity = 0;
    public final BoosterList skins;
    public Bone playerPlaneBone;

    public HangarScreen() {
        screenId = 531;
        GameAssets.loadSkinSelectAnims();
        animator = new SpineAnimator(this, GameAssets.shipSelectAnim);
        animator.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.5f);
        animator.play(ANIM_IDLE, true);
        animator.update();
        hitTester = new HitArea(animator.skeleton);
        PlatformInfo.initialize();

        playerPlaneBone = animator.skeleton.findBone("playerPlane");
        skins = new BoosterList();
        // A cached parse in GameDataCache.skinJson is used before the config file is read. Each
        // child's JSON name is the skin id and image file name. Its name and cost are strings, and
        // a cost that is not an integer makes Integer.parseInt throw.
        JsonValue skinsJson = GameDataCache.skinJson!=null? GameDataCache.skinJson:new JsonReader().parse(Gdx.e.a("Configs/playerSkins.json"));
        for (int i = 0; i < skinsJson.size; i++) {
            JsonValue temp = skinsJson.s(i);
            String skinName = temp.getString("name");
            int cost = Integer.parseInt(temp.getString("cost"));
            String skinID = temp.name;
            String skinPath = "Images/GUI/playerSkins/" + skinID;
            SkinItem skin = new SkinItem(skinID, skinName, cost, skinPath, playerPlaneBone);
            skins.add(skin);
        }
        BoosterConfig.loadBoosters();

        // The slot counts must equal the list sizes before loadBones and createButtons run,
        // because both size their arrays from these counts and index the lists up to them.
        maxPlanes = skins.size();
        maxBoosters = BoosterConfig.boosterList.size();

        loadBones();
        createButtons();

        // Saved state is loaded before the selected ids are read from it. An unknown skin id falls
        // back to index 0, and an unknown or null booster id falls back to -1.
        Clock.load();
        SoundManager.loadSound(222, "audio/player/powerUp/powerUp.ogg");
        SoundManager.loadSound(153, "audio/gui/itemBought.ogg");

        selectedPlane = findSkinIndex(Clock.getSelectedSkinId());
        selectedBooster = findBoosterIndex(Clock.getSelectedBoosterId());
    }

    /**
     * Called when the screen is paused.
     */
    @Override
    public void pause() {
    }

    /**
     * called when the screen is resumed from a paused state.
     */
    @Override
    public void resume() {
    }

    /**
     * called when back button is pressed.
     */
    @Override
    public void onBackKey() {
        GameBootstrap.notifyScreenChanged(505);
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {
    }

    @Override
    public void keyPressed(int i, int i1) {
    }

    /**
     * called when an animation of the background skeleton is finished
     *
     * @param animID id of the animation that just finished
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animID) {
        // Play starts ANIM_PLAY without looping, so the screen change waits for that animation to
        // finish rather than happening on the press.
        if (animID == ANIM_PLAY) {
            GameBootstrap.notifyScreenChanged(500);
        }
    }

    /**
     * update loop for the hangar screen.
     */
    @Override
    public void update() {
        // scrollPlanes moves a select bone before animator.update, so this frame's skeleton update
        // picks up the new offset.
        scrollPlanes();
        animator.update();
        hitTester.update();
        ((SkinItem) skins.get(selectedPlane)).updateBone();
        for (int i = 0; i < planeButtons.length; i++) {
            planeButtons[i].update();
        }
        for (int i = 0; i < boosterButtons.length; i++) {
            boosterButtons[i].update();
        }
        if (selectedBooster != -1) {
            // The attachment name is the selected booster's id under booster/, so each booster
            // needs a matching attachment in the skeleton.
            animator.skeleton.setAttachment("booster", "booster/" + ((BoosterItem) BoosterConfig.boosterList.get(selectedBooster)).getId());
        } else {
            animator.skeleton.setAttachment("booster", null);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        // Draw order sets the layering: the background skeleton first, then the selected plane and
        // the text, with the slot buttons on top.
        SpineAnimator.draw(spriteBatch, animator.skeleton);

        ((SkinItem) skins.get(selectedPlane)).render(spriteBatch);
        GameBootstrap.font2.draw(spriteBatch, ((SkinItem) skins.get(selectedPlane)).getSkinName(), playerPlaneNameBone.p(), playerPlaneNameBone.q(), playerPlaneNameBone.j());
        GameBootstrap.font2.draw(spriteBatch, "" + GameSession.getScore(), scoreBone.p(), scoreBone.q(), scoreBone.j());

        for (int i = 0; i < planeButtons.length; i++) {
            planeButtons[i].render(spriteBatch);
        }
        for (int i = 0; i < boosterButtons.length; i++) {
            boosterButtons[i].render(spriteBatch);
        }

        if (selectedBooster != -1) {
            // Shows the selected booster's name in upper case, or a fixed heading when none is
            // chosen.
            GameBootstrap.font2.draw(spriteBatch, ((BoosterItem) BoosterConfig.boosterList.get(selectedBooster)).getName().toUpperCase(), boosterLabelBone.p(), boosterLabelBone.q(), boosterLabelBone.j());
        } else {
            GameBootstrap.font2.draw(spriteBatch, "BOOSTERS", boosterLabelBone.p(), boosterLabelBone.q(), boosterLabelBone.j());
        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void onPlatformResult(int requestCode, int resultCode, String[] data) {

    }

    @Override
    public void onPlatformMessage(int msg, String data) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        isDragging = true;
        // Purchase and buy boxes take the press first and return early, so a press there neither
        // starts a drag nor reaches the play or back boxes.
        for (int i = 0; i < planeButtons.length; i++) {
            if (planeButtons[i].isPurchaseBox(x, y)) {
                return;
            }
        }
        for (int i = 0; i < boosterButtons.length; i++) {
            if (boosterButtons[i].isBuyTouch(x, y)) {
                return;
            }
        }

        String name = hitTester.getBoxNameAt(x, y);
        // Any box whose name contains plane or booster selects the row to scroll. A drag starts
        // only if no other pointer owns one, and starting it resets the distance counter.
        if (name.contains("plane")) {
            isPlaneTab = true;
            if (dragPointer == -999) {
                dragPointer = id;
                dragStartX = x;
                dragDistance = 0;
            }
        } else if (name.contains("booster")) {
            isPlaneTab = false;
            if (dragPointer == -999) {
                dragPointer = id;
                dragStartX = x;
                dragDistance = 0;
            }
        }
        // Checked separately from the row boxes; play only starts the animation, and the screen
        // changes when it completes.
        if (name.contains("play_box")) {
            animator.play(ANIM_PLAY, false);
        } else if (name.contains("back_box")) {
            GameBootstrap.notifyScreenChanged(505);
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        if (!isDragging)
            return;
        // When the owning pointer is released after more than 10 accumulated pixels, the scroll
        // ends without selecting anything, so a swipe does not pick the slot it ends on.
        if (dragPointer == id) {
            dragPointer = -999;
            // a long drag is a scroll, not a tap
            if (dragDistance > 10) {
                return;
            }
        }

        // Button views get the release first, and the first one that reports handling it stops all
        // later processing, including slot selection.
        for (int i = 0; i < planeButtons.length; i++) {
            if (planeButtons[i].onTouch(x, y)) {
                return;
            }
        }
        for (int i = 0; i < boosterButtons.length; i++) {
            if (boosterButtons[i].onTouch(x, y)) {
                return;
            }
        }
        String name = hitTester.getBoxNameAt(x, y);
        int temp;
        if (name.contains("plane")) {
            resetButtons();
            // Box names follow plane<n>_box with n counted from 1: plane3_box becomes plane3, then
            // 3, then index 2. Indices at or beyond maxPlanes are ignored.
            temp = Integer.parseInt(name.replace("_box", "").replace("plane", "")) - 1;
            if (temp < maxPlanes) {
                selectedPlane = temp;
                planeButtons[temp].onClick();
            }
        } else if (name.contains("booster")) {
            resetButtons();
            // Same parsing for booster<n>_box: booster2_box gives index 1.
            temp = Integer.parseInt(name.replace("_box", "").replace("booster", "")) - 1;
            if (temp < maxBoosters) {
                selectedBooster = temp;
                boosterButtons[temp].onClick();
            }
        }
        // Velocity is set to zero after a tap-style release so the row stops moving.
        scrollVelocity = 0;
        if (dragPointer == id) {
            dragPointer = -999;
        }
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        // Only the pointer that claimed the drag scrolls the row.
        if (dragPointer != id)
            return;
        // The step since the last event is blended into scrollVelocity with factor 0.5, and
        // dragStartX moves to x so the next step is measured from here.
        scrollVelocity = MathUtil.lerp(scrollVelocity, x - dragStartX, 0.5f);
        dragStartX = x;
        // Steps above 20 to the right are not added to dragDistance; other steps add their
        // absolute value.
        if (scrollVelocity > 20) {
            return;
        }
        dragDistance += (int) Math.abs(scrollVelocity);
    }

    /**
     * Returns every plane and booster view to its idle animation; pointerReleased calls it before
     * the newly selected view's onClick.
     */
    public void resetButtons() {
        for (int i = 0; i < planeButtons.length; i++) {
            planeButtons[i].playInIdle();
        }
        for (int i = 0; i < boosterButtons.length; i++) {
            boosterButtons[i].playInIdle();
        }
    }

    /**
     * finds Index of specific booster in booster List from the id given
     *
     * @param id id of the booster
     * @return index of booster in boosterList, or -1 if there is none
     */
    public final int findBoosterIndex(String id) {
        if (id == null) return -1;
        for (int i = 0; i < BoosterConfig.boosterList.size(); i++) {
            if (((BoosterItem) BoosterConfig.boosterList.get(i)).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * finds Index of specific skin from the id given
     *
     * @param id id of the skin
     * @return index of skin in skins list, or 0 if there is none
     */
    public final int findSkinIndex(String id) {
        // Linear search by skin id. An id that is not found falls back to the first skin rather
        // than -1, so selectedPlane indexes a valid entry whenever the list is non-empty.
        for (int i = 0; i < skins.size(); i++) {
            if (((SkinItem) skins.get(i)).getSkinId().equals(id)) {
                return i;
            }
        }
        return 0;
    }

    public final void loadBones() {
        planeSelectBone = animator.skeleton.findBone("planeSelect");
        boosterSelectBone = animator.skeleton.findBone("boosterSelect");
        playerPlaneNameBone = animator.skeleton.findBone("playerPlaneName");
        boosterBone = animator.skeleton.findBone("booster");
        scoreBone = animator.skeleton.findBone("scoreBone");
        boosterLabelBone = animator.skeleton.findBone("booster");

        // Slot bones are named plane1..planeN and booster1..boosterN, so slot i uses bone number
        // i+1, matching the box-name parsing in pointerReleased.
        planeBones = new Bone[maxPlanes];
        boosterBones = new Bone[maxBoosters];
        for (int i = 0; i < maxPlanes; i++) {
            planeBones[i] = animator.skeleton.findBone("plane" + (i + 1));
        }
        for (int i = 0; i < maxBoosters; i++) {
            boosterBones[i] = animator.skeleton.findBone("booster" + (i + 1));
        }
    }

    @Override
    public void onEvent(String id) {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public int getListenerType() {
        return 2;
    }

    @Override
    public void onButtonPressed(int pID, int btnID) {

    }

    @Override
    public void onButtonReleased(int pID, int btnID) {

    }

    @Override
    public void onActivate() {

    }

    @Override
    public void onDeactivate() {

    }

    /**
     * Unlocks every plane and booster view whose id equals the given one; id must not be null
     * because equals is called on it.
     */
    public void highlightButton(String id) {
        for (int i = 0; i < planeButtons.length; i++) {
            if (id.equals(planeButtons[i].skin.getSkinId())) {
                planeButtons[i].skin.unlock(true, true, true);
            }
        }
        for (int i = 0; i < boosterButtons.length; i++) {
            if (id.equals(boosterButtons[i].booster.getId())) {
                boosterButtons[i].booster.unlock(true, true);
            }
        }
    }

    public final void scrollPlanes() {
        // return if reaches end.
        Bone minx = isPlaneTab ? planeBones[0] : boosterBones[0];
        Bone maxx = isPlaneTab ? planeBones[planeBones.length - 1] : boosterBones[boosterBones.length - 1];
        if (scrollVelocity < 0 && maxx.p() < GameManager.screenWidth * 0.8f)
            return;
        if (scrollVelocity > 0 && minx.p() > GameManager.screenWidth * 0.15f)
            return;

        if (isPlaneTab) {
            planeSelectBone.B(planeSelectBone.r() + scrollVelocity);
        } else {
            boosterSelectBone.B(boosterSelectBone.r() + scrollVelocity);
        }

        // Decays the velocity toward zero with factor 0.1 each frame so the row coasts to a stop
        // after a swipe.
        scrollVelocity = MathUtil.lerp(scrollVelocity, 0, 0.1f);
    }

    /**
     * Button i is tied to slot bone i and list item i, so loadBones must have filled both bone
     * arrays first.
     */
    public final void createButtons() {
        planeButtons = new SkinView[maxPlanes];
        for (int i = 0; i < planeButtons.length; i++) {
            planeButtons[i] = new SkinView(i, planeBones[i], (SkinItem) skins.get(i));
        }
        boosterButtons = new BoosterView[maxBoosters];
        for (int i = 0; i < boosterButtons.length; i++) {
            boosterButtons[i] = new BoosterView(i, boosterBones[i], (BoosterItem) BoosterConfig.boosterList.get(i));
        }
    }

}
