/*
 * A refill popup screen that draws a skeleton animation over a dimmed backdrop, shows the refill
 * price in diamonds at the skeleton's "Diamond_text" anchor, and places a close button at its
 * "close" anchor. Tapping the skeleton's "boundingbox" area either reports that energy is already
 * full, spends diamonds to fill energy, or opens screen 19 to buy diamonds. In that last case the
 * purchase is retried when screen 19 is dismissed, with screen 20 opened if the balance still
 * falls short. The place value from the screen params travels into the spend and the screens
 * opened.
 */
package app.energy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.selection.SelectionManager;
import data.EventParams;
import R.Anchor;
import R.SkeletonLoader;
import R.SkeletonPlayer;
import skeleton.SkeletonRenderer;
import ui.text.AnimationListener;
import ui.text.BitmapFont;
import ui.text.DialogButton;
import ui.text.GameEngine;
import ui.text.GameScreen;
import ui.text.TextBoxRenderer;
import ui.text.Widget;

import java.io.IOException;

public class FuelPack extends GameScreen implements AnimationListener {
    /**
     * Used in the full-energy dialog, giving "Full fuel" and "Your Fuel is already full!".
     */
    public static String label = "Fuel";
    public static float assetScale = 0.5f;
    public static float closeButtonScale = 0.8f;
    public static float diamondFontScale = 0.8f;
    public String animation = "";
    public String place = "";
    public SkeletonPlayer skeleton;
    public SkeletonRenderer skeletonRenderer;
    public BitmapFont timeFont;
    public Widget closeButton;
    public boolean touched;
    public Anchor diamondText;
    public Runnable onClose;

    public FuelPack(String s, int i, EventParams eventParams) {
        super(s, i, eventParams);
        SelectionManager.reset();
        place = String.valueOf(eventParams.getOrDefault("place","NA"));

        skeleton = new SkeletonPlayer(this, new SkeletonLoader("extensionRequiredAssets/energy/fuelpack", assetScale));
        skeletonRenderer = new SkeletonRenderer(skeleton.renderData);
        skeleton.renderData.setPosition(GameEngine.getWidth() / 2.0f, GameEngine.getHeight() / 2.0f);
        skeleton.setAnimationByName((String) eventParams.getOrDefault("animation", "out_of_fuel"),true);
        animation = (String) eventParams.getOrDefault("animation", "out_of_fuel");

        try {
            timeFont = new BitmapFont("extensionRequiredAssets/energy/fonts/time/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        skeleton.clearTracks();

        skeleton.clearTracks();

        Anchor closeButtonAnchor = skeleton.renderData.findAnchor("close");
        TextBoxRenderer buttonImage = new TextBoxRenderer("extensionRequiredAssets/energy/close.png");
        closeButton = Widget.createAt(2, closeButtonAnchor.getX(), closeButtonAnchor.getY(), buttonImage);
        closeButton.setScale(closeButtonScale);

        diamondText = skeleton.renderData.findAnchor("Diamond_text");

        GameEngine.overlay.refresh();
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {

    }

    /**
     * Reads place and animation from screenParams, not from the argument, then copies them, the
     * current energy and the diamond balance into the argument; with a null argument only
     * animation is reset to "out_of_fuel".
     */
    @Override
    public void addParams(EventParams eventParams) {
        place = String.valueOf(screenParams.getOrDefault("place", "NA"));
        if (eventParams == null){
            animation = "out_of_fuel";
            return;
        }else {
            animation = (String) screenParams.getOrDefault("animation", "out_of_fuel");
        }
        eventParams.put("place",place);
        eventParams.put("state",animation);
        eventParams.put("energy",EnergySystem.currentEnergy);
        eventParams.put("diamonds",DiamondCounter.diamonds);
    }

    @Override
    public void onShow() {
        GameEngine.overlay.hide();
    }

    @Override
    public boolean keyDown(int i) {
        return false;
    }

    @Override
    public boolean keyUp(int i) {
        return false;
    }

    /**
     * Closes itself, restores the overlay and returns false.
     */
    @Override
    public boolean onBack() {
        GameEngine.closeScreen();
        GameEngine.overlay.restore();
        return false;
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        // The backdrop starts 20% beyond each edge and spans 140%, so a width of 1000 covers -200
        // to 1200, with alpha taken from the overlay.
        TextBoxRenderer.fillRect(polygonSpriteBatch, -GameEngine.getWidth() * 0.2f, -GameEngine.getHeight() * 0.2f,
                GameEngine.getWidth() * 1.4f, GameEngine.getHeight() * 1.4f, 0, 0, 0, GameEngine.overlay.getAlpha());
        SkeletonPlayer.draw(polygonSpriteBatch, skeleton.renderData);
        timeFont.drawAnchoredScaled(polygonSpriteBatch, "" + EnergySystem.refillPrice, diamondText, diamondFontScale);
        closeButton.draw(polygonSpriteBatch);
    }

    @Override
    public boolean touchDown(int i, float x, float y) {
        // touched pairs a release with a press that reached this screen; a touchUp without one
        // does nothing.
        touched = true;
        return true;
    }

    @Override
    public boolean touchUp(int i, float x, float y) {
        if (!touched) return true;
        touched = false;

        if (closeButton.contains(x, y)) {
            GameEngine.overlay.clearDialog();
            GameEngine.closeScreen();
            GameEngine.overlay.restore();
            return true;
        }
        if (skeletonRenderer.hitTest(x, y).equals("boundingbox")) {
            // Full energy is checked first, so no diamonds are spent when there is nothing to
            // refill; only then is the balance compared with refillPrice.
            if (EnergySystem.currentEnergy >= EnergySystem.maxEnergy) {
                GameEngine.overlay.clearDialog();
                GameEngine.overlay.showDialog("Full " + label.toLowerCase(),
                        "Your " + label + " is already full!",false,new DialogButton("Ok"));

            } else if (DiamondCounter.diamonds >= EnergySystem.refillPrice) {
                GameEngine.overlay.clearDialog();
                spendAndClose(place);
            } else {
                GameEngine.overlay.clearDialog();
                EventParams eventParams = new EventParams();
                eventParams.put("place",place);
                // The casts assume screen 19 becomes the current screen as a
                // QuickDiamondPackScreen; it receives this screen's id as its pending action, plus
                // a dismissal callback.
                GameEngine.openScreen(19,eventParams);
                ((QuickDiamondPackScreen)GameEngine.currentScreen).setPendingAction(screenId);
                ((QuickDiamondPackScreen)GameEngine.currentScreen).setOnDismissed(new Runnable() {
                    @Override
                    public void run() {
                        // The balance is checked again after the diamond screen closes, since a
                        // purchase there may have raised it; if it is still short, screen 20 opens
                        // with the same place.
                        if (DiamondCounter.diamonds >= EnergySystem.refillPrice) {
                            GameEngine.closeScreen();
                            spendAndClose(place);
                        } else {
                            EventParams eventParams = new EventParams();
                            eventParams.put("place",place);
                            GameEngine.openScreen(20,eventParams);
                        }
                    }
                });
            }
        }
        return true;
    }

    @Override
    public void update() {
        skeleton.clearTracks();
        skeletonRenderer.update();
    }

    /**
     * Spends the refill price, fills energy, then closes the screen; onClose runs at most once per
     * assignment because it is cleared right after running.
     */
    public final void spendAndClose(String place) {
        DiamondCounter.spendDiamonds(EnergySystem.refillPrice,place);
        EnergySystem.fillEnergy();
        GameEngine.closeScreen();
        if (onClose != null) onClose.run();
        onClose = null;
    }

}
