/*
 * Pauses gameplay audio and switches input to menu mode while the HUD's quick shop is open,
 * drawing the shop over the frozen world. onPause opens the shop and builds a ButtonSelector from
 * the shop's collision boxes. onEnter updates both, taps and the confirm key reach the shop
 * through onPointerDrag, and onResume hands control back through clearStatics. The shop lives in
 * HUDManager.quickShop, which every handler except onPause checks for null.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenQuickshopSteam extends Screen {
    public ScreenQuickshopSteam(int id, GameView gv) {
        super(id, gv);
        onUpdate();
    }

    /**
     * Restores gameplay: releases menu input, clears the gameplay view's screen, resets
     * controllers, resumes sound effects and calls MusicManager.pauseCurrent.
     */
    public static void clearStatics() {
        InputToGameMapper.setMenuActive(false);
        ViewGameplay.setScreen(null);
        ControllerManager.resetAll();
        SoundManager.resumeAll();
        MusicManager.pauseCurrent();
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
    }

    @Override
    public void onPointerDrag(int id, int x, int y) {
        // Clicks are forwarded on drag, and onKeyReleased routes key code 118 here at the selected
        // button's position, so keys and pointer share one path.
        QuickShop quickShop = HUDManager.quickShop;
        if (quickShop != null) {
            quickShop.onClick(x, y);
        }
    }

    @Override
    public void onEnter() {
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        QuickShop quickShop = HUDManager.quickShop;
        if (quickShop != null) {
            quickShop.update();
        }
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onKeyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyCode);
            // Only the release of key code 118 reaches the shop, because onPointerDown is empty.
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    onPointerDown(0, (int) buttonSelector.getSelectedButton().getScreenX(), (int) buttonSelector.getSelectedButton().getScreenY());
            }
        }
    }

    @Override
    public void onKeyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    onPointerDrag(0, (int) buttonSelector.getSelectedButton().getScreenX(), (int) buttonSelector.getSelectedButton().getScreenY());
            }
        }
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
    }

    @Override
    public void onMessage(String string) {
    }

    @Override
    public void onCommand(int fromId, int command, String[] params) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onPause() {
        InputToGameMapper.setMenuActive(true);
        MusicManager.pauseCurrent();
        SoundManager.pauseAll();
        // Requires HUDManager.quickShop to be non-null; each pause builds a new selector from its
        // collision boxes, replacing any earlier one.
        buttonSelector = new ButtonSelector();
        buttonSelector.addFromSpine(HUDManager.quickShop.collision, true);
        HUDManager.quickShop.open();
    }

    @Override
    public void onResume() {
        InputToGameMapper.setMenuActive(false);
        // clearStatics also clears the view's screen, so this screen is removed as soon as it
        // resumes.
        clearStatics();
    }

    @Override
    public void onAnimationEnd(int animID) {
    }

    @Override
    public void onPointerMoved(int mod, int key) {
        if (buttonSelector != null) {
            buttonSelector.onKeyRepeat(mod, key);
        }
    }

    @Override
    public void draw(PolygonSpriteBatch g) {
        ViewGameplay viewGameplay = ViewGameplay.getInstance();
        viewGameplay.drawWorld(g);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        // Stretches spareBitmap32 over the whole screen first, so the shop and the selector draw
        // on top of it.
        Bitmap.drawBitmap(g, BitmapCacher.spareBitmap32, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, GameManager.screenWidth, GameManager.screenHeight);
        QuickShop quickShop = HUDManager.quickShop;
        if (quickShop != null) {
            quickShop.render(g);
        }
        if (buttonSelector != null) {
            buttonSelector.render(g);
        }
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }
}
