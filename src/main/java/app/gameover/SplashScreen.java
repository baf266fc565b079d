/*
 * Screen that shows the shop panel over the level. Entering enables input, prepares the level,
 * starts menu music and builds a widget group from the shop panel's painter, while exiting tears
 * all of that down. Taps go to the shop panel, keys go to the widget group, and each update
 * advances both.
 */
package app.gameover;

import app.cytevio.AdListener;
import app.mapentity.WidgetGroup;
import app.view.GameplayView;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.InputMapper;
import hud.HudHolder;

public class SplashScreen extends BaseScreen {

    public SplashScreen(int id, GameCanvas game) {
        super(id, game);
        // onPause is empty, so construction does no setup; the work happens in onEnter.
        this.onPause();
    }

    /**
     * Same teardown sequence as PauseScreen.exitPauseScreen, without its debug log.
     */
    public static void releaseScreen() {
        InputMapper.setEnabled(false);
        GameplayView.setNextScreen(null);
        AdListener.clear();
        SoundManager.stopAll();
        LevelController.resetLevel();
    }

    @Override
    public void onAnimationComplete(int animId) {
    }

    @Override
    public void onEnter() {
        InputMapper.setEnabled(true);
        LevelController.prepareLevel();
        SoundManager.startMenuMusic();
        // A new widget group replaces any earlier one on each entry.
        this.loader = new WidgetGroup();
        this.loader.load(HudHolder.shopPanel.skeletonPainter, true);
        HudHolder.shopPanel.openShop();
    }

    @Override
    public void onExit() {
        InputMapper.setEnabled(false);
        // Exit undoes onEnter through the shared teardown.
        SplashScreen.releaseScreen();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onKeyPressed(int key) {
        if (this.loader != null) {
            this.loader.keyPressed(key);
            // Key code 118, while a widget has focus, is replayed as a touch at its position, as
            // in PauseScreen.
            if (key == 118 && this.loader.getFocused() != null) {
                this.onTouchDown(0, (int) this.loader.getFocused().getX(), (int) this.loader.getFocused().getY());
            }
        }
    }

    @Override
    public void onKeyReleased(int key) {
        if (this.loader != null) {
            this.loader.keyReleased(key);
            if (key == 118 && this.loader.getFocused() != null) {
                this.onTouchUp(0, (int) this.loader.getFocused().getX(), (int) this.loader.getFocused().getY());
            }
        }
    }

    @Override
    public void onFrameChanged(int frameId, int frameIndex) {
        if (this.loader != null) {
            this.loader.onFrameChanged(frameId, frameIndex);
        }
    }

    @Override
    public void render() {
    }

    @Override
    public void paint2(PolygonSpriteBatch g) {
        GameplayView.getInstance().renderLevel(g);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {
        // A bitmap sized frameCounter by stateCounter is drawn over the level, then the shop panel
        // and the widgets are drawn on top. Either of the last two is skipped while null.
        Bitmap.drawBitmap(g, GameAssets.pickupBitmap, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, GameManager.frameCounter, GameManager.stateCounter);
        if (HudHolder.shopPanel != null) {
            HudHolder.shopPanel.paint(g);
        }
        if (this.loader != null) {
            this.loader.draw(g);
        }
    }

    @Override
    public void onDrag(int pointer, int x, int y) {
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        if (HudHolder.shopPanel != null) {
            // The shop panel receives every tap release; nothing else on this screen handles
            // touches.
            HudHolder.shopPanel.onShopEvent(x, y);
        }
    }

    @Override
    public void reset() {
        // Each update advances the widgets first, then the shop panel.
        if (this.loader != null) {
            this.loader.update();
        }
        if (HudHolder.shopPanel != null) {
            HudHolder.shopPanel.update();
        }
    }

    @Override
    public void onMessage(String data) {
    }

    @Override
    public void onCommand(int command, int choice, String[] friend) {
    }
}
