/*
 * Turns key codes into AG2Action presses and releases on the inherited listener and draws two help
 * prompts; touch callbacks, update and deallocate do nothing. Each handled code maps to one
 * action, except one code that presses tapToHold instead, as DpadController's action button does.
 * A press is released only when the key-up carries a code handled in onKeyUp, and codes with no
 * case are ignored.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.platform.inputmapping.AG2Action;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class KeyboardController extends Controller {
    /**
     * The prompt positions are computed once, when the controller is built. x is
     * GameManager.frameRate times 0.318 or 0.718, and y is 1.1 times GameManager.screenHeight.
     */
    public final Point leftPromptPoint = new Point(GameManager.frameRate * 0.318F, GameManager.screenHeight * 1.1F);
    public final Point rightPromptPoint = new Point(GameManager.frameRate * 0.718F, GameManager.screenHeight * 1.1F);
    
    @Override
    public void onKeyDown(int keyCode) {
        // Each case returns at once, so one key fires one action. A null listener drops the
        // action, but the prompt and tapToHold calls still run.
        switch (keyCode) {
            case 114:
                if (listener != null) listener.actionPressed(AG2Action.UP);
                return;
                
            case 115:
                if (listener != null) listener.actionPressed(AG2Action.DOWN);
                return;
                
            case 116:
                if (listener != null) listener.actionPressed(AG2Action.LEFT);
                return;
                
            case 117:
                if (listener != null) listener.actionPressed(AG2Action.RIGHT);
                return;
                
            case 104:
                if (listener != null) listener.actionPressed(AG2Action.SELECT_GUN_1);
                return;
                
            case 105:
                if (listener != null) listener.actionPressed(AG2Action.SELECT_GUN_2);
                return;
                
            case 106:
                if (listener != null) listener.actionPressed(AG2Action.SELECT_GUN_3);
                return;
                
            case 125:
                if (listener != null) listener.actionPressed(AG2Action.CHARGE_GUN);
                return;
                
            case 155:
                if (listener != null) listener.actionPressed(AG2Action.THROW);
                return;
                
            case 176:
                // Besides JUMP, this code clears prompt one, the same call DpadController makes
                // when its jump button is hit.
                HUDHelpPrompts.clearPromptOneShown();
                if (listener != null) listener.actionPressed(AG2Action.JUMP);
                return;
                
            case 150:
                // No listener action here: the code clears prompt three and presses tapToHold,
                // mirroring the touch action button.
                HUDHelpPrompts.clearPromptThreeShown();
                tapToHold.press();
                return;
                
            case 175:
                if (listener != null) listener.actionPressed(AG2Action.CYCLE_GUNS);
                return;
                
            case 131:
                if (listener != null) listener.actionPressed(AG2Action.PAUSE);
                return;
                
            case 179:
                if (listener != null) listener.actionPressed(AG2Action.STOP_PLAYER);
                return;
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
        // A code with no case falls out of both switches unhandled.
        switch (keyCode) {
            case 114:
                if (listener != null) listener.actionReleased(AG2Action.UP);
                break;
                
            case 115:
                if (listener != null) listener.actionReleased(AG2Action.DOWN);
                break;
                
            case 116:
                if (listener != null) listener.actionReleased(AG2Action.LEFT);
                break;
                
            case 117:
                if (listener != null) listener.actionReleased(AG2Action.RIGHT);
                break;
                
            // gun selection keys fall through to the higher gun releases
            case 104:
                // Example: releasing code 104 sends SELECT_GUN_1, SELECT_GUN_2 and SELECT_GUN_3
                // releases; 105 sends the last two; 106 only the third.
                if (listener != null) listener.actionReleased(AG2Action.SELECT_GUN_1);
                
            case 105:
                if (listener != null) listener.actionReleased(AG2Action.SELECT_GUN_2);
                
            case 106:
                if (listener != null) listener.actionReleased(AG2Action.SELECT_GUN_3);
                break;
                
            case 125:
                if (listener != null) listener.actionReleased(AG2Action.CHARGE_GUN);
                break;
                
            case 155:
                if (listener != null) listener.actionReleased(AG2Action.THROW);
                break;
                
            case 176:
                if (listener != null) listener.actionReleased(AG2Action.JUMP);
                break;
                
            case 150:
                // Released through tapToHold whatever the listener is, pairing with the press in
                // onKeyDown.
                tapToHold.release();
                break;
                
            case 175:
                if (listener != null) listener.actionReleased(AG2Action.CYCLE_GUNS);
                break;
                
            case 179:
                // This last case needs no break; control leaves the switch either way.
                if (listener != null) listener.actionReleased(AG2Action.STOP_PLAYER);
        }
        // PAUSE is released from a separate switch, because code 131 has no case in the first one.
        switch (keyCode) {
            case 131:
                if (listener != null) listener.actionReleased(AG2Action.PAUSE);
                return;
        }
    }
    
    @Override
    public void update() {
        // Intentionally left blank
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // Only the two prompts are drawn; this controller has no button art of its own.
        HUDHelpPrompts.drawPromptOne(g, this.leftPromptPoint);
        HUDHelpPrompts.drawPromptThree(g, this.rightPromptPoint);
    }
    
    @Override
    public void deallocate() {

    }
    
    @Override
    public void reset() {
        // No key state is kept here, so reset only asks the listener to reset its actions.
        if (listener != null) {
            listener.resetActions();
        }
    }


    @Override
    public void onTouchDown(int ID, int ACTION_DOWN_X, int ACTION_DOWN_Y) {

    }

    @Override
    public void onTouchUp(int ID, int ACTION_UP_X, int ACTION_UP_Y) {

    }

    @Override
    public void onTouchDrag(int ID, int ACTION_MOVE_X, int ACTION_MOVE_Y) {

    }

}
