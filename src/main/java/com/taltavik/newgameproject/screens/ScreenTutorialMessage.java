/*
 * Shows tutorial pop-up messages over gameplay. setMessage stores the message's unit lists,
 * presses any forced actions on the player and starts the pop-up skeleton animation at (posX,
 * posY). Each frame onEnter updates the units and skeleton, and drawOverlay draws the skeleton and
 * then the units, offset from the anchor bone's world position. Non-GDX builds draw units and GDX
 * builds draw altUnits; draw is empty, so everything renders in the overlay pass.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.TutorialMessage;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

import com.esotericsoftware.spine.Bone;

public class ScreenTutorialMessage extends Screen
{
    /**
     * Alternative contents of one message, one list per build type; either may be null.
     */
    public ArrayList<TutorialMessage.ITutorialMessageUnit> units;
    public ArrayList<TutorialMessage.ITutorialMessageUnit> altUnits;

    public SpineSkeleton skeleton;
    public float posX, posY;
    /**
     * Its world position is the origin for unit drawing, and drawOverlay reads it without a null
     * check, so it must be set before a message is shown.
     */
    public Bone anchor;

    /**
     * Id of the message being shown; it starts at 0, so a message with id 0 is ignored until
     * another id has been stored.
     */
    public int messageId;



    @Override
    public void onPointerDown(int x, int y, int i)
    {

    }

    @Override
    public void onPointerUp(int x, int y, int i) {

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
    public void onEnter() {

        // Units are updated here, and altUnits too on builds where drawOverlay draws them.
        if(units != null)
        {
            updateUnits(units);
            skeleton.update();
        }
        if(GameGDX.isGdxBuild && altUnits != null)
            updateUnits(altUnits);

    }

    @Override
    public void drawOverlay(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g)
    {
        // Nothing draws unless the list this build draws is set. On GDX builds
        // altUnits is drawn, otherwise units. Both are placed relative to the anchor.
        if(GameGDX.isGdxBuild ? altUnits != null : units != null)
        {
            SpineSkeleton.draw(g, skeleton.skeleton);
            float baseX = anchor.getWorldX();
            float baseY = anchor.getWorldY();
            if(GameGDX.isGdxBuild)
            drawUnits(g, baseX, baseY, altUnits);
            else
                drawUnits(g, baseX, baseY, units);
        }

    }

    public final void showPopUp()
    {
        // The skeleton is positioned before the one-shot popUp animation starts, and one update
        // poses it before the first draw.
        skeleton.skeleton.setPosition(posX, posY);
        skeleton.setAnimationByNameLooping("popUp", false);
        skeleton.update();
    }

    public final void drawUnits(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, float baseX, float baseY,  ArrayList<TutorialMessage.ITutorialMessageUnit> units)
    {
        if(units != null)
        {
            Iterator<TutorialMessage.ITutorialMessageUnit> iterator = units.iterator();
            while(iterator.hasNext())
            {
                iterator.next().draw(g, baseX, baseY);
            }
        }
    }

    /**
     * Unlike drawUnits this has no null check; onEnter checks the list before calling.
     */
    public final void updateUnits(ArrayList<TutorialMessage.ITutorialMessageUnit> units)
    {
        Iterator<TutorialMessage.ITutorialMessageUnit> iterator = units.iterator();
        while(iterator.hasNext())
        {
            iterator.next().update();
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g)
    {


    }

    @Override
    public void deallocate()
    {
        Deallocator.deallocateObject(this, null, false);
    }

    @Override
    public void onPause(){}
    @Override
    public void onResume(){}

    @Override
    public void onUpdate(){}

    @Override
    public void onShow() {


    }

    protected ScreenTutorialMessage() {
        super(0, null);
    }

    @Override
    public void onKeyPressed(int keyCode) {
    }

    @Override
    public void onKeyReleased(int keyCode) {

    }


    /**
     * Presses the actions a message forces ("actionToForce") on the player; a message without
     * them clears the player's actions.
     */
    private static void forceActions(Player player, AG2Action[] actions) {
        // A message without forced actions resets the player's actions, so presses forced by an
        // earlier message do not carry over.
        if (actions == null) {
            player.resetActions();
            return;
        }
        for (int i = 0; i < actions.length; i++) {
            player.actionPressed(actions[i]);
        }
    }

    public void setMessage(ArrayList<TutorialMessage.ITutorialMessageUnit> units, ArrayList<TutorialMessage.ITutorialMessageUnit> altUnits, int messageId, AG2Action[] actions)
    {

        // Requests for the current message, and any request while the camera moves, change
        // nothing, so a message sent during camera movement appears only if setMessage is called
        // again later.
        if(messageId == this.messageId || CameraController.isMoving())
        {
            return;
        }

        forceActions(ViewGameplay.playerQuery.getPlayer(), actions);
        this.units = units;
        this.altUnits = altUnits;
        this.messageId = messageId;
        // The pop-up animation starts only when units is set, even on GDX builds that draw
        // altUnits.
        if(units != null)
        showPopUp();
    }



}
