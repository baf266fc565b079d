/*
 * Models one on-screen element as a centre position plus a rectangle (left, right, top, bottom)
 * derived from it, in one of four kinds: plain bounds, single-image button, frame-cycling button
 * or text button. The factories build on each other: createBounds sets size and rectangle,
 * createImage adds one frame and makes the object interactive, and createFromFrames swaps in a
 * frame array; the other factories take their size from the first frame. setPosition recomputes
 * the rectangle from width, height, scale and layoutScale, so those must be set before it runs.
 * Hit tests and debug outlines read that rectangle, while displayScale affects only how bitmaps
 * are drawn.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIObject implements SelectableButton {

    /**
     * Set while disposeBitmaps runs so that a re-entrant call returns at once instead of disposing
     * the frames twice.
     */
    public boolean disposing = false;
    /**
     * Kind codes kept in type; renderWithAlpha and nextFrame branch on them.
     */
    public static final short BOUNDS = 0;
    public static final short BUTTON = 1;
    public static final short BUTTONANIMATED = 2;
    public static final short TEXTBUTTON = 3;
    public Bitmap[] frames;
    /**
     * Index into frames for bitmap kinds; a TEXTBUTTON uses it as a 0/1 highlight toggle instead.
     */
    public int frame;
    public String text;
    public int width, height;
    /**
     * The rectangle edges are written only by setPosition; top is y minus half the height, so y
     * grows downward.
     */
    public float left;
    public float right;
    public float top;
    public float bottom;
    public short type;
    public boolean interactive;
    public float positionX;
    public float positionY;
    /**
     * scale and layoutScale both size the rectangle; displayScale only multiplies scale when a
     * bitmap is drawn.
     */
    public float scale = 1f;
    public float layoutScale = 1f;
    public float displayScale = 1;
    public int objectId;

    public GUIObjectEventListener listener;

    public GUIObject(int id) {
        objectId = id;
        this.listener = null;
    }

    /**
     * Width and height are truncated to int. A BOUNDS object is non-interactive, so containsPoint
     * returns false and renderWithAlpha draws nothing.
     */
    public static GUIObject createBounds(int id, float positionX, float positionY, float width, float height) {
        GUIObject go = new GUIObject(id);
        go.width = (int) width;
        go.height = (int) height;
        go.setPosition(positionX, positionY);
        go.type = BOUNDS;
        go.interactive = false;
        return go;
    }

    public static GUIObject createImage(int id, float positionX, float positionY, Bitmap frame, float width, float height) {
        GUIObject image = GUIObject.createBounds(id, positionX, positionY, width, height);
        image.frames = new Bitmap[]{frame};
        image.frame = 0;
        image.type = BUTTON;
        image.interactive = true;
        return image;
    }

    /**
     * Passes a null frame to createImage and then replaces the whole array; rendering later
     * indexes frames[frame], so the array needs at least one element.
     */
    public static GUIObject createFromFrames(int id, int positionX, int positionY, Bitmap frames[], float width, float height) {
        GUIObject image = GUIObject.createImage(id, positionX, positionY, null, width, height);
        image.frames = frames;
        image.frame = 0;
        image.type = BUTTONANIMATED;
        return image;
    }

    /**
     * The size is read from frames[0], so an empty array throws ArrayIndexOutOfBoundsException
     * here.
     */
    public static GUIObject createScaled(int id, int positionX, int positionY, Bitmap frames[], float scale) {
        GUIObject backButton = GUIObject.createFromFrames(id, positionX, positionY, frames, frames[0].getWidth(), frames[0].getHeight());
        backButton.scale = scale;
        return backButton;
    }

    public static GUIObject createFrames(int id, int positionX, int positionY, Bitmap frames[]) {
        GUIObject go = GUIObject.createFromFrames(id, positionX, positionY, frames, frames[0].getWidth(), frames[0].getHeight());
        go.scale = 1;
        return go;
    }

    public static GUIObject createFromBitmap(int id, float positionX, float positionY, Bitmap frame) {
        return GUIObject.createImage(id, positionX, positionY, frame, frame.getWidth(), frame.getHeight());
    }

    /**
     * setPosition is called again with the object's own position because scale and layoutScale
     * change after createFromFrames computed the rectangle. Example: a 100-pixel-wide frame at
     * x=200 with size 1.5 and layoutScale 2 gives a half-width of 100*1.5*2/2=150, so left=50 and
     * right=350.
     */
    public static GUIObject createAnimatedLabeled(int id, String label, int positionX, int positionY, Bitmap[] frames, float size, float layoutScale) {
        GUIObject go = GUIObject.createFromFrames(id, positionX, positionY, frames, frames[0].getWidth(), frames[0].getHeight());
        go.scale = size;
        go.text = label;
        go.layoutScale = layoutScale;
        go.setPosition(go.getPositionX(), go.getPositionY());
        return go;
    }

    public static GUIObject createText(int id, String text, int positionX, int positionY, int width, int height)
    {
        return createScaledText(id, text, positionX, positionY, width, height, 1.0f);
    }

    /**
     * width and height are multiplied by scale here, and setPosition multiplies by scale again.
     * Example: width 100 at scale 2 stores 200, and the half-extent is 200*2/2=200, so the
     * rectangle is 400 wide.
     */
    public static GUIObject createScaledText(int id, String text, int positionX, int positionY, int width, int height, float scale)
    {
        GUIObject textButton = new GUIObject(id);
        textButton.scale = scale;
        textButton.width = (int)(width * scale);
        textButton.height = (int)(height * scale);

        textButton.setPosition(positionX, positionY);

        textButton.type = TEXTBUTTON;
        textButton.interactive = true;
        textButton.text = text;

        return textButton;
    }

    public boolean containsPoint(int x, int y) {
        if (this.interactive) {
            // The inequalities are strict, so a point lying exactly on an edge misses.
            return x > this.left && x < this.right && y > this.top && y < this.bottom;
        }
        return false;
    }

    public float getBottom() {
        return this.bottom;
    }

    public int getId() {
        return this.objectId;
    }

    public float getLeft() {
        return this.left;
    }

    public float getRight() {
        return this.right;
    }

    public float getTop() {
        return this.top;
    }

    public float getPositionX() {
        return this.positionX;
    }

    public float getPositionY() {
        return this.positionY;
    }

    public void render(PolygonSpriteBatch gc) {
        // For bitmap kinds renderWithAlpha already draws the debug outline, so with debugging on
        // it is drawn twice.
        this.renderWithAlpha(gc, 255.0f);
        this.renderDebugBounds(gc);
    }

    /**
     * alpha is on a 0–255 scale and is truncated to int. Text buttons skip the bitmap path
     * entirely.
     */
    public void renderWithAlpha(PolygonSpriteBatch gc, float alpha) {
        if (this.type == BOUNDS || !this.interactive) {
            return;
        }
        if (this.type == TEXTBUTTON) {
            this.renderText(gc);
            return;
        }
        // The draw offset is half the frame size and the origin is the frame centre, so scaling by
        // scale*displayScale keeps the image centred on the position, which is truncated to whole
        // pixels.
        Bitmap.drawBitmapWithAlpha(gc, this.frames[this.frame], (float) ((int) this.positionX) - this.frames[this.frame].getWidth() / 2, (float) ((int) this.positionY) - this.frames[this.frame].getHeight() / 2, (float) (this.frames[this.frame].getWidth() / 2), (float) (this.frames[this.frame].getHeight() / 2), 0.0f, this.scale * displayScale, this.scale * displayScale, (int) alpha);
        this.renderDebugBounds(gc);
    }

    public void renderDebugBounds(PolygonSpriteBatch gc) {
        if (Debug.enabled) {
            Bitmap.drawRectOutline(gc, this.left, this.top, Math.abs(this.left - this.right), Math.abs(this.top - this.bottom), 255, 0, 0, 255, 1);
        }
    }

    /**
     * A frame above 0 fills the rectangle green as a highlight. The text is centred by its
     * measured width and line height at scale squared, so scale 2 draws text at 4×.
     */
    public final void renderText(PolygonSpriteBatch gc) {
        if (this.frame > 0) {
            Bitmap.fillRect(gc, this.left, this.top, this.right - this.left, this.bottom - this.top, 0, 255, 0, 255);
        }
        Bitmap.drawScaledText(gc, this.text,
                this.positionX - Bitmap.defaultFont.measureWidth(this.text) * this.scale * this.scale / 2.0f,
                this.positionY - Bitmap.defaultFont.getLineHeight() * this.scale * this.scale / 2.0f,
                this.scale * this.scale);
        // This red outline is drawn on every call, whether or not Debug.enabled is set.
        Bitmap.drawLine(gc, this.left, this.top, this.right, this.top, 1, 255, 0, 0, 255);
        Bitmap.drawLine(gc, this.right, this.top, this.right, this.bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(gc, this.left, this.top, this.left, this.bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(gc, this.left, this.bottom, this.right, this.bottom, 1, 255, 0, 0, 255);
    }

    /**
     * Example: width 80, height 40, both scales 1, at (100,50) gives left 60, right 140, top 30
     * and bottom 70.
     */
    public void setPosition(float x, float y) {
        this.positionX = x;
        this.positionY = y;
        int width = this.width;
        int height = this.height;
        this.left = x - width * this.scale * this.layoutScale / 2.0f;
        this.right = x + width * this.scale * this.layoutScale / 2.0f;
        this.top = y - height * this.scale * this.layoutScale / 2.0f;
        this.bottom = y + height * this.layoutScale * this.scale / 2.0f;
    }

    /**
     * A TEXTBUTTON toggles frame between 0 and 1 and then returns at the second check. A
     * BUTTONANIMATED wraps to 0 after its last frame; any other kind stays unchanged.
     */
    public void nextFrame() {
        if (this.type == TEXTBUTTON) {
            ++this.frame;
            if (this.frame > 1) {
                this.frame = 0;
            }
        }
        if (this.type != BUTTONANIMATED) {
            return;
        }
        ++this.frame;
        if (this.frame >= this.frames.length) {
            this.frame = 0;
        }
    }

    /**
     * Disposes each frame and clears the listener, then resets the guard so the object could be
     * disposed again after new frames are set.
     */
    public void disposeBitmaps() {
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        if (this.frames != null) {
            for (int i = 0; i < this.frames.length; ++i) {
                this.frames[i].dispose();
            }
        }
        this.frames = null;
        this.listener = null;
        this.disposing = false;
    }

    @Override
    public void setScale(float d) {
        this.displayScale = d;
    }

    @Override
    public float getPriority() {
        return 0.0f;
    }

    @Override
    public float getScreenY() {
        return positionY;
    }

    @Override
    public float getScreenX() {
        return positionX;
    }

    @Override
    public float getWidth() {
        return getRight() - getLeft();
    }

    @Override
    public float getHeight() {
        return getBottom() - getTop();
    }

    @Override
    public void press() {

    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return !interactive;
    }

    @Override
    public void setSelected(boolean p) {
        this.displayScale = 1;
    }

    @Override
    public boolean isAutoButton() {
        return false;
    }

    public void update() {

    }

    @Override
    public void release() {

    }

    /**
     * Any exception thrown while disposing is caught and ignored. Unlike disposeBitmaps, this
     * leaves the listener in place.
     */
    public void deallocate() {
        try {
            if (this.frames != null) {
                for (int i = 0; i < this.frames.length; ++i) {
                    this.frames[i].dispose();
                }
            }
        } catch (Exception e) {
        }

        this.frames = null;
    }

    @Override
    public String toString() {
        return super.toString() + " ID : " + this.objectId;
    }

}
