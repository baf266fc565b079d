/*
 * A map marker for side-mission game modes. The constructor reads the area and game mode ids from
 * the map properties, picks a random survival map skin for modes 1006 and 1007, and plays the
 * skull, clock or shield animation for modes 1005, 1007 and 1006. Construction always ends with
 * the entity hidden, so containsPoint, paint and update treat it as absent until hide is cleared.
 * Tapping it selects its mode. With enough energy it runs the cinematics and button locks that
 * lead into play; without energy it shows the out-of-energy alert. Once all objects exist, its
 * decor and skeleton children lose their hideCondition while no level is loaded.
 */
package app.mapentity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.SceneManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineAnimator;
import core.StringIds;
import energy.Clock;
import mapobjects.MapEntity;

public class SkinMapEntity extends MapEntity {

    /**
     * Animation ids resolved once when the class loads, one for each mode icon animation.
     */
    public static final int shieldItem = StringIds.getId("Shield");
    public static final int skullItem = StringIds.getId("Skull");
    public static final int clockItem = StringIds.getId("clock");

    /**
     * The mode found from the gameMode property. Its modeId drives the skin and animation choice,
     * and onPurchaseTap selects the mode by its name.
     */
    public modes.GameMode gameModeInfo;



    public SpineAnimator spineHost;

    /**
     * Set only for modes 1006 and 1007. skinBasePath is the folder, and skinMapPath ends in
     * _basic.map or _cyborg.map.
     */
    public String skinMapPath, skinBasePath;

    public boolean destroyed = false;

    public SkinMapEntity(EntityMapInfo entityMapInfo) {
        super(2409, entityMapInfo);

        // Loaded before sideMissionAnim is handed to the SpineAnimator below.
        GameAssets.loadSideMissionAnim();

        // Bounds are offsets from the entity position. Bounds {-50,-80,50,20} at position
        // (300,400) give left 250, top 320, right 350 and bottom 420.
        left = entityMapInfo.bounds[0] + entityMapInfo.position[0];
        top = entityMapInfo.bounds[1] + entityMapInfo.position[1];
        right = entityMapInfo.bounds[2] + entityMapInfo.position[0];
        bottom = entityMapInfo.bounds[3] + entityMapInfo.position[1];

        this.entityMapInfo = entityMapInfo;
        drawOrder = entityMapInfo.position[2];

        // Integer.parseInt throws NumberFormatException when the area or gameMode property is
        // missing or not a number, which aborts construction.
        String areaString = (String)entityMapInfo.properties.get("area");
        this.area = AreaManager.getArea(Integer.parseInt(areaString));

        String gameModeString = (String)entityMapInfo.properties.get("gameMode");

        gameModeInfo = LevelManager.findModeById(Integer.parseInt(gameModeString));

        // Only modes 1006 and 1007 get a map skin, and the switch handles the values 1 through 5
        // from randomInt.
        if(gameModeInfo.modeId == 1006 || gameModeInfo.modeId == 1007) {
            switch (StringIds.randomInt(1, 6)) {
                case 1 :
                    skinBasePath = "maps/survival/1-1_skin";
                    skinMapPath = "maps/survival/1-1_skin/1-1_skin";
                    break;

                case 2 :
                    skinBasePath = "maps/survival/3-1_skin";
                    skinMapPath = "maps/survival/3-1_skin/3-1_skin";
                    break;
                case 3:
                    skinBasePath = "maps/survival/4-1_skin";
                    skinMapPath = "maps/survival/4-1_skin/4-1_skin";
                    break;
                case 4:
                    skinBasePath = "maps/survival/4-2_skin";
                    skinMapPath = "maps/survival/4-2_skin/4-2_skin";
                    break;
                case 5:
                    skinBasePath = "maps/survival/5-1_skin";
                    skinMapPath = "maps/survival/5-1_skin/5-1_skin";
                    break;

            }
            // Areas of tier 3 or lower use the basic variant and higher tiers the cyborg one. For
            // example, tier 4 with case 2 gives maps/survival/3-1_skin/3-1_skin_cyborg.map.
            if(area.tier <= 3){
                skinMapPath += "_basic.map";
            }else{
                skinMapPath += "_cyborg.map";
            }

        }

        spineHost = new SpineAnimator(this, GameAssets.sideMissionAnim);

        // Mode 1005 gets an animation and icon but no map skin. Any mode other than these three
        // has no animation or icon set here.
        if (gameModeInfo.modeId == 1005) {
            spineHost.setAnimation(skullItem, -1);
            setModeIcon(iconSkull);
        } else if (gameModeInfo.modeId == 1007) {
            spineHost.setAnimation(clockItem, -1);
            setModeIcon(iconClock);
        } else if (gameModeInfo.modeId == 1006) {
            spineHost.setAnimation(shieldItem, -1);
            setModeIcon(iconShield);
        }

        // Hidden when the area is not available at the player's level or is already completed.
        if (!area.isAvailable(MapState.playerLevel) || area.isCompleted()) {
            hide = true;
        }

        // Also hidden while the level with the id from getLevelStarCount(1, 4) is locked.
        if (!LevelManager.findLevelById(LevelManager.getLevelStarCount(1, 4)).isUnlocked()) {
            hide = true;
        }
        // The skeleton is offset from the map y by half the bounds height: with top 320 and bottom
        // 420, 50 is added.
        spineHost.skeleton.w(entityMapInfo.position[0], entityMapInfo.position[1] + Math.abs(top - bottom) / 2);
        position.x = entityMapInfo.position[0];
        position.y = entityMapInfo.position[1];
        position.z=entityMapInfo.position[2];

        spineHost.updateFrame();
        spineHost.updateFrame();
        spineHost.updateFrame();

        // the entity always starts hidden, whatever the checks above decided
        hide = true;
    }

    @Override
    public float boundingBoxWidth() {
        // Measures the spread of the odd-indexed entries in the boundingbox attachment's vertex
        // array. For example, {0,10,5,-4,8,30} gives 30 - (-4) = 34, truncated to an int. Returns
        // 0 when either lookup of boundingbox is null.
        float minX = 0;
        float maxX = 0;
        if (spineHost.skeleton.c("boundingbox") != null && spineHost.skeleton.e("boundingbox", "boundingbox") != null) {
            float[] boundingBoxVertices = ((BoundingBoxAttachment) spineHost.skeleton.e("boundingbox", "boundingbox")).h();


            maxX = boundingBoxVertices[1];
            minX = boundingBoxVertices[1];

            // i walks even indices from 2 and reads i + 1, so entries 3, 5 and so on are compared.
            // The bound i < length - 1 keeps i + 1 inside the array.
            for (int i = 2; i < boundingBoxVertices.length - 1; i += 2) {
                if (boundingBoxVertices[i + 1] > maxX) {
                    maxX = boundingBoxVertices[i + 1];
                }
                if (boundingBoxVertices[i + 1] < minX) {
                    minX = boundingBoxVertices[i + 1];
                }
            }
            minX = (int) (maxX - minX);
        }
        return minX;
    }

    @Override
    public float boundingBoxHeight() {
        // Uses the same scan over the even-indexed entries, starting at index 0. For example,
        // {0,10,5,-4,8,30} gives 8 - 0 = 8. Returns 0 when the attachment is absent.
        float minY = 0;
        float maxY = 0;
        if (spineHost.skeleton.c("boundingbox") != null && spineHost.skeleton.e("boundingbox", "boundingbox") != null) {
            float[] boundingBoxVertices = ((BoundingBoxAttachment) spineHost.skeleton.e("boundingbox", "boundingbox")).h();

            maxY = boundingBoxVertices[0];
            minY = boundingBoxVertices[0];

            for (int i = 2; i < boundingBoxVertices.length - 1; i += 2) {
                if (boundingBoxVertices[i] > maxY) {
                    maxY = boundingBoxVertices[i];
                }
                if (boundingBoxVertices[i] < minY) {
                    minY = boundingBoxVertices[i];
                }
            }
            minY = (int) (maxY - minY);
        }
        return minY;
    }

    @Override
    public void scaleSkeleton(float scale) {
        // The scale is relative to baseScale, which setFrozen captures, so scaleSkeleton(1)
        // restores the captured value.
        spineHost.skeleton.l().w(scale * baseScale);
    }

    @Override
    public void setFrozen(boolean frozen) {
        if (frozen) {
            // Freezing stores the value read through l().j() in baseScale. Unfreezing writes it
            // back through l().w, which undoes any scaleSkeleton calls made in between.
            baseScale = spineHost.skeleton.l().j();
        } else {
            spineHost.skeleton.l().w(baseScale);
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        if (hide) {
            return false;
        }
        float minBoundX = left;
        float maxBoundX = right;
        float minBoundY = top;
        // The hit rectangle reaches 100 units past bottom, and its edges are excluded. With top
        // 320 and bottom 420, a y of 500 hits and a y of 520 misses.
        float maxBoundY = bottom + 100;
        return x > minBoundX && x < maxBoundX && y > minBoundY && y < maxBoundY;
    }

    @Override
    public void onPurchaseTap(int px, int x, int y) {
        // Selects this entity and its mode before the energy check, so both branches see them
        // selected.
        AreaManager.selectedEntity = this;
        MapState.refresh();

        LevelManager.selectModeByName(gameModeInfo.name);
        if (Clock.hasEnergy(MapState.energyCost)) {
            SoundManager.play(157, false);

            // The cinematic and unhide actions are looked up by node name and executed against the
            // current scene.
            actions.CinematicAction lockEnv = actions.CinematicAction.create("playCinematic", "s_Cinematic_Node.050", null);

            actions.CinematicAction revealweapnBtn = actions.CinematicAction.create("playCinematic", "s_Cinematic_Node.008", null);

            actions.CinematicAction[] revealWeapns = MathUtil.parseActions("unhide>s_GUNS.048,unhide>s_GUNS.043", null);

            lockEnv.execute(SceneManager.getCurrentScene(), null);

            revealweapnBtn.execute(SceneManager.getCurrentScene(), null);

            AreaManager.selectedEntity = this;

            MapState.refresh();

            for (int i = 0; i < revealWeapns.length; i++) {
                revealWeapns[i].execute(SceneManager.getCurrentScene(), null);
            }
            // Buttons are fetched by scene object name and cast to GuiButton. A missing name
            // yields null and a NullPointerException when disable is called.
            gui.GuiElement okbtn = (gui.GuiButton) SceneManager.objectsByName.get("s_GUI_Button.002");

            gui.GuiElement rightarrowbtn = (gui.GuiButton) SceneManager.objectsByName.get("s_GUI_Button.016");

            gui.GuiElement arrowLbtn = (gui.GuiButton) SceneManager.objectsByName.get("s_GUI_Button.003");

            gui.GuiElement leftbtnsplyShelf = (gui.GuiButton) SceneManager.objectsByName.get("s_GUI_Button.004");

            gui.GuiElement livertuningbtnshelf = (gui.GuiButton) SceneManager.objectsByName.get("s_GUI_Button.014");

            gui.GuiElement plusBtnShop = (gui.GuiButton) SceneManager.objectsByName.get("s_GUI_Button.011");

            okbtn.disable();
            rightarrowbtn.disable();
            arrowLbtn.disable();
            leftbtnsplyShelf.disable();
            livertuningbtnshelf.disable();
            plusBtnShop.disable();

            ((gui.GuiToggle) SceneManager.objectsByName.get("s_GUI_Button.001")).enabled = false;
        } else {
            // Out of energy: shows the alert, flashes the energy panel on the first screen of the
            // current canvas, plays the upper bar cinematic and then plays sound 152.
            StringIds.showAlert("Out of Energy!", "When your stamina gets depleted you need to either buy an energy drink or wait until it recharges.", "Recharge");
            ((hud.HudScreen) GameManager.currentCanvas.getScreens().get(0)).energyPanel.flashing = true;

            cinematic.CinematicNode Upperbar = (cinematic.CinematicNode) SceneManager.objectsByName.get("upperPanel_Cinematic_Node.013");
            // Any exception from the upper bar cinematic, including one from a missing node, is
            // caught so that the sound still plays.
            try {
                Upperbar.play();
            } catch (Exception e) {
                if (GameBootstrap.debugLogging) {
                    e.printStackTrace();
                }
            }
            SoundManager.play(152, false);
        }

    }

    @Override
    public void update() {
        // Hides every child while this entity is hidden or in test mode. It never unhides them, so
        // children stay hidden after hide is cleared unless something else shows them.
        if ((hide || GameBootstrap.isTestMode) && childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                ((GameObject) childrenList.get(i)).hide = true;
            }
        }
        spineHost.updateFrame();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraOffset) {
        if (hide) {
            return;
        }
        SpineAnimator.drawWithOffset(polygonSpriteBatch, spineHost.skeleton, cameraOffset);
    }

    @Override
    public void animationEvent(int trackEntry, float event, String codename) {
    }

    @Override
    public void animationStateComplete(int trackEntry) {
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void _deallocateClass() {
        // The destroyed flag stops a nested call from disposing twice while teardown runs, and it
        // is reset once teardown ends.
        if(destroyed) return;
        destroyed = true;
        // The spine host is released before the MapEntity teardown runs.
        if(spineHost != null) spineHost.dispose();
        spineHost = null;

        gameModeInfo = null;

        super._deallocateClass();
        destroyed = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        try {
            if (childrenList == null) {
                return;
            }

            // children drop their hide condition
            for (int i = 0; i < childrenList.size(); i++) {
                // Runs only while no level is loaded. The hideCondition property is removed from
                // the child's map info and the child's hideCondition field is cleared, each step
                // in its own try, so a failure in the first step still lets the second run.
                if (childrenList.get(i) instanceof decor.DecorObject && !GameBootstrap.isLevelLoaded) {
                    try {
                        try {
                            ((GameObject) childrenList.get(i)).entityMapInfo.properties.remove("hideCondition");
                        } catch (Exception e) {
                            if (GameBootstrap.debugLogging) {
                                e.printStackTrace();
                            }
                        }
                        ((decor.DecorObject) childrenList.get(i)).hideCondition = null;
                    } catch (Exception e2) {
                        if (GameBootstrap.debugLogging) {
                            e2.printStackTrace();
                        }
                    }
                } else if (childrenList.get(i) instanceof skeletons.SkeletonObject && !GameBootstrap.isLevelLoaded) {
                    // The same two steps are applied to skeleton children.
                    try {
                        try {
                            ((GameObject) childrenList.get(i)).entityMapInfo.properties.remove("hideCondition");
                        } catch (Exception e4) {
                            if (GameBootstrap.debugLogging) {
                                e4.printStackTrace();
                            }
                        }
                        ((skeletons.SkeletonObject) childrenList.get(i)).hideCondition = null;
                    } catch (Exception e5) {
                        if (GameBootstrap.debugLogging) {
                            e5.printStackTrace();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            if (GameBootstrap.debugLogging) {
                e.printStackTrace();
            }
        }
    }
}
