/*
 * Builds a level backdrop from one JSON entry and draws it each frame. A normal entry loads an
 * image plus optional scroll speed, scaling and layering flags. The path "overlay", a failed load
 * or a disposed instance leaves bitmap null, and draw then fills a rectangle with tint instead.
 * updateScroll shifts the image region once per call.
 */
package app.levelcache;

import display.ScreenInfo;
import tools.FileUtil;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.platform.Bitmap;

public class LevelBackground
{
    public Bitmap     bitmap;
    public float scale         = 1;
    public float uvScrollSpeed;                       // Pixels scrolled per update.
    public boolean uniformScale;
    public Color2     tint            = new Color2(0, 0, 0, 255);
    public boolean drawAboveMap;

    public LevelBackground(JsonValue json)
    {
        //read path
        String path = json.getString("path");
        System.out.println("<<PATH>> " + path);
        // For "overlay" every image option keeps its default; only tint is still read.
        if (!path.equals("overlay")) {
            try {
                bitmap = new Bitmap(path);
            } catch (Exception e) {
                bitmap = null;
            }

            if (bitmap != null && bitmap.texture != null)
                bitmap.setWrap(1, 1);
            else {
                FileUtil.log("BG not found: " + path);
            }

            float speed = 0;
            if (json.G("uvScrollSpeed")) {
                speed = Float.parseFloat(json.getString("uvScrollSpeed"));
            }
            if (json.G("uniformScaleFactor")) {
                uniformScale = json.u("uniformScaleFactor");
            }
            if (json.G("drawAboveMap")) {
                drawAboveMap = json.u("drawAboveMap");
            }

            uvScrollSpeed = speed;
        }
        if (json.G("tint")) {
            // Tint is four comma-separated integers, e.g. "20,30,40,200" gives components 20, 30,
            // 40, 200; fewer parts or non-integers throw out of the constructor.
            String[] vals = json.getString("tint").split(",");
            tint = new Color2(Integer.parseInt(vals[0]), Integer.parseInt(vals[1]), Integer.parseInt(vals[2]), Integer.parseInt(vals[3]));
        }
    }

    public void dispose()
    {
        if (bitmap != null) bitmap.dispose();
        bitmap = null;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch, float cameraX, float cameraY)
    {
        if (bitmap != null) {
            if (bitmap.texture != null) {
                float scaleFactorX = ScreenInfo.getWidth() / bitmap.getWidth();
                float scaleFactorY = ScreenInfo.getHeight() / bitmap.getHeight();
                // With uniformScale the vertical scale reuses the horizontal one, keeping the
                // image's proportions; otherwise each axis is stretched to ScreenInfo's size, e.g.
                // a 540-wide image on a 1080-wide screen scales by 2.
                float scaleFactor = uniformScale ? scaleFactorX : scaleFactorY;

                // The origin passed is the image center and the position is offset by half its
                // size, so the image is centered on the camera point and scales around it.
                Bitmap.drawBitmapTransformed(polygonSpriteBatch,
                        bitmap,
                        MathUtil.toScreenX(cameraX) - bitmap.getWidth() / 2f,
                        MathUtil.toScreenY(cameraY) - bitmap.getHeight() / 2f,
                        -1,
                        -1,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        255,
                        255,
                        255,
                        255,
                        bitmap.getWidth() / 2f,
                        bitmap.getHeight() / 2f,
                        0f,
                        scaleFactorX,
                        scaleFactor
                );
            }
        } else {
            float scaleFactorX = ScreenInfo.getWidth() / 720f;
            float scaleFactorY = ScreenInfo.getHeight() / 1680f;
            float scaleFactor = uniformScale ? scaleFactorX : scaleFactorY;
            // Without an image, a rectangle based on a 720 by 1680 reference size is filled with
            // tint; its width works out to ScreenInfo.getWidth().
            float width = scaleFactorX * 720f;
            float height = scaleFactor * 1680f;
            Bitmap.fillRect(polygonSpriteBatch, GameManager.frameCounter / 2f - width / 2f, GameManager.stateCounter / 2f - height / 2f, width, height, this.tint);
        }
    }

    public void updateScroll()
    {
        if (bitmap != null && bitmap.texture != null) {
            // Speed is in pixels, so dividing by the image height turns it into a fraction of the
            // region; e.g. 4 on a 512-high image scrolls -0.0078125 per call.
            bitmap.region.scroll(0, -(uvScrollSpeed / bitmap.getHeight()));
            bitmap.region.flip(false, true);
        }
    }
}
