/*
 * Static helpers shared across the game: 2D geometry with angles in degrees, angle stepping and
 * interpolation, literal and regex string splitting with numeric parsing, array growth, and
 * conversions between world, map and screen coordinates. The rotation family (rotatedX/Y,
 * scaledRotated, affine and scaledAffine) uses one convention, in which 90 degrees maps the offset
 * (1,0) to (0,-1). buildPolygonVertices and buildMeshData order an edge list into a chain by
 * combining findChainEnds, which picks the start, with findSegmentWith, which is called repeatedly
 * and relies on used lines being marked -99. The coordinate helpers read global state from
 * GameManager, CameraController and PolygonMap.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Holds no state of its own; every member is static and may be called from anywhere, though the
 * camera and viewport helpers read the current global camera and screen values.
 */
public class Utility {

    /**
     * Subtracts A from B and divides by the length, so A(0,0), B(3,4) gives (0.6,0.8); when A and
     * B coincide the norm is 0 and both components become NaN.
     */
    public static Point unitDirection(Point A, Point B) {
        Point p = new Point();
        p.x = B.x - A.x;
        p.y = B.y - A.y;

        float norm = (float) Math.sqrt(p.x * p.x + p.y * p.y);
        p.x /= norm;
        p.y /= norm;

        return p;
    }

    /**
     * Splits each entry with the literal splitter and keeps only entries that produce exactly two
     * pieces, trimmed; "a=b=c" yields three pieces and is silently dropped, as is an entry with no
     * delimiter.
     */
    public static DictionaryKeyValue<String, String> parseKeyValuePairs(String[] array, String delimiter) {
        DictionaryKeyValue<String, String> result = new DictionaryKeyValue<String, String>();
        String temp[];

        for (int i = 0; i < array.length; i++) {
            temp = splitByDelimiter(array[i], delimiter);
            if (temp.length == 2) {
                result.put(temp[0].trim(), temp[1].trim());
            }
        }

        return result;
    }

    /**
     * Returns the offset from the first point to the second divided by f, so (0,0) to (10,4) with
     * f = 2 gives (5,2).
     */
    public static Point scaledDelta(float x1, float y1, float x2, float y2, float f) {
        Point p = new Point();
        p.x = x2 - x1;
        p.y = y2 - y1;

        p.x = p.x / f;
        p.y = p.y / f;

        return p;
    }

    /**
     * Any entry that Float.parseFloat rejects throws NumberFormatException, so callers must pass
     * purely numeric strings.
     */
    public static float[] parseFloatArray(String[] array) {
        int arrayDimension = array.length;
        float a[] = new float[arrayDimension];

        for (int i = 0; i < a.length; i++) {
            a[i] = Float.parseFloat(array[i]);
        }

        return a;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;

        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Removes every round and square bracket anywhere in the string, then splits on commas; blank
     * pieces become 0, so "(1, ,2)" gives [1,0,2] and "[3,4]" gives [3,4].
     */
    public static float[] parseFloatVector(final String s) {
        String marixString = s.replace("(", "").replace(")", "").replace("[", "").replace("]", "");
        String[] temp = splitByDelimiter(marixString, ",");

        int arrayDimension = temp.length;
        float[] a = new float[arrayDimension];

        for (int i = 0; i < a.length; i++) {
            a[i] = temp[i].trim().equalsIgnoreCase("") ? 0 : Float.parseFloat(temp[i].trim());
        }

        return a;
    }

    public static float distanceBetween(Point A, Point B) {
        return distance(A.x, A.y, B.x, B.y);
    }

    /**
     * Each row is parsed on its own by parseFloatVector, so the result can be jagged when rows
     * hold different counts.
     */
    public static float[][] parseFloatMatrix(String[] array) {
        int matrixDimension = array.length;
        float a[][] = new float[matrixDimension][];

        for (int i = 0; i < a.length; i++) {
            a[i] = parseFloatVector(array[i]);
        }

        return a;
    }

    /**
     * Linear scan with a strict comparison, so on a tie the earlier index wins; an empty array
     * throws on a[0].
     */
    public static int indexOfClosest(final float[] a, float value) {
        int index = 0;
        float minDistance = Math.abs(value - a[0]);

        for (int i = 1; i < a.length; i++) {
            final float temp = Math.abs(value - a[i]);
            if (temp < minDistance) {
                minDistance = temp;
                index = i;
            }
        }

        return index;
    }

    /**
     * Rotates the unit vectors once to get the 2x2 matrix columns, then applies the matrix to each
     * offset from center. newA must already hold a.length Point objects. Passing the same array as
     * a and newA works, because both coordinates are read into locals before writing.
     */
    public static void rotatePoints(final Point center, final Point[] a, float angle, Point[] newA) {
        float rX0 = 0;
        float rY0 = 0;

        final float rX1 = rotatedX(rX0, rY0, 1, 0, angle);
        final float rY1 = rotatedY(rX0, rY0, 1, 0, angle);

        final float rX2 = rotatedX(rX0, rY0, 0, 1, angle);
        final float rY2 = rotatedY(rX0, rY0, 0, 1, angle);

        for (int i = 0; i < a.length; i++) {
            float x = a[i].x - center.x;
            float y = a[i].y - center.y;

            newA[i].x = x * rX1 + y * rX2 + center.x;
            newA[i].y = x * rY1 + y * rY2 + center.y;
        }
    }

    // Returns the first two vertex indices that are used by exactly one line.
    public static int[] findChainEnds(final float[][] lines) {
        // Tests vertex indices 0 through lines.length; an open chain of n lines has n+1 vertices,
        // so that range covers it. For lines {0,1},{1,2}, vertex 1 touches two lines and the
        // result is [0,2]. If fewer than two ends exist, as in a closed loop, the unfilled slots
        // stay 0.
        int[] chainEnds = new int[2];
        int i = 0;
        int min = 0;

        while (i <= lines.length) {
            int matches = 0;

            for (int j = 0; j < lines.length; j++) {
                // Line entries are floats compared against the int index, so indices must be
                // stored as whole numbers.
                if (lines[j][0] == i || lines[j][1] == i) {
                    matches++;
                    // Counting stops at two because only "exactly one" matters.
                    if (matches > 1)
                        break;
                }
            }

            if (matches == 1) {
                chainEnds[min] = i;
                min++;
                if (min == 2) {
                    break;
                }
            }

            i++;
        }

        return chainEnds;
    }

    public static void rotatePointsAroundOrigin(Point[] a, float angle, Point[] rotatedA) {
        rotatePoints(Point.ZERO, a, angle, rotatedA);
    }

    public static float atanDegrees(float r) {
        return (float) Math.toDegrees(Math.atan(r));
    }

    /**
     * Takes dx before dy and swaps them into Math.atan2, so (0,1) gives 90 and (-1,0) gives 180.
     */
    public static float atan2Degrees(float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * Runs inline when already on the thread recorded in GameGDX.mainThreadId; otherwise it queues
     * the task with postRunnable, so from other threads the task has not run yet when this
     * returns.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread().getId() == GameGDX.mainThreadId)
            runnable.run();
        else
            Gdx.app.postRunnable(runnable);
    }

    /**
     * Throws on an empty array because it seeds from a[0].
     */
    public static float minOfArray(float a[]) {
        float x = a[0];

        for (int i = 1; i < a.length; i++)
            x = Math.min(x, a[i]);

        return x;
    }

    /**
     * Normalises value into [0,1] between the edges, then applies 6x^5 - 15x^4 + 10x^3, so the
     * midpoint maps to 0.5 and both ends have zero slope; note that clamp takes (min, max, value).
     */
    static public float smootherStep(float edge0, float edge1, float value) {
        float x = clamp(0f, 1f, (value - edge0) / (edge1 - edge0));
        return x * x * x * (x * (x * 6 - 15) + 10);
    }

    // A line whose first index is -99 has already been consumed.
    public static float[] findSegmentWith(final float[][] lines, int pointIndex) {
        // Returns the caller's own row, not a copy, which is what lets the builders mark it
        // consumed; a consumed row still matches on its second index but is skipped by the inner
        // check.
        for (int i = 0; i < lines.length; i++) {
            if (lines[i][0] == pointIndex || lines[i][1] == pointIndex) {
                if (lines[i][0] != -99) {
                    return lines[i];
                }
            }
        }

        return null;
    }

    /**
     * Uses String.split, so the delimiter is a regular expression ("." or "|" must be escaped) and
     * trailing empty pieces are dropped, unlike splitByDelimiter.
     */
    public static String[] splitString(String s, String delimiter) {
        return s.split(delimiter);
    }

    /**
     * With no arguments it returns -Float.MAX_VALUE; NaN values never win because every comparison
     * with NaN is false.
     */
    public static float maxValue(float... values) {
        float max = -Float.MAX_VALUE;

        for (float val : values)
            if (val >= max)
                max = val;

        return max;
    }

    /**
     * Literal split that appends to the supplied list and then returns everything in it, including
     * entries that were already there before the call; "a,,b" adds "a", "" and "b".
     */
    public static String[] splitToList(String s, String delimiter, ArrayList list) {
        int pos = s.indexOf(delimiter);

        while (pos != -1) {
            String str = s.substring(0, pos);
            list.add(str);
            s = s.substring(pos + delimiter.length());
            pos = s.indexOf(delimiter);
        }

        list.add(s);
        int size = list.size();
        String splitStr[] = new String[size];

        for (int i = 0; i < size; i++) {
            splitStr[i] = (String) list.get(i);
        }

        return splitStr;
    }

    /**
     * With no arguments it returns Float.MAX_VALUE.
     */
    public static float minValue(float... values) {
        float min = Float.MAX_VALUE;

        for (float val : values)
            if (val <= min)
                min = val;

        return min;
    }

    /**
     * Literal split that keeps empty pieces, including trailing ones: "1,2," gives ["1","2",""],
     * and null is treated as empty so it yields one empty piece.
     */
    public static String[] splitByDelimiter(String s, String delimiter) {
        ArrayList list = new ArrayList();

        if (s == null) {
            s = "";
        }

        int pos = s.indexOf(delimiter);

        while (pos != -1) {
            String str = s.substring(0, pos);
            list.add(str);
            s = s.substring(pos + delimiter.length());
            pos = s.indexOf(delimiter);
        }

        list.add(s);
        String splitStr[] = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {
            splitStr[i] = (String) list.get(i);
        }
        return splitStr;
    }

    /**
     * Compares squared distances to avoid a sqrt and reads only the first two columns of each row;
     * ties keep the earlier index, and an empty input returns 0.
     */
    public static int nearestPointIndex(float[][] nearestPoint, Point p) {
        int nearestIndex = 0;

        for (int i = 0; i < nearestPoint.length; i++) {
            float dist = squaredDistanceBetween(p, new Point(nearestPoint[i][0], nearestPoint[i][1]));
            float compareDist = squaredDistanceBetween(p, new Point(nearestPoint[nearestIndex][0], nearestPoint[nearestIndex][1]));

            if (dist < compareDist) {
                nearestIndex = i;
            }
        }

        return nearestIndex;
    }

    public static int orientation(Point p, Point q, Point r) {
        // Cross product of p->q and q->r with the y difference first; for p(0,0), q(1,0), r(1,1)
        // val is -1, so the result is 2.
        float val = (q.y - p.y) * (r.x - q.x) - (q.x - p.x) * (r.y - q.y);

        if (val == 0) return 0;  // colinear
        return (val > 0) ? 1 : 2; // clock or counterclock wise
    }

    /**
     * The new tail slots hold 0, or null in the other grow helpers; callers must keep their own
     * count of used slots.
     */
    public static int[] growIntArray(int[] a, int growth) {
        int[] b = new int[a.length + growth];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    /**
     * Returns a random integer point between the camera's left/right and top/bottom edges, with
     * each edge truncated to int before sampling.
     */
    public static Point getCameraOrigin() {
        int ox = PlatformService.randomIntInRange((int) CameraController.getLeft(), (int) CameraController.getRight());
        int oy = PlatformService.randomIntInRange((int) CameraController.getTop(), (int) CameraController.getBottom());

        return new Point(ox, oy);
    }

    public static Entity[] growEntityArray(Entity[] a, int growth) {
        Entity[] b = new Entity[a.length + growth];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    /**
     * With origin (0,0) and theta 90, the point (1,0) gives x 0 here and y -1 from rotatedY.
     */
    public static float rotatedX(float x0, float y0, float x1, float y1, float theta) {
        return x0 + (x1 - x0) * cosDegrees(theta) + (y1 - y0) * sinDegrees(theta);
    }

    public static Object[] growObjectArray(Object[] a, int growth) {
        Object[] b = new Object[a.length + growth];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    /**
     * Copies only the row references, so the added rows are null and the existing rows are shared
     * with a.
     */
    public static int[][] growIntMatrix(int[][] a, int growth) {
        int[][] b = new int[a.length + growth][];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    public static float rotatedY(float x0, float y0, float x1, float y1, float theta) {
        return y0 - (x1 - x0) * sinDegrees(theta) + (y1 - y0) * cosDegrees(theta);
    }

    public static SpriteFrame[][] growFrameArray(final SpriteFrame[][] a, int growth) {
        final SpriteFrame[][] b = new SpriteFrame[a.length + growth][];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    /**
     * Integer.parseInt accepts no surrounding spaces, so " 1" throws NumberFormatException.
     */
    public static int[] parseIntArray(String[] array) {
        int arrayDimension = array.length;
        int[] a = new int[arrayDimension];
        for (int i = 0; i < a.length; i++) a[i] = Integer.parseInt(array[i]);
        return a;
    }

    /**
     * Scales the offset per axis before rotating it, so xScale and yScale act in the unrotated
     * frame.
     */
    public static float scaledRotatedX(float x0, float y0, float x1, float y1, float angle, float xScale, float yScale) {
        return x0 + (x1 - x0) * xScale * cosDegrees(angle) + (y1 - y0) * yScale * sinDegrees(angle);
    }

    public static float scaledRotatedY(float x0, float y0, float x1, float y1, float angle, float xScale, float yScale) {
        return y0 - (x1 - x0) * xScale * sinDegrees(angle) + (y1 - y0) * yScale * cosDegrees(angle);
    }

    /**
     * Offsets x from the camera's horizontal centre, multiplies by zoom and adds half the screen
     * width: with centre 500, x 600 and zoom 2, the result is half the width plus 200.
     */
    public static float worldToScreenX(float x) {
        float xc = CameraController.getLeft() + CameraController.getWidth() / 2f;
        return GameManager.screenWidth / 2 + (x - xc) * GameManager.camera.getZoom();
    }

    /**
     * Integer division truncates, so 9999 prints in full, 15999 gives "15K" and 2500000 gives
     * "2M"; any negative value is below 10000 and prints unabbreviated.
     */
    public static String formatCount(int i) {
        if (i < 10000)
            return i + "";
        else if (i < 1000000)
            return (i / 1000) + "K";
        else if (i < 1000000000)
            return (i / 1000000) + "M";
        else
            return (i / 1000000000) + "B";
    }

    public static float worldToScreenY(float y) {
        float yc = CameraController.getTop() + CameraController.getHeight() / 2f;
        return GameManager.screenHeight / 2 + (y - yc) * GameManager.camera.getZoom();
    }

    /**
     * Works in float, so the fraction and ".0" are kept: "1500" gives "1500.0" and "15000" gives
     * "15.0K".
     */
    public static String formatCountString(String value) {
        float i = Float.parseFloat(value);
        if (i < 10000)
            return i + "";
        else if (i < 1000000)
            return (i / 1000) + "K";
        else if (i < 1000000000)
            return (i / 1000000) + "M";
        else
            return (i / 1000000000) + "B";
    }

    /**
     * "15000" gives "15.0K" then "15K", "12500" stays "12.5K", and "10050" (shown as "10.05K")
     * keeps its ".0" because a digit follows it.
     */
    public static String formatCountTrimmed(String value) {
        String val = formatCountString(value);
        // drop only a ".0" that is not followed by further digits
        return val.contains(".0") ? val.replaceAll("\\.0(?!\\d)", "") : val;
    }

    public static void setBitmapRegion(Slot spine, Bitmap bmp) {
        // The slot's current attachment must be a RegionAttachment, or the cast throws
        // ClassCastException.
        RegionAttachment attachment = (RegionAttachment) spine.getAttachment();
        TextureRegion region = attachment.getRegion();
        region.setTexture(bmp.texture);
        // An unpacked bitmap uses its whole texture; a packed one copies its atlas region after
        // clearing any flip on it.
        if (bmp.packing == Bitmap.Packing.NONE) {
            region.setRegion(0, 0, bmp.getWidth(), bmp.getHeight());
        } else {
            bmp.region.setFlip(false, false);
            region.setRegion(bmp.region);
        }
        // updateOffset recomputes the attachment's quad from the new region, which is required for
        // the change to render correctly.
        attachment.setRegion(region); attachment.updateOffset();
    }

    public static float sinDegrees(float theta) {
        return (float) Math.sin(Math.toRadians(theta));
    }

    /**
     * Both angles are normalised to [0,360), and the step direction comes from comparing those
     * numbers, not from the shorter arc: A 350, B 10 and speed 5 gives 345. A step that would pass
     * B returns B exactly.
     */
    public static float approachAngle(float A, float B, float speed) {
        A = normalizeAngle(A);
        B = normalizeAngle(B);

        if (A == B)
            return A;

        int signSpeed = B < A ? -1 : 1;
        A = A + speed * signSpeed;
        if ((signSpeed == 1 && A >= B) || (signSpeed == -1 && A <= B))
            return B;
        return A;
    }

    /**
     * Starts at the chain end with the smaller x, choosing the second end on a tie. For lines
     * {0,1},{0,2} the ends are 1 and 2; if vertex 1 is further left, the output is v1, v0, v2.
     * Output rows are the input vertex arrays themselves, and rows after an early stop stay [0,0].
     */
    public static float[][] buildPolygonVertices(float[][] vertices, float[][] lines) {
        float[][] orderedVerts = new float[vertices.length][2];
        float[][] linesCopy = new float[lines.length][2];
        // arraycopy copies row references, so the -99 marks made below land in the caller's lines
        // rows as well.
        System.arraycopy(lines, 0, linesCopy, 0, lines.length);
        int[] chainEnds = findChainEnds(linesCopy);

        int currentI = chainEnds[1];

        if (vertices[chainEnds[0]][0] < vertices[chainEnds[1]][0]) {
            currentI = chainEnds[0];
        }

        for (int i = 0; i < vertices.length; i++) {
            orderedVerts[i] = vertices[currentI];

            float[] c = findSegmentWith(linesCopy, currentI);

            if (c == null) {
                break;
            }

            // Moves to the other endpoint of the found line, then marks it so it is not walked
            // back along.
            currentI = (int) (c[0] == currentI ? c[1] : c[0]);
            c[0] = -99;
        }

        return orderedVerts;
    }

    public static float squaredDistanceBetween(Point A, Point B) {
        return squaredDistance(A.x, A.y, B.x, B.y);
    }

    /**
     * Same walk as buildPolygonVertices, but it also records each visited vertex's original index;
     * both arrays are returned under the keys "verts" and "indices". Index slots after an early
     * stop stay 0.
     */
    public static DictionaryKeyValue<Object, Object> buildMeshData(float[][] vertices, float[][] lines) {
        int[] indices = new int[vertices.length];
        float[][] orderedVerts = new float[vertices.length][2];
        float[][] linesCopy = new float[lines.length][2];
        System.arraycopy(lines, 0, linesCopy, 0, lines.length);
        int[] chainEnds = findChainEnds(linesCopy);

        int currentIndex = chainEnds[1];

        if (vertices[chainEnds[0]][0] < vertices[chainEnds[1]][0]) {
            currentIndex = chainEnds[0];
        }

        for (int i = 0; i < vertices.length; i++) {
            orderedVerts[i] = vertices[currentIndex];
            indices[i] = currentIndex;

            float[] c = findSegmentWith(linesCopy, currentIndex);

            if (c == null) {
                break;
            }

            currentIndex = (int) (c[0] == currentIndex ? c[1] : c[0]);
            c[0] = -99;
        }

        DictionaryKeyValue<Object, Object> result = new DictionaryKeyValue<Object, Object>();
        result.put("verts", orderedVerts);
        result.put("indices", indices);

        return result;
    }

    /**
     * With angle 0 the rotation reduces to half the screen width plus x divided by zoom, which is
     * then shifted by the map camera: x 100, zoom 2, width 800 and camera x 50 give 500.
     */
    public static float mapToScreenX(float x) {
        float mapCenterX = GameManager.screenWidth / 2;
        float mapCenterY = GameManager.screenHeight / 2;

        float s = scaledRotatedX(mapCenterX, mapCenterY, x, 0, 0, 1.0f / GameManager.camera.getZoom()
                , 1.0f / GameManager.camera.getZoom());

        return s + PolygonMap.getInstance().cameraPosition.x;
    }

    /**
     * Probes tol+1 evenly spaced vertical and horizontal lines from the polygon's min to max and
     * fails if any probe crosses more than four edges. Crossings use strict inequalities, so
     * probes at the exact extremes count 0 at the extreme vertices.
     */
    public static boolean isPolygonClear(CollisionPoly p, int tol) {
        float incX = (p.maxX - p.minX) / tol;
        float incY = (p.maxY - p.minY) / tol;

        for (int i = 0; i <= tol; i++) {
            int crossX = countCrossingsX(p, p.minX + incX * i);
            int crossY = countCrossingsY(p, p.minY + incY * i);
            if (crossX > 4 || crossY > 4)
                return false;
        }

        return true;
    }

    public static float mapToScreenY(float y) {
        float mapCenterX = GameManager.screenWidth / 2;
        float mapCenterY = GameManager.screenHeight / 2;

        float s = scaledRotatedY(mapCenterX, mapCenterY, 0, y, 0, 1.0f / GameManager.camera.getZoom()
                , 1.0f / GameManager.camera.getZoom());

        return s + PolygonMap.getInstance().cameraPosition.y;
    }

    /**
     * Solves the two segments in parametric form: ua is the position along the first segment and
     * ub along the second, and both must lie in [0,1]. Parallel or collinear segments have
     * denominator 0 and give null. For (0,0)-(2,2) and (0,2)-(2,0), the denominator is -8, ua = ub
     * = 0.5, and the result is (1,1).
     */
    public static Point lineIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float deltaYA = (y4 - y3);
        float deltaXA = (x2 - x1);
        float deltaYB = (y2 - y1);
        float deltaXB = (x4 - x3);
        double denominator = (deltaYA * deltaXA) - (deltaYB * deltaXB);
        if (denominator == 0)
            return null;

        double ua = ((deltaXB * (y1 - y3)) - (deltaYA * (x1 - x3))) / denominator;
        double ub = ((deltaXA * (y1 - y3)) - (deltaYB * (x1 - x3))) / denominator;
        if (!(ua >= 0 && ua <= 1 && ub >= 0 && ub <= 1))
            return null;

        double x = x1 + ua * (x2 - x1);
        double y = y1 + ua * (y2 - y1);

        return new Point((float) x, (float) y);
    }

    /**
     * Copies the arrays in argument order into one array; a null inner array throws
     * NullPointerException.
     */
    public static String[] concatArrays(String[]... arrays) {
        int length = 0;

        for (int i = 0; i < arrays.length; i++) {
            length += arrays[i].length;
        }

        String[] full = new String[length];

        int index = 0;

        for (int i = 0; i < arrays.length; i++) {
            System.arraycopy(arrays[i], 0, full, index, arrays[i].length);
            index += arrays[i].length;
        }

        return full;
    }

    public static Point lineIntersectionPoints(Point p1, Point p2, Point p3, Point p4) {
        return lineIntersection(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
    }

    /**
     * toUpperCase uses the default locale, so results for some letters depend on the device
     * language.
     */
    public static boolean containsIgnoreCase(String str, String query) {
        str = str.toUpperCase();
        query = query.toUpperCase();

        return str.contains(query);
    }

    /**
     * Turns backslashes into slashes and ensures exactly one added leading and trailing slash, so
     * "maps\\level1" becomes "/maps/level1/".
     */
    public static String normalizePath(String path) {
        path = path.replace("\\", "/");

        if (!path.endsWith("/")) {
            path += "/";
        }

        if (!path.startsWith("/")) {
            path = "/" + path;
        }

        return path;
    }

    /**
     * Takes the cross-product sign at every vertex triple, wrapping around, and votes: the square
     * (0,0),(1,0),(1,1),(0,1) scores +4 and returns -1, a negative majority returns 1, and a tie
     * or fewer than three points returns 0.
     */
    public static int polygonWinding(float[][] points) {
        int n = points.length;

        if (n < 3)
            return 0;

        int sum = 0;

        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            int k = (i + 2) % n;

            double z = (points[j][0] - points[i][0]) * (points[k][1] - points[j][1]);
            z -= (points[j][1] - points[i][1]) * (points[k][0] - points[j][0]);

            if (z < 0)
                sum--;
            else if (z > 0)
                sum++;
        }

        if (sum > 0)
            return -1;
        else if (sum < 0)
            return 1;

        return 0;
    }

    public static float toRadians(float angleInDeg) {
        return (float) (angleInDeg * Math.PI / 180);
    }

    /**
     * Strict overlap with y growing downward (top < bottom); rectangles that only share an edge do
     * not count.
     */
    public static boolean isEntityInRect(Entity e, Rect r) {
        return e.left < r.right && e.right > r.left && e.top < r.bottom && e.bottom > r.top;
    }

    /**
     * The general case holds when each segment's endpoints fall on opposite sides of the other.
     * The four collinear cases then use isOnSegment's bounding-box test, which is only valid
     * because orientation is 0 there; shared endpoints count as intersecting.
     */
    public static boolean segmentsIntersect(Point p1, Point q1, Point p2, Point q2) {
        int o1 = orientation(p1, q1, p2);
        int o2 = orientation(p1, q1, q2);
        int o3 = orientation(p2, q2, p1);
        int o4 = orientation(p2, q2, q1);

        if (o1 != o2 && o3 != o4)
            return true;

        if (o1 == 0 && isOnSegment(p1, q1, p2))
            return true;

        if (o2 == 0 && isOnSegment(p1, q1, q2))
            return true;

        if (o3 == 0 && isOnSegment(p2, q2, p1))
            return true;

        if (o4 == 0 && isOnSegment(p2, q2, q1))
            return true;

        return false;
    }

    public static boolean equalsIgnoreCase2(String str, String query) {
        str = str.toUpperCase();
        query = query.toUpperCase();

        return str.equals(query);
    }

    /**
     * Splits on "," as a regex and builds one action per entry; a null or empty string gives an
     * empty array. An entry without ">" throws ArrayIndexOutOfBoundsException, and for "a>b>c"
     * only a and b are passed.
     */
    public static ButtonAction[] parseButtonActions(String actions, GUIButtonAbstract attachedButton) {
        if (actions == null || actions.equals("")) {
            return new ButtonAction[0];
        }

        String actions2[] = splitString(actions, ",");

        ButtonAction buttonActions[] = new ButtonAction[actions2.length];

        String temp[];

        for (int i = 0; i < actions2.length; i++) {
            // each entry is "type>options"
            temp = splitString(actions2[i], ">");
            buttonActions[i] = ButtonAction.createAction(temp[0], temp[1], attachedButton);
        }

        return buttonActions;
    }

    /**
     * Strict test, so a point on the entity's edge is outside.
     */
    public static boolean containsPoint(Entity e, float x, float y) {
        return e.left < x && e.right > x && e.top < y && e.bottom > y;
    }

    /**
     * Negates the degree angle from source to destination, so a destination at (0,1) from the
     * origin gives -90; the float result is widened to double.
     */
    public static double negativeAngleBetween(float srcX, float srcY, float dstX, float dstY) {
        return -atan2Degrees(dstX - srcX, dstY - srcY);
    }

    /**
     * Even-odd ray cast toward +x over the polygon translated by the offsets. The half-open y test
     * counts a shared vertex once and skips horizontal edges, so the division by yj - yi never
     * sees zero.
     */
    public static boolean isPointInPolygon(final float x, final float y, Point[] polygon, final float xOffset, final float yOffset) {
        final int npol = polygon.length;
        boolean c = false;

        for (int i = 0, j = npol - 1; i < npol; j = i++) {
            final float yi = polygon[i].y + yOffset;
            final float yj = polygon[j].y + yOffset;
            final float xi = polygon[i].x + xOffset;
            final float xj = polygon[j].x + xOffset;

            if ((((yi <= y) && (y < yj)) || ((yj <= y) && (y < yi)))
                    && (x < (xj - xi) * (y - yi) / (yj - yi) + xi)) {
                c = !c;
            }
        }

        return c;
    }

    public static double negativeAngleBetweenPoints(Point srcPos, Point targetPos) {
        return -atan2Degrees(targetPos.x - srcPos.x, targetPos.y - srcPos.y);
    }

    /**
     * Uses only the entity's position, with strict bounds, unlike isEntityInRect which uses its
     * extent.
     */
    public static boolean isPositionInRect(Entity e, Rect r) {
        return e.position.x < r.right && e.position.x > r.left && e.position.y < r.bottom && e.position.y > r.top;
    }

    public static float computeVertexWeight(float[] vlist, int VertexIndex, short[] indices, int triangleIndex) {
        return 0f;
    }

    /**
     * Checks only that r lies in the bounding box of p and q, so it means "on the segment" only
     * when the three points are already known to be collinear.
     */
    public static boolean isOnSegment(Point p, Point q, Point r) {
        return r.x <= Math.max(p.x, q.x) && r.x >= Math.min(p.x, q.x) && r.y <= Math.max(p.y, q.y) && r.y >= Math.min(p.y, q.y);
    }

    /**
     * Unsigned shortest gap in [0,180]: 350 and 10 give |−340| % 360 = 340, which folds to 20.
     */
    public static float angleDifference(float angle1, float angle2) {
        float difference = Math.abs(angle2 - angle1) % 360;
        return difference > 180 ? 360 - difference : difference;
    }

    /**
     * Same scan as indexOfClosest, but it returns the element rather than its index.
     */
    public static float nearestValue(float[] a, float value) {
        int i = 0;
        float minDistance = Math.abs(value - a[0]);

        for (int k = 1; k < a.length; k++) {
            final float temp = Math.abs(value - a[k]);

            if (temp < minDistance) {
                minDistance = temp;
                i = k;
            }
        }

        return a[i];
    }

    /**
     * Only indices 0, 2, 4 and so on are compared, so odd entries are never returned; the result
     * is an index, not a value.
     */
    public static int nearestEvenIndex(float[] a, float value) {
        int i = 0;
        float minDistance = Math.abs(value - a[0]);

        for (int k = 2; k < a.length; k += 2) {
            final float temp = Math.abs(value - a[k]);

            if (temp < minDistance) {
                minDistance = temp;
                i = k;
            }
        }

        return i;
    }

    /**
     * lerp toward 0 scales value by (1 - threshold), then anything under 0.3 in magnitude is
     * zeroed: 0.5 with 0.2 gives 0.4, while 0.3 with 0.5 gives 0.15 and then 0.
     */
    public static float applyDeadZone(float value, float deadZoneThreshold) {
        value = lerp(value, 0, deadZoneThreshold);

        if (Math.abs(value) < 0.3f) {
            value = 0;
        }

        return value;
    }

    /**
     * Cantor pairing gives a distinct result for each pair of non-negative ints, e.g. (2,3) gives
     * 18, but it overflows int for large inputs.
     */
    public static int cantorPair(int x, int y) {
        return (x + y) * (x + y + 1) / 2 + y;
    }

    /**
     * Puts the larger value first so that (2,3) and (3,2) both give cantorPair(3,2) = 17.
     */
    public static int orderedPair(int x, int y) {
        int max = x > y ? x : y;
        int min = max == x ? y : x;
        return cantorPair(max, min);
    }

    /**
     * Averages only points[0] and points[1]; any further points are ignored.
     */
    public static Point midpoint(Point[] points) {
        float mx = average(points[0].x, points[1].x);
        float my = average(points[0].y, points[1].y);
        return new Point(mx, my);
    }

    public static float cosDegrees(float theta) {
        return (float) Math.cos(Math.toRadians(theta));
    }

    /**
     * Walks every edge, including the wrap from last to first, in world space (local point plus
     * position) and counts strict crossings of the horizontal line y = probe.
     */
    public static int countCrossingsY(CollisionPoly p, float probe) {
        int crossings = 0;

        for (int i = 0; i < p.localPoints.length; i++) {
            Point p1 = p.localPoints[i];
            Point p2 = p.localPoints[(i + 1) % p.localPoints.length];

            if (((p1.y + p.position[1]) < probe && (p2.y + p.position[1]) > probe) || ((p1.y + p.position[1]) > probe && (p2.y + p.position[1]) < probe))
                crossings++;
        }

        return crossings;
    }

    public static Point unitDirectionFromCoords(float x1, float y1, float x2, float y2) {
        Point p = new Point();
        p.x = x2 - x1;
        p.y = y2 - y1;

        final float norm = (float) Math.sqrt(p.x * p.x + p.y * p.y);
        p.x /= norm;
        p.y /= norm;

        return p;
    }

    /**
     * The x-axis twin of countCrossingsY: it counts crossings of the vertical line x = probe.
     */
    public static int countCrossingsX(CollisionPoly p, float probe) {
        int crossings = 0;

        for (int i = 0; i < p.localPoints.length; i++) {
            Point p1 = p.localPoints[i];
            Point p2 = p.localPoints[(i + 1) % p.localPoints.length];

            if (((p1.x + p.position[0]) < probe && (p2.x + p.position[0]) > probe) || ((p1.x + p.position[0]) > probe && (p2.x + p.position[0]) < probe))
                crossings++;
        }

        return crossings;
    }

    /**
     * Scales by 10^c, with c of 0 or 1 both giving 10, truncates, and adds one if the dropped part
     * is at least 0.5: 1.26 with c 1 gives 12.6, then 13, then 1.3. For negative d the cast
     * truncates toward zero, so -1.26 gives -1.2.
     */
    public static float roundToDecimals(float d, int c) {
        int temp = 10;
        for (int i = 1; i < c; i++) {
            temp *= 10;
        }

        float feed = (int) (d * temp);
        float sau = d * temp;
        if (sau - feed >= 0.5f) feed++;
        return feed / temp;
    }

    /**
     * Java % keeps the dividend's sign, so adding 360 first yields [0,360) only when a+b ≥ -360:
     * 350+20 gives 10 and -30 gives 330.
     */
    public static float addAngles(float a, float b) {
        float result = a + b;
        return (result + 360) % 360;
    }

    /**
     * Same as rotatedX with xs standing for the sine and ys for the cosine, so callers can pass
     * precomputed values and skip the trig calls.
     */
    public static float affineX(float x0, float y0, float x1, float y1, float xs, float ys) {
        return x0 + (x1 - x0) * ys + (y1 - y0) * xs;
    }

    public static float affineY(float x0, float y0, float x1, float y1, float xs, float ys) {
        return y0 - (x1 - x0) * xs + (y1 - y0) * ys;
    }

    /**
     * Maps any angle into [0,360): 725 gives 5 and -30 gives 330; -360 first becomes 360, which
     * the inner check turns into 0.
     */
    public static float normalizeAngle(float theta) {
        if (theta >= 360) {
            theta -= 360 * ((int) (theta / 360));
        }

        if (theta < 0) {
            theta += 360 * ((int) (-theta / 360 + 1));

            if (theta == 360)
                theta = 0;
        }

        return theta;
    }

    public static float scaledAffineX(float x0, float y0, float x1, float y1, float xs, float ys, float xScale, float yScale) {
        return x0 + (x1 - x0) * xScale * ys + (y1 - y0) * yScale * xs;
    }

    /**
     * Computes the same formula as scaledAffineX.
     */
    public static float scaledAffineXAlt(float x0, float y0, float x1, float y1, float xs, float ys, float xScale, float yScale) {
        return x0 + (x1 - x0) * xScale * ys + (y1 - y0) * yScale * xs;
    }

    public static float scaledAffineY(float x0, float y0, float x1, float y1, float xs, float ys, float xScale, float yScale) {
        return y0 - (x1 - x0) * xScale * xs + (y1 - y0) * yScale * ys;
    }

    public static float scaledAffineYAlt(float x0, float y0, float x1, float y1, float xs, float ys, float xScale, float yScale) {
        return y0 - ((x1 - x0) * xScale) * xs + (y1 - y0) * yScale * ys;
    }

    /**
     * Signed shortest turn in [-180,180): 10 to 350 gives -20 and 350 to 10 gives 20; the +540
     * keeps the operand positive before the final %.
     */
    public static float signedAngleDifference(float angle1, float angle2) {
        return ((angle2 - angle1) % 360 + 540) % 360 - 180;
    }

    public static int signWithZero(float x) {
        if (x < 0)
            return -1;
        else if (x > 0)
            return 1;
        return 0;
    }

    /**
     * Zero and NaN both give 1; use signWithZero when 0 must be told apart.
     */
    public static int sign(float x) {
        return x < 0 ? -1 : 1;
    }

    /**
     * Steps A toward B by speed and snaps to B when it would pass it: 0 toward 10 by 3 gives 3,
     * and 9 gives 10.
     */
    public static float approachValue(float A, float B, float speed) {
        if (A == B)
            return A;

        int signSpeed = B < A ? -1 : 1;
        A = A + speed * signSpeed;
        if ((signSpeed == 1 && A >= B) || (signSpeed == -1 && A <= B))
            return B;
        return A;
    }

    public static float squaredDistance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;

        return dx * dx + dy * dy;
    }

    /**
     * Argument order is (min, max, value); NaN fails both tests and is returned unchanged.
     */
    public static float clamp(float minimumValue, float maximumValue, float value) {
        if (value < minimumValue) {
            value = minimumValue;
        } else if (value > maximumValue) {
            value = maximumValue;
        }

        return value;
    }

    /**
     * Note the parameter order: the input range is inStart/inEnd and the output range is
     * outStart/outEnd, so mapRange(0, 0, 5, 10, 100) gives 50.
     */
    public static float mapRange(float inStart, float outStart, float value, float inEnd, float outEnd) {
        return (value - inStart) * (outEnd - outStart) / ((inEnd - inStart == 0 ? 1E-13f + inStart : inEnd) - inStart) + outStart;
    }

    /**
     * How far the game area sits below the top of the viewport: half the height the viewport
     * shows beyond the 720-unit game height (negative when it shows less).
     */
    public static float getVerticalOffset() {
        // A viewport world height of 800 gives 360 - 400 = -40.
        return 360.0F - GameManager.screenManager.viewport.getWorldHeight() * 0.5F;
    }

    /**
     * Shrinks value by the given fraction of itself.
     */
    public static float decay(float value, float rate) {
        // For example, value 10 at rate 0.1 gives 9.
        return value - value * rate;
    }

    /**
     * t outside [0,1] extrapolates past a or b.
     */
    public static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    public static float lerpAngle(float A, float B, float t) {
        // Interpolates along the shorter arc: 350 to 10 at t 0.5 gives a wrapped difference of 20,
        // half of which is 10, giving 360 and then 0.
        return (A + (((B - A + 360 + 180) % 360 - 180) * t) + 360) % 360;
    }

    public static float average(float a, float b) {
        return (a + b) / 2;
    }


    // MathUtil's names for the members above (MathUtil is this class).

    public static float cos(float theta) {
        return cosDegrees(theta);
    }

    public static float sin(float theta) {
        return sinDegrees(theta);
    }

    public static float arcTan(float r) {
        return atanDegrees(r);
    }

    public static float approach(float a, float b, float speed) {
        return approachValue(a, b, speed);
    }

    public static float distanceSquared(Point a, Point b) {
        return squaredDistanceBetween(a, b);
    }

    public static float rotatedPointX(float x0, float y0, float x1, float y1, float theta) {
        return rotatedX(x0, y0, x1, y1, theta);
    }

    public static float rotatedPointY(float x0, float y0, float x1, float y1, float theta) {
        return rotatedY(x0, y0, x1, y1, theta);
    }

    public static boolean isObjectInRect(Entity e, Rect r) {
        return isEntityInRect(e, r);
    }

    /**
     * Appends to the supplied list exactly as splitToList does, so pass an empty list to get only
     * the new pieces back.
     */
    public static String[] splitStringUsingList(String s, String delimiter, ArrayList list) {
        return splitToList(s, delimiter, list);
    }
}
