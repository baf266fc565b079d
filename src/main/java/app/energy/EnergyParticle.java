/*
 * Models one energy icon that waits for a start delay and then flies along a curved path from a
 * start point to an end point, shrinking from startScale toward endScale. The constructor
 * precomputes a control point off the straight line and shares one icon texture cached in
 * EnergySystem. Each frame, update advances progress, and draw centers the icon on the current
 * position.
 */
package app.energy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;

import ui.text.Point;
import ui.text.TextBoxRenderer;
import ui.text.ThrottleTimer;

public class EnergyParticle {
    public final Point endPoint;
    public final Point startPoint;
    public final Point controlPoint;
    public final float endScale;
    public final float startScale;
    public TextBoxRenderer image;
    public float progress;
    public Point position;
    public float scale;
    public ThrottleTimer timer = new ThrottleTimer(0);

    public EnergyParticle(float startScale, float endScale, Point startPoint, Point endPoint, float delay) {
        this.scale = startScale;
        this.startScale = startScale;
        this.endScale = endScale;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        position = new Point(startPoint.x, startPoint.y);
        float dx = endPoint.x - startPoint.x;
        float dy = endPoint.y - startPoint.y;
        // The control point is the midpoint shifted by 35% of the distance: start (0,0) and end
        // (100,0) give (50,-35), so the path bows toward negative y.
        controlPoint = midpoint(startPoint, endPoint, (float) Math.sqrt(dx * dx + dy * dy) * 0.35f);
        // The icon is loaded once and cached; EnergySystem.reset nulls it, so the next particle
        // loads it again.
        if (EnergySystem.energyIcon == null)
            EnergySystem.energyIcon = new TextBoxRenderer("extensionRequiredAssets/energy/energy.png");
        image = EnergySystem.energyIcon;

        timer = new ThrottleTimer(delay);
        timer.start();
    }

    public static Point midpoint(Point a, Point c, float controlOffsetY) {
        Point m = new Point();
        m.x = (a.x + c.x) * 0.5f;
        m.y = (a.y + c.y) * 0.5f - controlOffsetY; // slight arch
        return m;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        // Half the scaled width and height are subtracted so that position marks the icon's
        // center.
        TextBoxRenderer.drawImage(polygonSpriteBatch, image, position.x - image.getWidth() / 2 * scale, position.y - image.getHeight() / 2 * scale, scale);
    }

    public boolean isFinished() {
        return progress >= 1.0f;
    }

    public void update() {
        // While the timer reports done, the particle neither moves nor advances progress.
        if (timer.isDone()) {
            if (timer.isExpired()) timer.restart();
            return;
        }
        // Each update adds about 1/45, so the flight takes 45 updates once started; the clamp
        // stops progress at exactly 1 so that isFinished holds.
        progress += 0.022222223f;
        if (progress > 1f) progress = 1f;
        float t = progress;
        float oneMinusT = 1 - t;
        // Quadratic Bezier from the start point through the control point to the end point
        position.x = oneMinusT * oneMinusT * startPoint.x +
                2 * oneMinusT * t * controlPoint.x +
                t * t * endPoint.x;
        position.y = oneMinusT * oneMinusT * startPoint.y +
                2 * oneMinusT * t * controlPoint.y +
                t * t * endPoint.y;
        // As t goes from 0 to 1, the fraction passed to the interpolation only runs from 0 to 0.3.
        scale = Interpolation.k.apply(startScale, endScale, t * 0.3f);
    }
}
