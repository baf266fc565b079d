/*
 * Shows one image centred on screen, spinning as it shrinks or grows, with four black rectangles
 * covering everything around it so only a window about the size of the scaled image stays open.
 * State 0 spins and shrinks the image until its scale is almost zero, then moves to state 1, which
 * holds still. State 2 is entered from outside; it spins the other way and grows with an
 * accelerating step until the scale reaches 6.5, then moves to state 3. onUpdate recomputes the
 * image placement and all four rectangles on each tick, and onDraw paints the rectangles and then
 * the image.
 */
package app.transition;

import com.taltavik.debug.Debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;

public class ImageRotateTransition extends TransitionBase {
    public Bitmap headImage;
    public int alpha;
    public float
            imageX,
            imageY,
            originX,
            originY,
            scaleStep,
            scaleStart;

    // rotation and scale of the last update
    public static float lastRotation=0, lastScale=0;

    // Define the transition borders
    public Rect topRect,bottomRect,leftRect,rightRect;

    public boolean disposing=false;

    // Rotation variables
    public float rotationSpeed , rotation,scale;

    public ImageRotateTransition() {
        super();
        initialize();
        // Starting from scale 2.0, a step of 0.032 per update takes the scale below 0.000001 after
        // 63 updates (62 updates leave 0.016). By then rotation has advanced 63 × 2.8 = 176.4.
        scaleStep = 2.0f * 0.016f;
        rotationSpeed = 2.8f;


        // Initialize rotation variables
        rotation = 0;
        // onStateChanged(0) set scaleStart to 2.0 during initialize, so scale starts at 2.0.
        scale = scaleStart;

        state = 0;
    }

    public static void resetStatics(){
    }
    @Override
    public void unlock(){
        // The disposing flag blocks re-entry while the image and rectangles are released.
        // Afterwards onDraw and onUpdate need loadResources to run again, because they read these
        // fields.
        if(disposing) return;
        disposing=true;
        if (headImage != null)headImage.dispose();
        headImage = null;
        if(topRect!=null) topRect.reset(); topRect=null;
        if(bottomRect!=null) bottomRect.reset(); bottomRect=null;
        if(leftRect!=null) leftRect.reset(); leftRect=null;
        if(rightRect!=null) rightRect.reset(); rightRect=null;

        super.unlock();
        disposing=false;
    }
    @Override
    public void releaseResources() {
        headImage = null;
        Debug.log("DISPOSED ScreenAnimImageRotate");
    }

    @Override
    public void loadResources() {
        headImage = new Bitmap("Images/GUI/playerDieScreen/head.png");

        setState(0);

        float poplerasAtual = scale * headImage.getHeight();
        float temb = scale * headImage.getWidth();

        // These first rectangles use imageX and imageY as they stand at load time. onUpdate
        // overwrites all four with set on every tick.
        topRect = new Rect(-10, -10, GameManager.screenWidth + 20, imageY + 10);
        bottomRect = new Rect(-10, imageY + poplerasAtual - 20, GameManager.screenWidth + 10, GameManager.screenHeight - poplerasAtual - imageY + 10);

        poplerasAtual+=10;
        leftRect = new Rect(-10, imageY - 20, imageX + 10, poplerasAtual);
        rightRect = new Rect(imageX + temb - 20, imageY - 20, GameManager.screenWidth - temb - imageX + 10, poplerasAtual);
        disposed = false;
    }

    @Override
    public void onDraw(PolygonSpriteBatch batch) {
        Bitmap.fillRect(batch,topRect.getX(), topRect.getY(), topRect.getWidth(), topRect.getHeight(), 0, 0, 0, alpha);
        Bitmap.fillRect(batch, bottomRect.getX(), bottomRect.getY(), bottomRect.getWidth(), bottomRect.getHeight(), 0, 0, 0, alpha);
        Bitmap.fillRect(batch,leftRect.getX(), leftRect.getY(), leftRect.getWidth(), leftRect.getHeight(), 0, 0, 0, alpha);
        Bitmap.fillRect(batch,rightRect.getX(), rightRect.getY(), rightRect.getWidth(), rightRect.getHeight(), 0, 0, 0, alpha);


        Bitmap.drawBitmap(batch,headImage, imageX, imageY, originX, originY, rotation, scale, scale);
    }

    @Override
    public void onStateChanged(int state) {
        if (state == 1) {
            scale = 0.000001f;
            rotation = lastRotation;
        }
        if (state == 0) {
            rotation = 0;
            scale = 2.0f;
            alpha = 255;
            scaleStart = 2.0f;
        }
    }

    @Override
    public void onUpdate() {
        switch (getState()) {
            case 0:
                // Update rotation
                rotation += rotationSpeed;


                scale -= scaleStep;


                if (scale < 0.000001f) {
                    setState(1);
                }

                break;
            case 1:
                break;
            case 2:

                // Update rotation
                rotation -= rotationSpeed;

                scale += scaleStep;
                scaleStep += 0.003f;

                if (scale >= 6.5f) {
                    setState(3);
                }
                break;
        }

        alpha = alpha > 255 ? 255 : alpha;

        float poplerasAtual = scale * headImage.getHeight();
        float temb = scale * headImage.getWidth();

        // imageX and imageY place the unscaled image in the centre. originX and originY are its
        // midpoint, and drawBitmap receives them as the pivot for rotation and scale.
        imageX = GameManager.screenWidth / 2 - headImage.getWidth() / 2;
        imageY = GameManager.screenHeight / 2 - headImage.getHeight() / 2;

        // recmX and recpY are the top-left corner of the scaled image when it is centred on
        // screen.
        float recmX = GameManager.screenWidth / 2 - temb / 2;
        float recpY = GameManager.screenHeight / 2 - poplerasAtual / 2;

        // The rectangles overlap the scaled image by a quarter of its scaled width, but never by
        // less than 20. Example: a width of 100 at scale 2 gives 50, while at scale 0.5 it gives
        // 12.5, which is raised to 20.
        float innerOffset = 0.25f * headImage.getWidth() * scale;
        if (innerOffset < 20) {
            innerOffset = 20;
        }

        originX = headImage.getWidth() / 2;
        originY = headImage.getHeight() / 2;

        topRect.set(-10, -10, GameManager.screenWidth + 20, recpY + innerOffset);
        bottomRect.set(-10, recpY + poplerasAtual - innerOffset, GameManager.screenWidth + 10, GameManager.screenHeight - poplerasAtual - recpY + innerOffset + 10);
        leftRect.set(-10, recpY - 20, recmX + innerOffset, poplerasAtual + 20);
        rightRect.set(recmX + temb - innerOffset, recpY - 20, GameManager.screenWidth - temb - recmX + innerOffset + 10, poplerasAtual + 20);


        lastRotation = rotation;
        lastScale=scale;
    }
}
