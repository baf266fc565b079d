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

import e.b.a.s.b;
import e.b.a.s.d_2;
import e.b.a.s.g;
import e.b.a.u.s.e_2;
import e.b.a.y.a_2;

/**
 * Shows four character slots in a row and keeps one InputDevice per input. k adds a device and o
 * removes one.
 */
public class ScreenCharSelect extends Screen implements d_2 {

    public static final int runAnimId = PlatformService.stringToId("run");
    public CharacterSlot[] slots;
    public DictionaryKeyValue<b, InputDevice> devicesByInput;
    public ArrayList<InputDevice> devices;
    public InputDevice defaultDevice;

    public ScreenCharSelect(int id, GameView gameView) {
        super(id, gameView);

        slots = new CharacterSlot[4];
        slots[0] = new CharacterSlot("Images/GameObjects/Player/Skin/max/deco");
        slots[1] = new CharacterSlot("Images/GameObjects/Player/Skin/mona/deco");
        slots[2] = new CharacterSlot("Images/GameObjects/Player/Skin/dwarfSteamPunk/deco");
        slots[3] = new CharacterSlot("Images/GameObjects/Player/Skin/john/deco");

        int padding = 20;
        int slotWidth = 200;
        // Places the four 200-wide slots 20 apart. With frameRate 1280: 640 - 10 - 300 - 20 = 310,
        // so the slots sit at 310, 530, 750 and 970.
        float x = GameManager.frameRate / 2 - padding / 2.0F - slotWidth / 2.0F * (slots.length - 1) - padding;
        float y = GameManager.screenHeight / 2;
        for (int i = 0; i < slots.length; i++) {
            slots[i].setPosition(x, y);
            x += slotWidth + padding;
        }

        devicesByInput = new DictionaryKeyValue<b, InputDevice>();
        devices = new ArrayList<InputDevice>();

        // The default device is always first and is never keyed in devicesByInput.
        defaultDevice = new InputDevice(true);
        devices.add(defaultDevice);

        // Inputs present now get devices here; later ones arrive through k.
        g.b();
        g.a(this);
        a_2 inputs = g.c();
        for (int i = 0; i < inputs.b; ++i) {
            InputDevice device = new InputDevice((b) inputs.get(i));
            devicesByInput.put((b) inputs.get(i), device);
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

    }


    @Override
    public boolean d(b c, int button) {
        return false;
    }

    @Override
    public boolean b(b c, int x, float y) {
        return false;
    }

    @Override
    public boolean i(b c, int button) {
        return false;
    }

    @Override
    public void k(b c) {
        InputDevice device = new InputDevice(c);
        devicesByInput.put(c, device);
        devices.add(device);
    }

    @Override
    public void o(b c) {
        // Removes from both collections so the list and the map stay in step.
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
    public void draw(e_2 g) {

    }

    @Override
    public void drawOverlay(e_2 g) {
        for (int i = 0; i < slots.length; i++) {
            slots[i].draw(g);
        }
    }

    public class CharacterSlot {
        public SpineSkeleton skeleton;
        public Point position;

        public CharacterSlot(String imagePath) {
            position = new Point();
            skeleton = new SpineSkeleton(null, createResources(imagePath));
            // The position is (0,0) until setPosition is called.
            skeleton.skeleton.y(position.x);
            skeleton.skeleton.z(position.y);
            skeleton.setAnimationLooping(runAnimId, true);
            new ArrayList<InputDevice>();
        }

        public final SkeletonResources createResources(String imagePath) {
            return new SkeletonResources(imagePath, 0.3f);
        }

        public void update() {
            skeleton.update();
        }

        public void draw(e_2 g) {
            SpineSkeleton.draw(g, skeleton.skeleton);
        }

        public void setPosition(float x, float y) {
            position.set(x, y);

            skeleton.skeleton.y(position.x);
            skeleton.skeleton.z(position.y);
        }
    }
}
