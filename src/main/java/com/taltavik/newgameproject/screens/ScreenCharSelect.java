/*
 * Character selection with a fixed row of skins and a device list that follows controllers being
 * connected and disconnected. The constructor lays the slots out around the middle of frameRate.
 * It then registers this screen as the only Controllers listener and creates one InputDevice for
 * each controller already present. A default device is added first and is never put into
 * devicesByInput. devicesByInput maps each libGDX Controller to its device, so disconnected can
 * remove that same object from both collections. The slot skeletons advance in both onEnter and
 * onUpdate.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;

/**
 * Shows four character slots in a row and keeps one InputDevice per input. connected adds a device and disconnected
 * removes one.
 */
public class ScreenCharSelect extends Screen implements ControllerListener {

    public static final int runAnimId = PlatformService.stringToId("run");
    public CharacterSlot[] slots;
    public DictionaryKeyValue<Controller, InputDevice> devicesByInput;
    public ArrayList<InputDevice> devices;
    public InputDevice defaultDevice;

    public ScreenCharSelect(int id, GameView gameView) {
        super(id, gameView);

        slots = new CharacterSlot[4];
        slots[0] = new CharacterSlot("Images/GameObjects/Player/Skin/max/deco");
        slots[1] = new CharacterSlot("Images/GameObjects/Player/Skin/mona/deco");
        slots[2] = new CharacterSlot("Images/GameObjects/Player/Skin/dwarfSteamPunk/deco");
        slots[3] = new CharacterSlot("Images/GameObjects/Player/Skin/john/deco");

        // x starts so that the row is centred. With padding 20 and slotWidth 200, the first slot
        // sits 10 + 300 + 20 = 330 left of frameRate / 2, and each step adds 220, so the four
        // slots land at -330, -110, +110 and +330 around the middle.
        int padding = 20;
        int slotWidth = 200;
        float x = GameManager.frameRate / 2 - padding / 2.0F - slotWidth / 2.0F * (slots.length - 1) - padding;
        float y = GameManager.screenHeight / 2;
        for (int i = 0; i < slots.length; i++) {
            slots[i].setPosition(x, y);
            x += slotWidth + padding;
        }

        devicesByInput = new DictionaryKeyValue<Controller, InputDevice>();
        devices = new ArrayList<InputDevice>();

        // The default device is built with true instead of a Controller, so disconnected never
        // removes it.
        defaultDevice = new InputDevice(true);
        devices.add(defaultDevice);

        // Clearing the listeners first leaves this screen as the only one receiving connect and
        // disconnect events.
        Controllers.clearListeners();
        Controllers.addListener(this);
        Array inputs = Controllers.getControllers();
        for (int i = 0; i < inputs.size; ++i) {
            InputDevice device = new InputDevice((Controller) inputs.get(i));
            devicesByInput.put((Controller) inputs.get(i), device);
            devices.add(device);
        }
    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int id, int type, String[] message) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onEnter() {
        for (int i = 0; i < slots.length; i++) {
            slots[i].update();
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onUpdate() {
        for (int i = 0; i < slots.length; i++) {
            slots[i].update();
        }
    }


    /**
     * Button and axis events are not handled; they return false, leaving the event unconsumed.
     */
    @Override
    public boolean buttonDown(Controller c, int button) {
        return false;
    }

    @Override
    public boolean axisMoved(Controller c, int x, float y) {
        return false;
    }

    @Override
    public boolean buttonUp(Controller c, int button) {
        return false;
    }

    /**
     * A controller plugged in later gets a device in the same way as one found in the constructor.
     */
    @Override
    public void connected(Controller c) {
        InputDevice device = new InputDevice(c);
        devicesByInput.put(c, device);
        devices.add(device);
    }

    @Override
    public void disconnected(Controller c) {
        // The device is looked up by its controller, so the same object is removed from the list
        // before its map entry is removed.
        InputDevice device = devicesByInput.get(c);
        devices.remove(device);
        devicesByInput.remove(c);
    }

    @Override
    public void onKeyPressed(int keyEvent) {

    }

    @Override
    public void onKeyReleased(int keyEvent) {

    }

    @Override
    public void draw(PolygonSpriteBatch g) {

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        for (int i = 0; i < slots.length; i++) {
            slots[i].draw(g);
        }
    }

    /**
     * One skin, shown as a Spine skeleton built from SkeletonResources with 0.3f and running its
     * run animation in a loop.
     */
    public class CharacterSlot {
        public SpineSkeleton skeleton;
        public Point position;

        public CharacterSlot(String imagePath) {
            position = new Point();
            // Created with null in place of an owner. The position starts from a new Point, and
            // the screen constructor replaces it through setPosition.
            skeleton = new SpineSkeleton(null, createResources(imagePath));
            skeleton.skeleton.setX(position.x);
            skeleton.skeleton.setY(position.y);
            skeleton.setAnimationLooping(runAnimId, true);
            new ArrayList<InputDevice>();
        }

        public final SkeletonResources createResources(String imagePath) {
            return new SkeletonResources(imagePath, 0.3f);
        }

        public void update() {
            skeleton.update();
        }

        public void draw(PolygonSpriteBatch g) {
            SpineSkeleton.draw(g, skeleton.skeleton);
        }

        /**
         * Stores the position and moves the skeleton root to it; update applies the move on its
         * next call.
         */
        public void setPosition(float x, float y) {
            position.set(x, y);

            skeleton.skeleton.setX(position.x);
            skeleton.skeleton.setY(position.y);
        }
    }
}
