/*
 * Holds one floating text message: text, remaining time, position, per-tick velocity, colour,
 * scale, a target scale and an optional finish listener.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.Point;

public class MessageItem {
    public String text;
    public int timeLeft;
    public int duration;
    public Point position;
    public Point velocity;
    public int colorR;
    public int colorG;
    public int colorB;
    public float scale;
    public float targetScale;
    public boolean finished = false;
    public MessageListener onFinish;

    
    
    /**
     * Sets up a white message at scale 0 with no motion and no listener, then records targetScale
     * and duration, which configure never sets.
     */
    public void init(String text, int duration, Point position, float targetScale) {
        configure(text, duration, position, Point.ZERO, 255, 255, 255, 0.0F, null);

        this.targetScale = targetScale;

        this.duration = duration;

    }

    /**
     * This path never sets duration or targetScale, so both stay 0.
     */
    public MessageItem(String text, int timeLeft, Point position, Point velocity, int r, int g, int b, float scale, MessageListener onFinish) {
        configure(text, timeLeft, position, velocity, r, g, b, scale, onFinish);

    }

    public MessageItem(String text, int duration, Point position, float targetScale) {
        init(text, duration, position, targetScale);

    }

    public final void configure(String text, int timeLeft, Point position, Point velocity, int r, int g, int b, float scale, MessageListener onFinish) {
        this.text = text;
        this.timeLeft = timeLeft;
        this.position = new Point(position);//copy!
        this.velocity = new Point(velocity);//copy!
        this.colorB = b;
        this.colorG = g;
        this.colorR = r;
        this.scale = scale;

        // A null listener keeps any listener set earlier instead of clearing it.
        if (onFinish != null)
            this.onFinish = onFinish;
    }
}
