/*
 * Menu button that is drawn and hit-tested through a spine animation instead of a bitmap. The
 * constructor builds the animation, then parses the data string into currentState, count and
 * price. handleEvent loops the pressed animation and runs actions. A later release, once it passes
 * the hidden, disabled and lock checks and the optional weapon-power prompt, runs onClickActions
 * and plays the click animation, but only while the pressed animation is current. Scaling and
 * selection act on the animation through savedScale2.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIButtonAnimated extends GUIButtonAbstract {
    public DecorationAnimation animation;
    /**
     * The field names and the constants they take differ: animIdle holds entryAnim, animPressed
     * holds idleAnim, animDisabled holds exitAnim.
     */
    public int animIdle = Constants.GUI_PALLETTE_ANIM.entryAnim;
    public int animPressed = Constants.GUI_PALLETTE_ANIM.idleAnim;
    public int animClick = Constants.GUI_PALLETTE_ANIM.clickedAnim;
    public int animDisabled = Constants.GUI_PALLETTE_ANIM.exitAnim;
    public ButtonAction[] actions;
    public ButtonAction[] onClickActions;
    public String askMessage;
    public String askTitle;

    public boolean disposed4 = false;

    public GUIButtonAnimated(SkeletonResources resources, EntityMapInfo llm, int buttonType, int entityID) {
        super(llm, buttonType, entityID);
        initAnimation(resources, llm);
        parseData();
    }

    @Override
    public void release2() {
        // A guard of its own, so the parent's disposed flag still lets super.release2 run.
        if (disposed4) return;

        disposed4 = true;

        if (animation != null) {
            animation.release2();
        }
        animation = null;
        actions = null;
        onClickActions = null;

        super.release2();
        disposed4 = false;
    }

    @Override
    public void onSetup() {

    }

    @Override
    public void drawButton(PolygonSpriteBatch g, Point point) {
        super.drawButton(g, point);
        // The animation is drawn over any base bitmap; its collision outline is debug-drawn
        // whenever it exists.
        animation.drawBody(g, point);
        if (animation.collision != null) {
            animation.collision.debugDraw(g, point);
        }
    }

    @Override
    public boolean isInsideRect(Rect boundingBox) {
        // Always reports true, so this button is never culled.
        return true;
    }

    @Override
    public boolean isVisibleIn(Rect screen) {
        return true;
    }

    @Override
    public boolean hitTest(float x, float y) {
        CollisionSpine collision = animation.collision;
        String s = collision.getHitSlotName(x, y);

        // Only a hit on the slot named boundingBox (case ignored) counts.
        if (s.equalsIgnoreCase("boundingBox")) {
            return true;
        }
        return false;
    }

    @Override
    public void onPress(int pointerID, int x, int y) {
    }

    @Override
    public void onHoldTick(int pointerID, int x, int y) {
    }

    @Override
    public void onRelease(int pointerID, int x, int y) {
        // The gates run in order: hidden or disabled ignores the release, and a lock shows the
        // optional reason and plays sound 152.
        if (isHidden || disabled) {
            return;
        }
        if (locked) {
            if (reasonForLock != null) {
                PlatformService.showOkDialog(titleForLock, reasonForLock);
            }
            SoundManager.playSound(152, false);
            return;
        }
        // Mode 1002 skips the prompt. Only a prompt mentioning weapon power is checked, and only
        // while the weapon power is low.
        if (LevelInfo.currentGameMode.modeId != 1002 && askMessage != null) {
            if (askMessage.contains("Your weapon power")) {
                if (Level.isWeaponPowerLow()) {
                    // Mode 1008 offers only UPGRADE with a fixed message; other modes offer
                    // UPGRADE and START with the configured message.
                    if (LevelInfo.currentGameMode.modeId == 1008)
                        PlatformService.showDialogBoxWithChecks(2010, askTitle, "If your weapon power is too low this mission might get too difficult to clear.", new String[]{"UPGRADE",}, new String[]{name}, new boolean[]{true});
                    else
                        PlatformService.showDialogBoxWithChecks(2010, askTitle, askMessage, new String[]{"UPGRADE", "START"}, new String[]{name}, new boolean[]{true, false});
                    // Takes the new dialog as the first sub-view of the current canvas and turns
                    // off its close button, so the player must pick an option.
                    DialogBoxView d = (DialogBoxView) GameManager.currentCanvas.getSubViews().get(0);
                    d.closeButton.interactive = false;
                    return;
                }
            }
        }

        // A click only acts while the pressed animation set by handleEvent is current.
        if (animation.animation.animationId == animPressed) {
            SoundManager.playSound(157, false);
            runActions(onClickActions);
            playAnim(animClick, 1);
        }
    }

    @Override
    public void handleEvent(int eventId) {
        // A loop count of -1 is passed so the pressed animation keeps playing.
        playAnim(animPressed, -1);
        runActions(actions);
    }

    @Override
    public void syncPosition() {
        animation.position = position;
    }

    @Override
    public void readEntitiesToDraw() {
        super.readEntitiesToDraw();
        // steamActions, when present, replace the actions list.
        if (properties.containsKey("steamActions")) {
            actions = parseActions(properties.get("steamActions"));
        } else {
            actions = parseActions(properties.get("actions"));
        }
        onClickActions = parseActions(properties.get("onClickActions"));
    }

    public final void initAnimation(SkeletonResources resource, EntityMapInfo llm) {
        llm.name.contains("saviour.png");
        // Writes animToSet into the shared attributes before the animation is built, using the
        // stored string for the animPressed id.
        llm.attributes.put("animToSet", (PlatformService.getStoredString(animPressed)));
        llm.name = llm.name;
        animation = new DecorationAnimation(resource, llm);
        // Registers this button as a listener on the skeleton.
        animation.animation.spineSkeleton.addListener(this);
        if (llm.attributes.containsKey("askUser")) {
            // askUser is "title|message"; it needs at least two parts or the second index fails.
            askTitle = Utility.splitString(llm.attributes.get("askUser"), "\\|")[0];
            askMessage = Utility.splitString(llm.attributes.get("askUser"), "\\|")[1];
        }
    }

    /**
     * Runs the click actions and animation directly, bypassing every gate in onRelease.
     */
    public void triggerClick() {
        runActions(onClickActions);
        playAnim(animClick, 1);
    }

    /**
     * data reads as "state|count|price", and "current" takes the value from GUIData; e.g.
     * "shop|3|gold" gives state "shop", count 3 and price from currencyTypeOf("gold").
     */
    public void parseData() {
        if (data == null) {
            return;
        }
        String[] split = Utility.splitString(data, "\\|");
        if (split[0].contains("current")) {
            currentState = GUIData.getCurrentData();
        } else {
            currentState = split[0];
        }

        if (split.length > 1) {
            if (split[1].contains("current")) {
                count = GUIData.getCurrentCount();
            } else {
                count = Integer.parseInt(split[1]);
            }
        }
        if (split.length > 2) {
            if (!split[2].contains("current")) {
                price = PlayerWallet.currencyTypeOf(split[2]);
            }
        }
    }

    public void playAnim(int animID, int loopCount) {
        animation.animation.setAnimation(animID, false, loopCount);
    }


    @Override
    public float getWidth() {
        // These two buttons report 60% of the width, e.g. 200 gives 120; a zero animation width
        // falls back to the collision width.
        if (name.equals("levelSelectGUI_mercenary.png") || name.equals("levelSelectGUI_saviour.png")) {
            float cosString = animation.animation.getWidth();
            if (cosString == 0) cosString = animation.collision.getWidth() * 0.6f;
            else {
                cosString = cosString * 0.6f;
            }
            return cosString;
        } else {
            float cosString = animation.animation.getWidth();
            if (cosString == 0) cosString = animation.collision.getWidth();
            return cosString;
        }
    }

    @Override
    public float getHeight() {
        float cosString = animation.animation.getHeight();
        if (cosString == 0) cosString = animation.collision.getHeight();
        return cosString;
    }


    @Override
    public void setScale(float scale) {
        // The scale argument is applied on top of savedScale2, which setSelected(true) records.
        animation.setScaleAll(scale * savedScale2);
    }


    public float savedScale2;

    @Override
    public void setSelected(boolean lock) {
        if (lock) {
            savedScale2 = animation.getScaleX();
        } else {
            animation.setScaleAll(savedScale2);
        }
    }

    @Override
    public float getScreenX() {
        // These two buttons are shifted 40 to the right on screen.
        return name.equals("levelSelectGUI_mercenary.png") || name.equals("levelSelectGUI_saviour.png") ? super.getScreenX() + 40 : super.getScreenX();
    }

    @Override
    public float getDefaultHealth() {
        // 30% of the collision height.
        return animation.collision.getHeight() * 0.3f;
    }

    @Override
    public float getDefaultHeight() {
        // 30% of the collision width.
        return animation.collision.getWidth() * 0.3f;
    }
}
