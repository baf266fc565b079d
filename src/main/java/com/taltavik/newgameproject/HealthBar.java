package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/**
 * An entity's health bar ("showHPBar" map attribute): "small" is drawn above the entity, "big"
 * at the top of the screen and "bigLeft" below it (the gameplay view holds those two). The
 * filled part follows the health at once; a lighter part trails it down. A fading bar is shown
 * only while the entity is hurt.
 */
public class HealthBar {

    public static final float SMALL_WIDTH = 80, SMALL_HEIGHT = 8, BIG_WIDTH = 600, BIG_HEIGHT = 18;

    public Entity owner;
    public int type;
    public Point position;
    public boolean isBossBar;
    public boolean fadeOut;
    public float shownHealth;

    public HealthBar(Entity owner, String barType, Point position) {
        this.owner = owner;
        this.type = PlatformService.hashString(barType);
        this.position = position;
        reset();
    }

    public void reset() {
        shownHealth = owner.health;
    }

    public void update() {
        shownHealth = shownHealth > owner.health ? Math.max(owner.health, shownHealth - owner.maxHealth * 0.01f) : owner.health;
    }

    /**
     * A bar drawn by the gameplay view at its place on the screen.
     */
    public void draw(PolygonSpriteBatch batch) {
        float y = type == Constants.SHOW_HP_BAR.big ? 40 : 70;
        drawBar(batch, GameManager.getScreenWidth() / 2f - BIG_WIDTH / 2, y, BIG_WIDTH, BIG_HEIGHT);
    }

    /**
     * A bar drawn with its entity, above it.
     */
    public void draw(PolygonSpriteBatch batch, Point cameraPoint) {
        drawBar(batch, position.x - cameraPoint.x - SMALL_WIDTH / 2, position.y - cameraPoint.y - 60, SMALL_WIDTH, SMALL_HEIGHT);
    }

    public final void drawBar(PolygonSpriteBatch batch, float x, float y, float width, float height) {
        if (owner.maxHealth <= 0 || (fadeOut && owner.health >= owner.maxHealth)) {
            return;
        }
        float full = Math.max(0, owner.health / owner.maxHealth);
        float trail = Math.max(0, shownHealth / owner.maxHealth);
        Bitmap.fillRect(batch, x, y, width, height, 40, 40, 40, 200);
        Bitmap.fillRect(batch, x, y, width * trail, height, 255, 220, 120, 255);
        Bitmap.fillRect(batch, x, y, width * full, height, isBossBar ? 200 : 220, isBossBar ? 30 : 40, 40, 255);
    }

    public void dispose() {
        owner = null;
        position = null;
    }
}
