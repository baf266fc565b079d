/*
 * Keeps floating text messages in two lists and steps and draws them each frame. enqueue and add
 * put messages into activeItems; these move by their velocity and, when their time runs out, call
 * their listener and are dropped. Items in exitingItems grow toward targetScale, then shrink
 * before removal. update must run once per frame, because each call takes about 16.67 ms off every
 * message.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class MessageQueue {

    public ArrayList activeItems;
    public ArrayList exitingItems;
    public boolean active = false;
    public GameFont font;

    public MessageQueue(GameFont font) {
        this.font = font;
        activeItems = new ArrayList();
        exitingItems = new ArrayList();
    }

    /**
     * A queue drawn in the default font.
     */
    public MessageQueue() {
        this(Bitmap.defaultFont);
    }

    ///
    /// Enqueue a message
    ///
    public void enqueue(String table, int duration, Point position, Point velocity, int r, int g, int b, float scale, MessageListener onFinish) {

        MessageItem message = new MessageItem(table, duration, position, velocity, r, g, b, scale, onFinish);
        activeItems.add(message);
    }

    public void draw(PolygonSpriteBatch batch) {


        for (int i = 0; i < activeItems.size();i++) {

            MessageItem item = (MessageItem)activeItems.get(i);

            // With no font the method logs and returns at the first item, so nothing more is drawn
            // that frame.
            if (font != null) {
                float sWidth = font.measureWidth(item.text);

                // x is shifted left by half the scaled text width to centre the message on its
                // position.
                font.drawTintedScaled(item.text, batch, (int)(item.position.x - sWidth * item.scale / 2.0F), (int)item.position.y, item.colorR, item.colorG, item.colorB, 255, item.scale);

            } else {
                Debug.log("Warning!!! MessageFont is not set in MessageQueue.cs");
                return;
            }
        }

        for (int i = 0; i < exitingItems.size();i++) {

            MessageItem item = (MessageItem)exitingItems.get(i);

            if (font != null) {
                float sWidth = font.measureWidth(item.text);

                font.drawTintedScaled(item.text, batch, (int)(item.position.x - sWidth * item.scale / 2.0F), (int)item.position.y, item.colorR, item.colorG, item.colorB, 255, item.scale);

            } else {
                Debug.log("Warning!!! MessageFont is not set in MessageQueue.cs");
                return;
            }

        }


    }

    public void update() {

        for (int i = 0; i < activeItems.size();i++) {
            MessageItem item = (MessageItem)activeItems.get(i);
            item.position.x += item.velocity.x;
            item.position.y += item.velocity.y;

            // timeLeft is an int, so the compound subtraction truncates: 1000 becomes 983, taking
            // 17 per call while positive.
            item.timeLeft -= 16.6666666F;
            if (item.timeLeft <= 0) {
                // The listener runs before removal, and i-- keeps the next item from being skipped
                // after the list shifts.
                if (item.onFinish != null)
                    item.onFinish.onComplete();
                activeItems.remove(item);
                i--;
            }
        }



        for (int i = 0; i < exitingItems.size();i++) {
            MessageItem item = (MessageItem)exitingItems.get(i);
            item.timeLeft -= 16.6666666F;
            // When duration is 2000 or less the grow and shrink ranges overlap and grow wins, e.g.
            // with duration 1500 the scale grows while timeLeft is 500 or more; exiting items are
            // removed without calling onFinish.
            if (item.timeLeft <= 0) {

                exitingItems.remove(item);
            } else if (item.timeLeft >= item.duration - 1000) {
                //grow
                item.scale = Utility.lerp(item.scale, item.targetScale, 0.1F);
            } else if (item.timeLeft <= 1000) {
                //shrink over the last second
                item.scale = Utility.decay(item.scale,0.05f);
            }
        }

    }

    public void add(String text, int duration, Point position, Point velocity, int r, int g, int b, float scale) {
        enqueue(text, duration, position, velocity, r, g, b, scale, null);
    }

    public void paint(PolygonSpriteBatch batch) {
        draw(batch);
    }

    /**
     * Clears both lists without calling any listener.
     */
    public void deallocate() {
        activeItems.clear();
        exitingItems.clear();
    }
}
