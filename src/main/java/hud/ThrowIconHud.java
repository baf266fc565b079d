/*
 * Loads the throw icon images and turns the player's throw cooldown into a refill angle. The angle
 * is stored in a static field that all instances share.
 */
package hud;

import app.view.GameplayView;
import game.GameLevel;

import com.taltavik.platform.Bitmap;

public class ThrowIconHud {
    public Bitmap circleImage;
    public Bitmap throwIconImage;
    public Bitmap throwFrameImage;
    public GameLevel player;
    public static float rotationAngle;

    public ThrowIconHud() {
        circleImage = new Bitmap("Images/GUI/GamePlayView/HUD/circle.png");
        throwIconImage = new Bitmap("Images/GUI/GamePlayView/HUD/throwIcon.png");
        throwFrameImage = new Bitmap("Images/GUI/GamePlayView/HUD/throwFrame.png");
    }

    public void updateAngle() {
        player = GameplayView.gameWorld.getPlayer();
        float totalCooldown = player.throwCooldown.getDuration(); // Time to reset the cooldown

        float progress = player.throwCooldown.getRemaining() / totalCooldown; // Progress towards reset
        // Example: a 2-second cooldown with 0.5 left gives progress 0.25 and an angle of 270.
        rotationAngle = (1.0f - progress) * 360f; // Angle for refill (starts from 0 to 360)
    }
}
