/*
 * Static store for debug mode's on-screen text. It keeps a name-to-string table that many alias
 * setters write, a list of timed messages, and counters and lists that game code fills during a
 * frame. update() copies the counters into the table and then resets frameCount and the bullet
 * list, while render() prunes messages on every call but draws the table only when visible is set.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Named debug values, timed messages and per-frame counters of debug mode. A value set again
 * under the same name replaces the old one; update() runs once a frame. render() draws the
 * messages, and the values while visible.
 */
public class DebugScreenDisplay {
    /**
     * An instance exists only for reset(); every other member is static.
     */
    public static DebugScreenDisplay instance = new DebugScreenDisplay();
    public static boolean enabled;
    public static boolean visible;

    public static DictionaryKeyValue<String, String> values = new DictionaryKeyValue<>();
    public static ArrayList<ToastMessage> messages = new ArrayList<>();

    public static int frameCount;
    public static int updatedEntityCount;
    public static ArrayList<Entity> paintedEntities = new ArrayList<>();
    public static ArrayList<Entity> updatedEntities = new ArrayList<>();
    public static ArrayList<CustomBullet> bullets = new ArrayList<>();
    public static int collisionCount;

    public static void setValue(String name, Object value) {
        // The value is stored as String.valueOf at call time, so null becomes "null" and later
        // changes to the object do not show.
        values.put(name, String.valueOf(value));
    }

    public static void setText(String name, String value) {
        setValue(name, value);
    }

    public static void addText(String name, String value) {
        setValue(name, value);
    }

    public static void setEntry(String name, Object value) {
        setValue(name, value);
    }

    public static void addEntry(String name, Object value) {
        setValue(name, value);
    }

    public static void addDebugValue(String name, Object value) {
        setValue(name, value);
    }

    public static void setDebugValue(String name, Object value) {
        setValue(name, value);
    }

    public static void addDebugText(String name, Object value) {
        setValue(name, value);
    }

    public static void addDisplay(String name, Object value) {
        setValue(name, value);
    }

    public static void removeEntry(String name) {
        values.remove(name);
    }

    public static void showMessage(String text, int durationMs) {
        messages.add(new ToastMessage(text, durationMs));
    }

    public static void showTimedMessage(String text, int durationMs) {
        showMessage(text, durationMs);
    }

    public static void addMessage(String text, int durationMs) {
        showMessage(text, durationMs);
    }

    public static void setListener(AnimationEventListener listener) {
        // The listener is kept only as its string form under a fixed name.
        setValue("animationListener", listener);
    }

    /**
     * Unlike bullets, this list and updatedEntities are not cleared by update() in this class, so
     * they keep growing until cleared elsewhere.
     */
    public static void addPaintedEntity(Entity entity) {
        paintedEntities.add(entity);
    }

    public static void addUpdatedEntity(Entity entity) {
        updatedEntities.add(entity);
    }

    /**
     * A bullet registered for update this frame.
     */
    public static void showBullet(CustomBullet bullet) {
        bullets.add(bullet);
    }

    public static void drawBullet(CustomBullet bullet) {
        setValue("lastBullet", bullet);
    }

    public static void showCollision(GameObject source, GameObject target) {
        // The count keeps growing until reset() sets it to zero; update() only reports it.
        collisionCount++;
        setValue("lastCollision", source + " -> " + target);
    }

    /**
     * Called before each collision pass.
     */
    public void reset() {
        collisionCount = 0;
    }

    public static void render(PolygonSpriteBatch g) {
        // Walking from the end means removing slot i does not shift messages not yet visited; a
        // message is removed when its render, given its slot index, returns true.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).render(g, i)) messages.remove(i);
        }
        if (!visible) return;
        // Rows follow the key order of values; row i is drawn at y = 20 + i * font height, e.g.
        // with a 16-pixel font the third row is at y = 52.
        Object[] names = values.keys();
        for (int i = 0; i < names.length; i++) {
            Bitmap.drawString(g, names[i] + ": " + values.get((String) names[i]), 20, 20 + i * Bitmap.getFontHeight());
        }
    }

    public static void update() {
        // The counters are recorded before frameCount and the bullet list are reset, so the table
        // shows the totals of the frame just ended.
        setValue("frameCount", frameCount);
        setValue("shownCollisions", collisionCount);
        setValue("registeredBullets", bullets.size());
        frameCount = 0;
        bullets.clear();
    }
}
