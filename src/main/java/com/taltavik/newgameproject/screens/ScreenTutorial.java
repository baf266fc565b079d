/*
 * Shows a tutorial step by updating the static TutorialPanel and TutorialScene each frame and
 * drawing them over the level map at the camera position. A pointer release or any key press
 * closes the step once the scene's animation id is -1: it notifies the scene with child id 12 and
 * clears the gameplay screen. onEnter and draw dereference both static fields without null checks,
 * so they must be set before the screen runs; disposePanels or resetPanels clears them afterwards.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenTutorial extends Screen
{
    public static TutorialPanel panel;
    public static TutorialScene scene;

    /**
     * Set only while release runs, so a nested release call returns at once.
     */
    public boolean disposing9 = false;

    /**
     * disposePanels releases the panel and scene before nulling them. resetPanels only drops the
     * references.
     */
    public static void disposePanels()
    {
        if(panel != null)
            panel.release2();
        panel = null;
        if(scene != null)
            scene.release2();
        scene = null;
    }

    public static void resetPanels(){
        panel = null;
        scene = null;
    }


    @Override
    public void onPointerDown(int x, int y, int i)
    {

    }

    @Override
    public void onPointerUp(int x, int y, int i) {
        // Taps are ignored until animationId is -1; this pointer path also resets controllers,
        // while the key path below does not.
        if(scene.animation.animationId == -1)
        {
            scene.onChildAdded(12, null);
            ViewGameplay.setScreen(null);
            ControllerManager.resetAll();
        }
    }

    @Override
    public void onPointerDrag(int x, int y, int i) {

    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onCommand(int state, int command, String[] params) {

    }

    @Override
    public void onUpdate()
    {


    }

    @Override
    public void onEnter() {
        panel.updateBody();
        scene.updateBody();

    }


    @Override
    public void drawOverlay(PolygonSpriteBatch g)
    {

    }


    @Override
    public void draw(PolygonSpriteBatch g)
    {
        PolygonMap.getInstance().render(g);
        panel.drawBody(g, PolygonMap.getInstance().cameraPosition);
        scene.drawBody(g, PolygonMap.getInstance().cameraPosition);
    }

    @Override
    public void deallocate()
    {
        Deallocator.deallocateObject(this, null, false);
    }

    @Override
    public void release()
    {
        if(disposing9)
            return;
        disposing9 = true;

        super.release();

        disposing9 = false;
    }

    @Override
    public void onPause()
    {
        // Controller state is reset on both pause and resume, and sounds are paused and resumed
        // together with the screen.
        ControllerManager.resetAll();
        SoundManager.pauseAll();
    }

    @Override
    public void onResume(){
        ControllerManager.resetAll();
        SoundManager.resumeAll();
        // On the "drone" scene, item 1 is granted on resume whenever the player owns no
        // machineGunDrone.
        if(scene.sceneId == PlatformService.hashString("drone") && PlayerInventory.getCount("machineGunDrone", null) == 0)
            PlayerInventory.addItem(1, true, null);
    }

    @Override
    public void onShow() {


    }

    public ScreenTutorial(int s, GameView v) {
        super(s, v);
    }

    @Override
    public void onKeyPressed(int keyCode) {
        if(scene.animation.animationId == -1)
        {
            scene.onChildAdded(12, null);
            ViewGameplay.setScreen(null);
        }
    }

    @Override
    public void onKeyReleased(int keyCode) {

    }
}
