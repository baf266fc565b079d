/*
 * A screen with id 21 that plays the energy-spend animation: building it deducts one level's
 * energy cost and launches three staggered particles toward the bar, unless the bar is already
 * visible. Once every particle has arrived, a "-cost" label floats from the bar position. When the
 * label finishes, the completion listener runs the caller's onComplete runnable, clears the energy
 * bar and closes the screen from a new thread.
 */
package app.energy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import data.EventParams;
import data.StringList;
import ui.text.BitmapFont;
import ui.text.GameEngine;
import ui.text.GameScreen;
import ui.text.Point;

import java.io.IOException;

public class FlyingOrbManager extends GameScreen {

    /**
     * Tint and alpha for the floating cost label; being static, they apply to every instance.
     */
    public static float alphaScale= 0.6f;
    public static int colorR= 255;
    public static int colorG= 255;
    public static int colorB= 255;

    public StringList particles = new StringList();
    public final OnCompleteListener onCompleteListener;
    public Point barPosition;
    public MessageQueue label;
    public boolean finished;

    public FlyingOrbManager(EventParams eventParams) {
        super("FlyingOrbManager", 21, null);
        Point startPoint = (Point) eventParams.get("startPoint");
        Point endPoint = (Point) eventParams.get("endPoint");
        Runnable finishAction = (Runnable) eventParams.get("onComplete");
        onCompleteListener = new OnCompleteListener() {
            @Override
            public void onComplete() {
                // The energy bar is only cleared when a runnable was supplied; the screen is
                // closed either way.
                if (finishAction != null) {
                    finishAction.run();
                    EnergySystem.clearEnergyBar();
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GameEngine.closeScreen();
                    }
                }).start();
            }
        };
        // With the bar already visible, no particles are made, so the first update finds them all
        // finished and starts the label at once, offset from startPoint by half the scaled fuel
        // button height.
        if (!EnergySystem.visible) {
            int noOfParticles = 3;
            float startScale = 0.5f;
            float endScale = 0.25f;
            float delay = 0.08f;
            for (int i = 0; i < noOfParticles; i++) {
                // Delays of 0, 0.08 and 0.16 stagger the three particles along the same path.
                particles.add(new EnergyParticle(startScale, endScale, startPoint, endPoint, i * delay));
            }
            barPosition = new Point(endPoint.x, endPoint.y);
        } else {
            barPosition = new Point(startPoint.x, startPoint.y + EnergySystem.energyBar.fuelButton.height * EnergySystem.energyBar.scale / 2.0f);
        }
        if (EnergySystem.messageFont == null) {
            try {
                EnergySystem.messageFont = new BitmapFont("extensionRequiredAssets/energy/messageQuefont/fonts");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Energy is deducted here, at construction, not when the animation ends.
        EnergySystem.consumeEnergy();
        // If the font failed to load, MessageQueue receives null.
        label = new MessageQueue(EnergySystem.messageFont);
        GameEngine.overlay.refresh();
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

    @Override
    public boolean onBack() {
        // Back presses and touches return true, so nothing underneath reacts during the animation.
        return true;
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if (!finished) {
            for (int i = 0; i < particles.size(); i++) {
                ((EnergyParticle) particles.get(i)).draw(polygonSpriteBatch);
            }
        }
        label.draw(polygonSpriteBatch);
    }

    @Override
    public boolean touchDown(int i, float x, float y) {
        return true;
    }

    @Override
    public boolean touchUp(int i, float x, float y) {
        return true;
    }

    @Override
    public void update() {
        boolean allFinished = true;
        for (int i = 0; i < particles.size(); i++) {
            ((EnergyParticle) particles.get(i)).update();
            if(!((EnergyParticle) particles.get(i)).isFinished()) allFinished = false;
        }

        // finished makes the label and its callback start once and stops particle drawing; with a
        // cost of 40 the label reads "-40".
        if (allFinished && !finished) {
            finished = true;
            label.enqueue("" + (-EnergySystem.energyCostPerLevel), 1000, barPosition, new Point(0.0f, -2.0f), colorR, colorG, colorB, alphaScale, new FinishListener() {
                @Override
                public void onFinished() {
                    onCompleteListener.onComplete();
                }
            });
        }

        label.update();
    }

    public abstract static class OnCompleteListener {
        public abstract void onComplete();
    }
}
