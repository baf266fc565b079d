/*
 * Draws a textured ribbon behind a moving entity or Spine bone. setup picks the texture and resets
 * every point to the creator's position. Each frame, update moves the head and drags the other
 * points after it, and render turns each pair of neighbouring centre points into one quad drawn
 * through a PolygonSpriteBatch. Trails with a minimum distance, or with ten or more segments, keep
 * a pooled history of recorded positions, while shorter ones ease each point towards the one
 * before it. Points are held in world units, and render sends them relative to position, which is
 * then offset by the camera.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Bone;

public class BitmapTrail {
    public Bitmap bitmap;
    public FrameAnimation frameAnimation;
    public Point position;
    public Entity owner;
    /**
     * Each array has 16 fixed slots; segmentCount must stay at or below 16, since update and
     * render index these arrays by segment.
     */
    public Point[] centerPoints;
    /**
     * Left and right edge points sit widthOffset either side of the matching centre point on x;
     * render rotates them about the centre before drawing.
     */
    public Point[] leftPoints;
    public Point[] rightPoints;
    public Bone positionSource;

    /**
     * Recorded head positions, oldest first, capped at segmentCount entries; its Point objects
     * come from pointPool.
     */
    public ArrayList<Point> history;
    public boolean usesHistory = false;
    public int historyIndex = 0;
    /**
     * Movement on either axis needed before a new history point is recorded; a value above zero
     * turns history mode on.
     */
    public int minDistance;

    public int widthOffset = 8;
    public float fadeStep = 0.01f;
    /**
     * Lerp factor for the first trailing point in easing mode; each later point uses fadeStep
     * less.
     */
    public float fadeAmount = 0.2f;
    public int segmentCount = 5;
    /**
     * Overall 0-255 alpha passed to every draw, on top of the per-vertex fade.
     */
    public int alpha = 255;

    public Point lastPosition = new Point();
    /**
     * Holds exactly segmentCount points once setup has run, and is reused as a ring so recording
     * allocates nothing.
     */
    public ArrayList<Point> pointPool;
    /**
     * lastTrailPoint and sideOffset carry the previous quad's end corners, so the next quad starts
     * from them.
     */
    public Point lastTrailPoint = new Point();
    public Point sideOffset = new Point();
    /**
     * Added to every u coordinate; shiftDown lowers it to scroll the texture.
     */
    public float textureOffset = 0;

    /**
     * Two triangles, 0-1-3 and 3-1-2, cover the four corners of one quad.
     */
    public static final short[] triangleIndices = new short[]{0, 1, 3, 3, 1, 2};
    /**
     * Four vertices of five floats each: x, y, packed colour, u, v. It is shared by all trails, so
     * each quad is filled and drawn before the next one overwrites it.
     */
    public static final float[] vertexBuffer = new float[20];
    /** The vertex colour of a segment; only its alpha changes. Own copy, so Color.WHITE stays white. */
    public static final Color segmentColor = new Color(Color.WHITE);

    public BitmapTrail() {
        new Timer(0.01f);
        position = new Point();
        centerPoints = new Point[16];
        leftPoints = new Point[16];
        rightPoints = new Point[16];

        int i = 0;
        while (i < centerPoints.length) {
            centerPoints[i] = new Point(0, 0);
            leftPoints[i] = new Point(0, 0);
            rightPoints[i] = new Point(0, 0);
            i++;
        }
        history = new ArrayList<>();
        pointPool = new ArrayList<>();
    }

    /**
     * Copies position, mode, segment count, all point arrays and the texture, and leaves history,
     * widths, alpha, owner and bone as they were; both trails must still hold their point arrays.
     */
    public void copyFrom(BitmapTrail other) {
        position.x = other.position.x;
        position.y = other.position.y;
        usesHistory = other.usesHistory;
        segmentCount = other.segmentCount;

        int i = 0;
        while (i < other.centerPoints.length) {
            centerPoints[i].x = other.centerPoints[i].x;
            centerPoints[i].y = other.centerPoints[i].y;
            leftPoints[i].x = other.leftPoints[i].x;
            leftPoints[i].y = other.leftPoints[i].y;
            rightPoints[i].x = other.rightPoints[i].x;
            rightPoints[i].y = other.rightPoints[i].y;
            i++;
        }
        bitmap = other.bitmap;
        frameAnimation = other.frameAnimation;
    }


    public void setup(BulletTrailMetaData args, Entity creator) {
        minDistance = args.minDistance;
        if (minDistance > 0) {
            usesHistory = true;
        } else {
            usesHistory = false;
        }

        positionSource = args.positionSource;

        // On levels 62 and 33 tyre marks become water marks; the name in the metadata itself is
        // changed, so later setups with the same args see "waterMark".
        if (LevelInfo.getCurrentLevel().getId() == 62 || LevelInfo.getCurrentLevel().getId() == 33) {
            if (args.trailName.equals("tyreMark")) {
                args.trailName = "waterMark";
            }
        }

        owner = creator;

        try {
            // A named animation wins; otherwise a name of the form trailN selects
            // trailBitmaps[N-1], e.g. "trail3" gives index 2.
            frameAnimation = BulletTrailPool.trailAnimations.get(args.trailName);
            if (frameAnimation == null) {
                bitmap = BulletTrailPool.trailBitmaps[Integer.parseInt(args.trailName.replace("trail", ""))-1];
            } else {
                bitmap = null;
            }
        } catch (Exception e) {
            // A name that is not trailN, or an index out of range, lands here: the bitmap is
            // looked up by name, and the first trail bitmap is the fallback.
            if (frameAnimation == null) {
                bitmap = BulletTrailPool.bitmapsByName.get(args.trailName);
                if (bitmap == null) {
                    bitmap = BulletTrailPool.trailBitmaps[0];
                }
            }
        }
        segmentCount = args.segmentCount;

        int i = 0;
        // Collapses every point onto the creator, so no quad spans from where an earlier use of
        // this trail left off.
        while (i < centerPoints.length) {
            centerPoints[i].x = creator.position.x;
            centerPoints[i].y = creator.position.y;
            leftPoints[i].x = creator.position.x;
            leftPoints[i].y = creator.position.y;
            rightPoints[i].x = creator.position.x;
            rightPoints[i].y = creator.position.y;
            i++;
        }

        // Two-segment trails ease far more slowly, with 0.04 against 0.2.
        if (args.segmentCount == 2) {
            fadeAmount = 0.04f;
        } else {
            fadeAmount = 0.2f;
        }
        alpha = args.alpha;

        widthOffset = args.width;

        // Widths of 0 or 1 fall back to 6.
        if (widthOffset <= 1) {
            widthOffset = 6;
        }
        history.clear();

        // The pool is rebuilt only when its size differs, so a reused trail with the same segment
        // count keeps its Point objects.
        if (pointPool.size() != segmentCount) {
            pointPool.clear();
            int i2 = 0;
            while (i2 < segmentCount) {
                pointPool.add(new Point(creator.position.x, creator.position.y));
                i2++;
            }
        }
    }

    public void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch gr, Point cameraPos) {
        lastTrailPoint.x = 0;
        lastTrailPoint.y = 0;
        sideOffset.x = 0;
        sideOffset.y = 0;

        float angle = 0;

        // History mode draws over the recorded points once any exist, and otherwise over
        // segmentCount points; n points give n - 1 quads, so a single point draws nothing.
        int numSegments = usesHistory && history.size() > 0 ? history.size() : segmentCount;

        for (int i = 0; i < numSegments - 1; i++) {
            Color color = segmentColor;

            if (usesHistory) {
                // Alpha falls linearly along the trail, e.g. segmentCount 5 gives step 0.25 and
                // quads at 1, 0.75, 0.5 and 0.25.
                float step = 1f / (segmentCount - 1);

                color.a = 1f - i * step;
            } else {
                // Easing-mode trails use an opaque vertex colour and rely on the overall alpha
                // alone.
                color.a = 1;
            }

            // Packed colour for all four vertices; this local hides the alpha field, which still
            // reaches the draw as this.alpha.
            float alpha = color.toFloatBits();

            // Each quad's corners are rotated about their centre points by the angle Utility gives
            // from this centre point to the next, plus 90.
            float nextAngle = (float) Utility.negativeAngleBetweenPoints(centerPoints[i], centerPoints[i + 1]) + 90;

            angle = nextAngle;

            float startXLeft, startYLeft, startXRight, startYRight;

            // Only the first quad computes its start corners; later quads reuse the previous
            // quad's end corners, so neighbouring quads share their joint vertices.
            if (sideOffset.x == 0 && sideOffset.y == 0) {
                startXLeft = Utility.rotatedX(centerPoints[i].x, centerPoints[i].y, leftPoints[i].x, leftPoints[i].y, nextAngle) - position.x;
                startYLeft = Utility.rotatedY(centerPoints[i].x, centerPoints[i].y, leftPoints[i].x, leftPoints[i].y, nextAngle) - position.y;
            } else {
                startXLeft = lastTrailPoint.x;
                startYLeft = lastTrailPoint.y;
            }

            vertexBuffer[0] = startXLeft;
            vertexBuffer[1] = startYLeft;
            vertexBuffer[2] = alpha;
            // u runs from i/(segmentCount - 1) to (i + 1)/(segmentCount - 1), plus textureOffset,
            // e.g. quad 1 of 5 spans 0.25 to 0.5; v is 0 on the left edge and 1 on the right.
            vertexBuffer[3] = (1f / (segmentCount - 1)) * i + textureOffset;
            vertexBuffer[4] = 0f;

            vertexBuffer[5] = Utility.rotatedX(centerPoints[i + 1].x, centerPoints[i + 1].y, leftPoints[i + 1].x, leftPoints[i + 1].y, nextAngle) - position.x;
            vertexBuffer[6] = Utility.rotatedY(centerPoints[i + 1].x, centerPoints[i + 1].y, leftPoints[i + 1].x, leftPoints[i + 1].y, nextAngle) - position.y;
            vertexBuffer[7] = alpha;
            vertexBuffer[8] = (1f / (segmentCount - 1)) * (i + 1) + textureOffset;
            vertexBuffer[9] = 0f;

            vertexBuffer[10] = Utility.rotatedX(centerPoints[i + 1].x, centerPoints[i + 1].y, rightPoints[i + 1].x, rightPoints[i + 1].y, nextAngle) - position.x;
            vertexBuffer[11] = Utility.rotatedY(centerPoints[i + 1].x, centerPoints[i + 1].y, rightPoints[i + 1].x, rightPoints[i + 1].y, nextAngle) - position.y;

            vertexBuffer[12] = alpha;
            vertexBuffer[13] = (1f / (segmentCount - 1)) * (i + 1) + textureOffset;
            vertexBuffer[14] = 1;

            if (sideOffset.x == 0 && sideOffset.y == 0) {
                startXRight = Utility.rotatedX(centerPoints[i].x, centerPoints[i].y, rightPoints[i].x, rightPoints[i].y, nextAngle) - position.x;
                startYRight = Utility.rotatedY(centerPoints[i].x, centerPoints[i].y, rightPoints[i].x, rightPoints[i].y, nextAngle) - position.y;
            } else {
                startXRight = sideOffset.x;
                startYRight = sideOffset.y;
            }

            vertexBuffer[15] = startXRight;
            vertexBuffer[16] = startYRight;

            vertexBuffer[17] = alpha;
            vertexBuffer[18] = i * (1f / (segmentCount - 1)) + textureOffset;
            vertexBuffer[19] = 1;

            lastTrailPoint.x = vertexBuffer[5];
            lastTrailPoint.y = vertexBuffer[6];

            sideOffset.x = vertexBuffer[10];
            sideOffset.y = vertexBuffer[11];

            // A bitmap is drawn when one is set, and otherwise the animation's current frame; a
            // draw failure is swallowed for that quad alone.
            if (bitmap != null) {
                try {
                    // The quad's local coordinates are placed at position minus the camera
                    // position.
                    Bitmap.drawTexturedPolygon(gr, vertexBuffer, position.x - cameraPos.x, position.y - cameraPos.y, 0, 0, 1, 1, triangleIndices, bitmap, 255, 255, 255, this.alpha);
                } catch (Exception e2) {
                    if (Game.isDebugLogging) {
                        e2.printStackTrace();
                    }
                }
            } else if (frameAnimation != null) {
                try {
                    Bitmap.drawTexturedPolygon(gr, vertexBuffer, position.x - cameraPos.x, position.y - cameraPos.y, 0, 0, 1, 1, triangleIndices, frameAnimation.frames[frameAnimation.frameIndex][frameAnimation.animationId].image, 255, 255, 255, this.alpha);

                } catch (Exception e2) {
                    if (Game.isDebugLogging) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Moves the whole trail by 10 on y and scrolls the texture by 0.1.
     */
    public void shiftDown() {
        // History mode also shifts the stored history points, so later frames keep the offset, and
        // it rebuilds the centre points newest first.
        if (segmentCount >= 10 || usesHistory) {

            int i = 0;
            while (i < history.size()) {
                history.get(history.size() - 1 - i).y += 10;

                centerPoints[i].y = history.get(history.size() - 1 - i).y;
                leftPoints[i].y = centerPoints[i].y;
                rightPoints[i].y = centerPoints[i].y;
                i++;
            }
        } else {

            int i2 = 0;
            while (i2 < segmentCount) {
                centerPoints[i2].y += 10;
                leftPoints[i2].y = centerPoints[i2].y;
                rightPoints[i2].y = centerPoints[i2].y;
                i2++;
            }
        }
        textureOffset -= 0.1f;

        // With minDistance at 0 the movement test in update always passes, so every later frame
        // records a point.
        minDistance = 0;
    }

    /**
     * update, render, setup and copyFrom all use these arrays, so none of them may run after this.
     */
    public void deallocate() {
        position = null;
        centerPoints = null;
        leftPoints = null;
        rightPoints = null;
    }

    public void update() {
        // The animation advances here, once per update of this trail.
        if (frameAnimation != null) {
            frameAnimation.update();
        }

        // Long or distance-based trails record a position history; short ones interpolate towards the head
        if (segmentCount >= 10 || usesHistory) {

            if (positionSource != null) {
                position.x = positionSource.getWorldX();
                position.y = positionSource.getWorldY();
            } else {
                position.x = owner.position.x;
                position.y = owner.position.y;
            }

            // Records a point once the head has moved minDistance on either axis, e.g. with
            // minDistance 20, a move from (100, 100) to (115, 125) records because y moved 25.
            if (Math.abs(position.x - lastPosition.x) >= minDistance || Math.abs(position.y - lastPosition.y) >= minDistance) {
                // With the pool sized to segmentCount, the slot reused once the list is full is
                // the oldest history entry; remove(0) then drops it from the front, while the same
                // object stays at the end as the newest.
                Point point = pointPool.get(historyIndex % pointPool.size());
                point.x = position.x;
                point.y = position.y;

                lastPosition.x = point.x;
                lastPosition.y = point.y;

                history.add(point);
                historyIndex++;
                if (history.size() > segmentCount) {
                    history.remove(0);
                }
                if (historyIndex >= pointPool.size()) {
                    historyIndex = 0;
                }
            }

            // The head snaps to the newest recorded point rather than the live position, so
            // between recordings it stays still.
            if (history.length() > 0) {
                position.x = history.get(history.length() - 1).x;
                position.y = history.get(history.length() - 1).y;

                centerPoints[0].x = position.x;
                centerPoints[0].y = position.y;
                leftPoints[0].x = centerPoints[0].x - widthOffset;
                leftPoints[0].y = centerPoints[0].y;
                rightPoints[0].x = centerPoints[0].x + widthOffset;
                rightPoints[0].y = centerPoints[0].y;
            }

            // Fills slots 1 onwards from the history walked newest to oldest, so the slot index
            // grows with age.
            int i2 = history.length() - 2;
            int i3 = 1;

            while (i2 >= 0) {
                centerPoints[i3].x = history.get(i2).x;
                centerPoints[i3].y = history.get(i2).y;
                leftPoints[i3].x = centerPoints[i3].x - widthOffset;
                leftPoints[i3].y = centerPoints[i3].y;
                rightPoints[i3].x = centerPoints[i3].x + widthOffset;
                rightPoints[i3].y = centerPoints[i3].y;

                i2--;
                i3++;
            }
        } else {
            if (positionSource != null) {
                position.x = positionSource.getWorldX();
                position.y = positionSource.getWorldY();
            } else {
                position.x = owner.position.x;
                position.y = owner.position.y;
            }

            // In easing mode slot 0 follows the live head exactly.
            centerPoints[0].x = position.x;
            centerPoints[0].y = position.y;
            leftPoints[0].x = position.x - widthOffset;
            leftPoints[0].y = position.y;
            rightPoints[0].x = position.x + widthOffset;
            rightPoints[0].y = position.y;

            float step = fadeStep;
            float fadeAmount = this.fadeAmount;

            // Each point moves part of the way to its predecessor's new position, and the factor
            // falls by fadeStep per slot; with 0.2 and 0.01, slot 1 uses 0.19 and slot 2 uses
            // 0.18, so farther points lag more.
            for (int i4 = 1; i4 < segmentCount; i4++) {
                fadeAmount -= step;

                centerPoints[i4].x = Utility.lerp(centerPoints[i4].x, centerPoints[i4 - 1].x, fadeAmount);
                centerPoints[i4].y = Utility.lerp(centerPoints[i4].y, centerPoints[i4 - 1].y, fadeAmount);
                leftPoints[i4].x = centerPoints[i4].x - widthOffset;
                leftPoints[i4].y = centerPoints[i4].y;
                rightPoints[i4].x = centerPoints[i4].x + widthOffset;
                rightPoints[i4].y = centerPoints[i4].y;
            }
        }
    }
}
