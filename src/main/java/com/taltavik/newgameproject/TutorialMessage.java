/*
 * A game object that carries a tutorial hint read from its map attributes and shows it on the
 * overlay screen when its "activate" switch changes. At construction, readMessageInfo turns a
 * controller message and a keyboard message into rows of units, text pieces and key images for
 * actions written in square brackets, and lays each row out left to right from a shared origin. A
 * switch value of 1 sends both rows, this object's instance id and the forced actions to
 * ScreenTutorialMessage; any other value clears it. Optionally it also draws key images for listed
 * actions in the world at its own position, blinking controller icons against a blank image, and
 * follows a parent bone's position and scale.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.screens.ScreenTutorialMessage;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.InputKeyImages;
import com.taltavik.platform.inputmapping.XboxConstants;
import com.taltavik.platform.inputmapping.XboxMapping;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

public class TutorialMessage extends GameObject {
    /**
     * Controller row, built from controllerMessage with Xbox key images.
     */
    public ArrayList<ITutorialMessageUnit> units;
    /**
     * Keyboard row, built from message with keyboard key images.
     */
    public ArrayList<ITutorialMessageUnit> altUnits;
    public GameFont font;

    /**
     * One blinking controller icon per action in showActionsInWorld; null when that attribute is
     * absent.
     */
    public FrameAnimation[] frameAnimations;
    /**
     * Keyboard counterpart with a single frame per action; also null when showActionsInWorld is
     * absent.
     */
    public FrameAnimation[] bitmapAnimations;
    /**
     * Actions from actionToForce, handed to the overlay; null when that attribute is absent.
     */
    public AG2Action[] actions;

    /**
     * Second frame of every controller icon animation, so each icon alternates with this image.
     */
    public Bitmap blankBitmap;

    public boolean releasing=false;
    public TutorialMessage(EntityMapInfo mapInfo) {
        super(8999, mapInfo);

        blankBitmap = new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/blank.png");

        readMessageInfo(mapInfo);
    }

    public static GameFont getFont(TutorialMessage tutorialMessage) {
        return tutorialMessage.font;
    }

    @Override
    public void release2() {
        // Guards against re-entry: if super.release2 calls back into release2, the nested call
        // returns at once.
        if(releasing)return;
        releasing=true;
        super.release2();
        releasing=false;
    }

    public void showMessage() {
        ((ScreenTutorialMessage)ViewGameplay.overlayScreen).setMessage(units, altUnits, instanceId, actions);
    }

    public void hideMessage() {
        ((ScreenTutorialMessage)ViewGameplay.overlayScreen).setMessage(null, null, -1, null);
    }

    @Override
    public void handleAnimationEvent(int u, float p, String e) {

    }

    @Override
    public void handleEvent(int a) {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onReady() {
        // Sets a 200 by 200 box centred on the position at ready time; later position changes from
        // a parent bone do not move it.
        left = position.x-100;
        top = position.y-100;
        bottom = position.y+100;
        right = position.x+100;


    }

    @Override
    public boolean canInteractWith(GameObject gameObject) {
        return false;
    }

    @Override
    public void drawBehind(PolygonSpriteBatch g, Point point) {

    }

    public final Bitmap xboxKeyBitmap(AG2Action action) {
        // When the mapping holds several comma-separated keys, only the first is shown. The name
        // is tried as an axis input, then as a button; an unknown name is logged and code -1
        // yields null unless -1 has an image.
        String keyName = GameGDX.inputMapping.getXboxKey(action);
        if (keyName.length() > 1 && keyName.contains(",")) {
            keyName = Utility.splitString(keyName, ",")[0];
        }

        int keyCode = XboxMapping.AxisInput.getCode(keyName);
        if (keyCode == -1) {
            keyCode = XboxConstants.getCode(keyName);
            if (keyCode == -1) {
                Debug.print("COULD NOT FIND XBOX KEY: " + keyName);
            }
        }

        return InputKeyImages.xboxKeyImages.getOrDefault(keyCode, null);
    }

    public final Bitmap keyBitmap(AG2Action action) {
        // Same first-key rule; the name becomes a libGDX key code through Input.Keys.valueOf, and
        // a code without an image gives null.
        String keyName = GameGDX.inputMapping.getKeyboardKey(action);
        if (keyName.length() > 1 && keyName.contains(",")) {
            keyName = Utility.splitString(keyName, ",")[0];
        }

        int keyCode = com.badlogic.gdx.Input.Keys.valueOf(keyName);
        return InputKeyImages.keyboardKeyImages.getOrDefault(keyCode, null);
    }


    public final void layoutUnits(ArrayList<ITutorialMessageUnit> units) {
        // Places units edge to edge from x 0, each centre being the previous centre plus half of
        // both widths; widths 40, 20 and 60 give centres 20, 50 and 90, all at y 0.
        float xPos = 0f;
        float prevWidth = 0f;

        for (int i = 0; i < units.size(); ++i) {
            ITutorialMessageUnit iUnit = units.get(i);
            xPos += prevWidth / 2f + iUnit.getWidth() / 2f;
            iUnit.setPosition(new Point(xPos, 0f));
            prevWidth = iUnit.getWidth();
        }
    }

    public final void drawFrameAnimations(PolygonSpriteBatch g, float xPos, float yPos, FrameAnimation[] anims) {
        // Draws a centred horizontal row at (xPos, yPos), using getFrameCount as each item's width
        // and getCurrentFrame as its height, both scaled by the x scale, with 25 scaled units
        // between items. Example: scale 1 and two items of width 40 give lenAnims 105 and left
        // edges at xPos - 52.5 and xPos + 12.5.
        float scale = getScaleX();
        float buffer = 25 * scale;

        float lenAnims = 0f;
        for (int i = 0; i < anims.length; ++i) {
            lenAnims += anims[i].getFrameCount() * scale;
        }
        lenAnims += (anims.length - 1) * buffer;

        for (int i = 0; i < anims.length; ++i) {
            float x = (anims[i].getFrameCount() * scale + buffer) * i + xPos - lenAnims / 2f;
            float y = yPos - (anims[i].getCurrentFrame() * scale) / 2f;

            Animation f = anims[i];
            // Draws the current frame image of the animation's current animation id.
            Bitmap.drawBitmapScaled(g, f.frames[f.animationId][f.frameIndex].image, x, y, scale);
        }
    }

    /**
     * A static image unit; position is its centre, set by layoutUnits, so draw subtracts half the
     * size.
     */
    public class TutorialMessageBitmap implements ITutorialMessageUnit {
        public Point position;
        public final Bitmap bitmap;

        public TutorialMessageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void draw(PolygonSpriteBatch g, float xOffset, float yOffset) {
            Bitmap.draw(g, bitmap, position.x + xOffset - getWidth() / 2, position.y + yOffset - getHeight() / 2);
        }

        @Override
        public void setPosition(Point point) {
            position = point;
        }

        public int getHeight() {
            return bitmap.getHeight();
        }

        @Override
        public int getWidth() {
            return bitmap.getWidth();
        }

        @Override
        public void update() {

        }
    }

    /**
     * Two-image blinking unit built on the image unit with a null bitmap; it overrides each method
     * that would read that bitmap, and its own position field hides the parent's.
     */
    public class TutorialMessageFrameAnim extends TutorialMessageBitmap {
        public FrameAnimation animation;
        public Point position;

        public TutorialMessageFrameAnim(Bitmap bmp1, Bitmap bmp2) {
            super(null);

            animation = new FrameAnimation(null);
            // Alternates bmp1 and bmp2 with frame time 500, looping.
            animation.setBitmaps(new Bitmap[]{bmp1, bmp2}, 500);
            animation.play(0, true, -1);
        }

        @Override
        public void update() {
            animation.update();
        }

        @Override
        public void draw(PolygonSpriteBatch g, float xOffset, float yOffset) {
            FrameAnimation fAnim = animation;
            Bitmap.draw(g, fAnim.frames[fAnim.animationId][fAnim.frameIndex].image, position.x + xOffset - getWidth() / 2, position.y + yOffset - getHeight() / 2);
        }

        @Override
        public void setPosition(Point point) {
            position = point;
        }

        @Override
        public int getHeight() {
            return animation.getCurrentFrame();
        }

        @Override
        public int getWidth() {
            return animation.getFrameCount();
        }
    }

    /**
     * Text unit whose width is measured once in the constructor; changing text later does not
     * change the width used for layout.
     */
    public class TutorialMessageString implements ITutorialMessageUnit {
        public GameFont font;
        public String text;
        public int width;
        public Point position;

        public TutorialMessageString(String s, GameFont font) {
            text = s;
            this.font = font;
            width = font.measureWidth(s);
        }

        @Override
        public void update() {
        }

        @Override
        public void draw(PolygonSpriteBatch g, float xOffset, float yOffset) {
            // Draws with the enclosing object's font at scale 1, while height comes from the font
            // passed in; readMessageInfo passes the same font to both.
            getFont(TutorialMessage.this).drawScaled(g, text,
                    position.x + xOffset - getWidth() / 2,
                    position.y + yOffset - getHeight() / 2, 1);

        }

        @Override
        public void setPosition(Point point) {
            position = point;
        }

        public int getHeight() {
            return font.lineHeight;
        }

        @Override
        public int getWidth() {
            return width;
        }
    }

    /**
     * One piece of a message row: layoutUnits reads getWidth and calls setPosition with the unit's
     * centre, and draw adds the given offsets to that centre.
     */
    public interface ITutorialMessageUnit {
        void update();
        void draw(PolygonSpriteBatch g, float xOffset, float yOffset);
        void setPosition(Point point);
        int getWidth();
    }

    /**
     * Splits the text into text parts and key images; actions are written in square brackets.
     */
    public final ArrayList<ITutorialMessageUnit> parseUnits(String str, GameFont font, boolean useXbox) {
        // Example: "Press [jump] to leap" gives text "Press ", a key image for jump, then text "
        // to leap"; a string without "[" becomes a single text unit.
        ArrayList<ITutorialMessageUnit> u = new ArrayList<>();
        int startIndex = 0;
        int endIndex = 0;
        boolean isText = false;

        // The assignment inside the test also stores the first bracket position the loop starts
        // from.
        if ((endIndex = str.indexOf("[", startIndex)) == -1) {
            u.add(new TutorialMessageString(str, font));
        }
        while (endIndex != -1 || endIndex > u.length() - 1) {
            // isText true means the cursor is just past a "[", so the next segment up to "]" is an
            // action name.
            if (!isText) {
                String text = str.substring(startIndex, endIndex);
                u.add(new TutorialMessageString(text, font));
                isText = true;
                startIndex = endIndex + 1;
                endIndex = str.indexOf("]", startIndex);
            } else {
                AG2Action action = AG2Action.parse(str.substring(startIndex, endIndex));

                // Controller keys blink against the blank image; keyboard keys are static images.
                if (useXbox) {
                    final Bitmap bmp1 = xboxKeyBitmap(action);
                    u.add(new TutorialMessageFrameAnim(bmp1, blankBitmap));
                } else {
                    final Bitmap bmp1 = keyBitmap(action);
                    u.add(new TutorialMessageBitmap(bmp1));
                }

                isText = false;
                startIndex = endIndex + 1;
                endIndex = str.indexOf("[", startIndex);

                // After the last "]", the remaining tail, possibly empty, becomes the final text
                // unit.
                if (endIndex == -1) {
                    String text = str.substring(startIndex, str.length());
                    u.add(new TutorialMessageString(text, font));
                }
            }
        }

        return u;
    }

    @Override
    public void postUpdate() {
        super.postUpdate();
    }

    @Override
    public void updateBody() {
        // Only the in-world controller animations are advanced; the keyboard ones are not updated
        // here.
        if(frameAnimations !=null) {
            for (int i = 0; i < frameAnimations.length; ++i) {
                frameAnimations[i].update();
            }
        }

        // When attached to a bone, the message takes the bone's world position and applies its x
        // scale to all axes.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScaleAll(parentBone.getScaleX());
        }
    }

    public final void readMessageInfo(EntityMapInfo mapInfo) {
        // controllerMessage falls back to message; actionToForce and showActionsInWorld are
        // comma-separated action names.
        String message = mapInfo.attributes.get("message");
        String controllerMessage = mapInfo.attributes.get("controllerMessage");
        if (controllerMessage == null) {
            controllerMessage = message;
        }

        String actionString = mapInfo.attributes.get("actionToForce");
        if (actionString != null) {
            String[] actionsList = Utility.splitString(actionString, ",");

            actions = new AG2Action[actionsList.length];
            for (int i = 0; i < actions.length; ++i) {
                actions[i] = AG2Action.parse(actionsList[i]);
            }
        }

        // If the font fails to load it stays null, and the TutorialMessageString constructors
        // called next dereference it to measure width.
        try {
            font = new GameFont("fonts/hudFont/font");
        } catch (IOException e) {
            if (Game.isDebugLogging)
                e.printStackTrace();
        }

        units = parseUnits(controllerMessage, font, true);
        altUnits = parseUnits(message, font, false);

        layoutUnits(units);
        layoutUnits(altUnits);

        // A null default makes this behave like get.
        String showActionsInWorld = mapInfo.attributes.getOrDefault("showActionsInWorld", null);
        if (showActionsInWorld != null) {
            String[] keyStrings = Utility.splitString(showActionsInWorld, ",");

            frameAnimations = new FrameAnimation[keyStrings.length];
            bitmapAnimations = new FrameAnimation[keyStrings.length];
            for (int i = 0; i < keyStrings.length; ++i) {
                AG2Action action = AG2Action.parse(keyStrings[i]);
                Bitmap bitmap1 = xboxKeyBitmap(action);
                frameAnimations[i] = new FrameAnimation(null);
                frameAnimations[i].setBitmaps(new Bitmap[]{bitmap1, blankBitmap}, 500);
                frameAnimations[i].play(0, true, -1);

                Bitmap bitmap2 = keyBitmap(action);
                bitmapAnimations[i] = new FrameAnimation(null);
                bitmapAnimations[i].setBitmaps(new Bitmap[]{bitmap2}, 500);
                bitmapAnimations[i].play(0, true, -1);
            }
        }
    }

    @Override
    public void onSwitchFloat(Switch_v2 theSwitch, String switchName, float value) {
        // Any value other than exactly 1 hides the message.
        if (switchName.equals("activate")) {
            if (value == 1f) {
                showMessage();
            } else {
                hideMessage();
            }
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPos) {
        // bitmapAnimations is tested as the marker that showActionsInWorld was set, since both
        // arrays are created together; keyboard images draw while the keyboard is active,
        // controller icons otherwise, centred at position minus camera position.
        FrameAnimation[] frameAnims = bitmapAnimations;
        if (frameAnims != null) {
            if (GameGDX.isKeyboardActive) {
                frameAnims = bitmapAnimations;
            } else {
                frameAnims = frameAnimations;
            }
            drawFrameAnimations(g, position.x - cameraPos.x, position.y - cameraPos.y, frameAnims);
        }
    }
}
