/*
 * A map decoration made of textured polygon faces. It is drawn shifted by a parallax amount based
 * on the camera, can scroll its texture coordinates, and can be grouped under shared parent
 * objects. The constructor builds the faces from one of three tint sources, sets its edges from
 * position plus bounds, and derives movement and the parallax factor from depth. Polygons that
 * scroll and have an originalBounds attribute join the static bounds groups through
 * registerBounds. spawnSharedObjects then turns those groups into EmptyObject parents and clears
 * all the static state, so it must run after every polygon is built. UV scrolling runs in
 * onPostSpawn while uvScrollActive is true, and in drawBody otherwise.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EmptyObject;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DecorationPolygon extends Entity {

    /**
     * One face per vertex group; each vertex takes five floats: x, y, packed color bits, u, v (a
     * four-point face holds 20 floats).
     */
    public PolygonFace[] faces;
    /**
     * Offsets from position, stored as left, top, right, bottom at indices 0 to 3.
     */
    public float[] bounds;

    /**
     * Edges at construction before any parallax widening; moveWithParent keeps them in step with
     * parent moves.
     */
    public float originalLeft;
    public float originalRight;
    public float originalTop;
    public float originalBottom;

    /**
     * Opacity from 0 to 255, recomputed on every draw; it is 100 in debug mode or while a player
     * is inside collisionPoints.
     */
    public int alpha;
    /**
     * Equals -depth/1000 for moving layers and 0 otherwise; it scales the distance between the
     * camera and the position into a draw shift.
     */
    public float parallaxFactor;
    public boolean lockX;
    public boolean lockY;

    /**
     * Per-step change of u or v: the attribute value, negated and divided by the polygon's width
     * or height.
     */
    public float uvScrollSpeedX;
    public float uvScrollSpeedY;
    /**
     * Accumulated scroll, used to decide when texture coordinates are wrapped back by 1.
     */
    public float scrollOffsetX;
    public float scrollOffsetY;


    public Point[] collisionPoints;
    /**
     * isUnloading guards release2 against a nested call; visible gates only drawing, not
     * scrolling.
     */
    public boolean isUnloading = false, visible;
    /**
     * registerBounds sets this to true, so scrolling runs in onPostSpawn. spawnSharedObjects
     * clears it for enabled children, which moves their scrolling to drawBody.
     */
    public boolean uvScrollActive = false;
    /**
     * Holds one representative array per distinct bounds value; registerBounds compares contents
     * itself before adding.
     */
    public static final HashSet<float[]> sharedBoundsSet = new HashSet<>();
    /**
     * Groups polygons under the representative array taken from sharedBoundsSet.
     */
    public static final DictionaryKeyValue<float[], ArrayList<DecorationPolygon>> polygonsByBounds = new DictionaryKeyValue<>();
    public boolean isMoving;

    /**
     * Passed unchanged as the last two scale arguments of Bitmap.drawPolygon.
     */
    public float scaleX3;
    public float scaleY3;


    public DecorationPolygon(EntityMapInfo eme) {
        super(eme);
        // Edges are position plus offsets, for example position x 100 and bounds[0] -50 give left
        // 50.
        bounds = eme.bounds;

        originalLeft = eme.position[0] + bounds[0];
        originalRight = eme.position[0] + bounds[2];
        originalTop = eme.position[1] + bounds[1];
        originalBottom = eme.position[1] + bounds[3];
        left = originalLeft;
        right = originalRight;
        top = originalTop;
        bottom = originalBottom;
        // The tint source picks the builder: per-vertex colors first, then one color per face,
        // then a single color for all faces.
        faces = new PolygonFace[eme.vertices.length];

        if (eme.tintVertices != null) {
            initFacesFromRectArrays(eme);
        } else if (eme.tintColorList != null) {
            initFacesFromFrameRects(eme);
        } else {
            initFacesFromPoints(eme);
        }

        //skipping layer move if speed <= 20
        isMoving = Math.abs(eme.position[2]) > 20;


        // An explicit "move" attribute overrides the depth rule; the default is passed as a string
        // so a missing key keeps it.
        isMoving = Boolean.parseBoolean(eme.attributes.getOrDefault("move", isMoving + ""));
        // "moveWithPlayer" forces movement and replaces the depth with its value, which also
        // becomes position.z.
        if (eme.attributes.containsKey("moveWithPlayer")) {
            isMoving = true;
            isEnabled = true;
            eme.position[2] = Float.parseFloat(eme.attributes.get("moveWithPlayer"));
            position.z = eme.position[2];
        }
        // Example: depth 300 gives a factor of -0.3, and depth -200 gives 0.2; layers that don't
        // move get 0.
        parallaxFactor = isMoving ? -eme.position[2] / 1000.0f : 0;
        lockX = Boolean.parseBoolean(eme.attributes.getOrDefault("lockX", "false"));
        lockY = Boolean.parseBoolean(eme.attributes.getOrDefault("lockY", "false"));

        // This must come after lockX, lockY and parallaxFactor are set, because
        // applyParallaxOffset reads them. Only depths of magnitude up to 1000 are widened.
        if (Math.abs(eme.position[2]) <= 1000) {
            applyParallaxOffset(eme);
        }

        Utility.distance(bounds[0], bounds[1], bounds[2], bounds[3]);
        visible = true;

        // Dividing by the width turns the attribute into texture widths per step, for example 20
        // over a width of 400 gives -0.05. originalBounds, when given, replaces bounds for that
        // width.
        if (eme.attributes.containsKey("uvScrollSpeedX")) {


            // Calculate the actual bounds of the polygon
            float[] actualBounds = bounds;
            if (eme.attributes.get("originalBounds") != null){
                actualBounds = Utility.parseFloatVector(eme.attributes.get("originalBounds"));
            }
            float actualWidth = Math.abs(actualBounds[2] - actualBounds[0]);

            // Scale speed based on the width ratio
            uvScrollSpeedX = -Float.parseFloat(eme.attributes.get("uvScrollSpeedX")) / actualWidth;


            // Only polygons with originalBounds are grouped; the others keep uvScrollActive false
            // and scroll in drawBody.
            if(eme.attributes.get("originalBounds") != null)
                registerBounds(actualBounds);
        }

        if (eme.attributes.containsKey("uvScrollSpeedY")) {
            float[] actualBounds = bounds;

            if (eme.attributes.get("originalBounds") != null) {
                actualBounds = Utility.parseFloatVector(eme.attributes.get("originalBounds"));
            }

            float actualHeight = Math.abs(actualBounds[3] - actualBounds[1]);
            uvScrollSpeedY = -Float.parseFloat(eme.attributes.get("uvScrollSpeedY")) / actualHeight;

            // Skips registering when the X block has already registered this polygon, so it is
            // never added twice.
            if(eme.attributes.get("originalBounds") != null && !eme.attributes.containsKey("uvScrollSpeedX"))
                registerBounds(actualBounds);
        }

    }


    /**
     * Narrows each index with a plain cast, so values above 32767 wrap to negative; triangle
     * indices must fit in a short.
     */
    public static short[] toShortArray(int[] arr) {
        short[] arrReturn = new short[arr.length];

        for (int i = 0; i < arr.length; i++) {
            arrReturn[i] = (short) arr[i];
        }
        return arrReturn;
    }



    // Creates one EmptyObject parent per distinct position of polygons sharing the same bounds
    public static void spawnSharedObjects() {

        // For each bounds group, it first collects distinct positions; two positions count as the
        // same when they differ by less than 1 on both x and y.
        Iterator<float[]> iterator = sharedBoundsSet.iterator();
        ArrayList<Point> pointsList = new ArrayList<>();
        while (iterator.hasNext()) {
            pointsList.clear();
            float[] bounds = iterator.next();
            // The list exists because registerBounds puts every array it adds to the set into the
            // dictionary as well.
            ArrayList<DecorationPolygon> polygons = polygonsByBounds.get(bounds);
            for (int i = 0; i < polygons.size(); i++) {
                boolean c = true;
                Point p2 = polygons.get(i).position;
                if (pointsList.size() == 0) {
                    pointsList.add(polygons.get(i).position);
                } else {
                    for (int j = 0; j < pointsList.size(); j++) {
                        Point p1 = pointsList.get(j);
                        if (Math.abs(p1.x - p2.x) < 1 && Math.abs(p1.y - p2.y) < 1) {
                            c = false;
                        }
                    }
                    if (c) {
                        pointsList.add(p2);
                    }
                }
            }

            // Each distinct position gets an EmptyObject at depth 0 with the group's bounds, and
            // every polygon within 1 unit of that position becomes its child.
            for (int j = 0; j < pointsList.size(); j++) {
                EntityMapInfo emi = new EntityMapInfo();
                emi.reset();
                emi.position[0] = pointsList.get(j).x;
                emi.position[1] = pointsList.get(j).y;
                emi.position[2] = 0;
                emi.bounds = bounds;
                // The array's hash and a random int are joined into the name, so parents sharing
                // bounds get different names.
                emi.name = "EmptyObject" + bounds.hashCode() + PlatformService.randomInt();
                EmptyObject bro = new EmptyObject(emi);
                bro.children = new ArrayList<>();
                for (int k = 0; k < polygons.size(); k++) {
                    Point p2 = polygons.get(k).position;
                    boolean c = Math.abs(p2.x - bro.position.x) < 1 && Math.abs(p2.y - bro.position.y) < 1;
                    if (c) {
                        bro.children.add(polygons.get(k));
                        // Enabled children stop scrolling in onPostSpawn and scroll in drawBody
                        // instead; disabled ones keep scrolling in onPostSpawn.
                        if(polygons.get(k).isEnabled) {
                            polygons.get(k).uvScrollActive = false;
                        }
                    }
                }
                bro.updateChildrenOnly = true;
                bro.setOnGround = true;
                PolygonMap.getInstance().refreshEntityPosition(bro);
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), bro, emi.name, emi.attributes);

            }
        }
        // Clearing the shared state means a later load starts with empty groups.
        pointsList.clear();
        sharedBoundsSet.clear();
        polygonsByBounds.clear();
    }

    @Override
    public void readBounds(EntityMapInfo eme) {


    }

    @Override
    public void release2() {
        // If super.release2 leads back here, the flag makes the nested call return at once; it is
        // reset afterwards so a later release still runs.
        if (isUnloading) return;

        isUnloading = true;
        faces = null;
        bounds = null;

        super.release2();
        isUnloading = false;

    }

    @Override
    public void onTimelineEnd() {
        // Recomputes the edges from position, then sets progress from how far the camera is from
        // the map origin compared with the timeline's displacement.
        if (timeLineManager == null || timeLineManager.direction == 0) return;
        onReady();
        if (!isEnabled || timeLineManager == null || !timeLineManager.isActive || timeLineManager.speed == 0) return;
        PolygonMap pm = PolygonMap.getInstance();
        float originaldiffx = pm.cameraPosition.x - pm.origin.x;
        float delta = bounds[2] - bounds[0];
        // Example: width 400, time 2 and duration 4 give displacement 200. A camera offset of 50
        // gives progress 0.75 and direction 1; an offset of 300 gives -0.5, so direction -1 and
        // progress 0.5.
        float displacement = timeLineManager.time * delta / timeLineManager.duration;
        float progress = (displacement - originaldiffx) / (displacement);
        if (Math.abs(originaldiffx) > 0) {
            if (progress < 0) {
                timeLineManager.direction = -1;
            } else {
                timeLineManager.direction = 1;
            }
            timeLineManager.progress = Math.abs(progress);
        } else {
            timeLineManager.progress = 1;
            timeLineManager.direction = 1;
        }
    }

    // Adds this polygon to the group of polygons with equal bounds
    public final void registerBounds(float[] actualBounds) {
        boolean isUnique = true;
        // Marks the polygon as grouped, so it scrolls in onPostSpawn until spawnSharedObjects may
        // clear the flag.
        uvScrollActive = true;
        // The first registration uses the given array itself as the key.
        if (sharedBoundsSet.size() == 0) {
            sharedBoundsSet.add(actualBounds);
            ArrayList<DecorationPolygon> list = polygonsByBounds.get(actualBounds);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(this);
            polygonsByBounds.put(actualBounds, list);
            return;
        }

        // Arrays are compared by their four values because each parsed originalBounds is a new
        // array. A match adds the polygon under the key already stored.
        Iterator<float[]> iterator = sharedBoundsSet.iterator();
        while (iterator.hasNext()) {
            float[] it = iterator.next();
            if(it[0] == actualBounds[0] && it[1] == actualBounds[1] && it[2] == actualBounds[2] && it[3] == actualBounds[3]) {
                isUnique = false;
                ArrayList<DecorationPolygon> list = polygonsByBounds.get(it);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(this);
                polygonsByBounds.put(it, list);
                break;
            }
        }

        // With no match, the array becomes a new key with a one-element group.
        if(isUnique) {
            sharedBoundsSet.add(actualBounds);
            ArrayList<DecorationPolygon> list = polygonsByBounds.get(actualBounds);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(this);
            polygonsByBounds.put(actualBounds, list);
        }

    }

    /**
     * Every vertex gets the same color from eme.tintColor; u and v come from the parallel uvs
     * array.
     */
    public final void initFacesFromPoints(EntityMapInfo eme) {
        for (int i = 0; i < eme.vertices.length; i++) {

            int pointLength = eme.vertices[i].length;
            float[] faceVertices = new float[pointLength * 5];

            for (int j = 0, k = 0; j < pointLength; j++) {
                faceVertices[k++] = eme.vertices[i][j][0];
                faceVertices[k++] = eme.vertices[i][j][1];
                faceVertices[k++] = Color.toFloatBits(eme.tintColor[0], eme.tintColor[1], eme.tintColor[2], eme.tintColor[3]);
                faceVertices[k++] = eme.uvs[i][j][0];
                faceVertices[k++] = eme.uvs[i][j][1];
            }


            faces[i] = new PolygonFace(faceVertices, toShortArray(eme.triangles[i]), eme.textures[i]);
        }
    }

    /**
     * Each face takes its single color from tintColorList at the face index.
     */
    public final void initFacesFromFrameRects(EntityMapInfo eme) {
        for (int i = 0; i < eme.vertices.length; i++) {

            int pointLength = eme.vertices[i].length;
            float[] faceVertices = new float[pointLength * 5];

            for (int j = 0, k = 0; eme.tintColorList != null && j < pointLength; j++) {
                faceVertices[k++] = eme.vertices[i][j][0];
                faceVertices[k++] = eme.vertices[i][j][1];
                faceVertices[k++] = Color.toFloatBits(eme.tintColorList[i][0], eme.tintColorList[i][1], eme.tintColorList[i][2], eme.tintColorList[i][3]);
                faceVertices[k++] = eme.uvs[i][j][0];
                faceVertices[k++] = eme.uvs[i][j][1];
            }

            faces[i] = new PolygonFace(faceVertices, toShortArray(eme.triangles[i]), eme.textures[i]);
        }
    }

    /**
     * Each vertex takes its own color from tintVertices at the same face and vertex index.
     */
    public final void initFacesFromRectArrays(EntityMapInfo eme) {
        for (int i = 0; i < eme.vertices.length; i++) {

            int pointLength = eme.vertices[i].length;
            float[] faceVertices = new float[pointLength * 5];

            for (int j = 0, k = 0; eme.tintVertices != null && j < pointLength; j++) {
                faceVertices[k++] = eme.vertices[i][j][0];
                faceVertices[k++] = eme.vertices[i][j][1];
                faceVertices[k++] = Color.toFloatBits(eme.tintVertices[i][j][0], eme.tintVertices[i][j][1], eme.tintVertices[i][j][2], eme.tintVertices[i][j][3]);
                faceVertices[k++] = eme.uvs[i][j][0];
                faceVertices[k++] = eme.uvs[i][j][1];
            }

            faces[i] = new PolygonFace(faceVertices, toShortArray(eme.triangles[i]), eme.textures[i]);
        }
    }

    @Override
    public void updateBody() {
    }

    @Override
    public void handleEvent(int eventId) {
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        // The double negation means all four screen-overlap tests pass: edges are moved into
        // screen space by screenOffset and checked against the screen size.
        if (isGUIEntity) {
            return !(!(left - PolygonMap.screenOffset.x < GameManager.screenWidth) ||
                    !(right - PolygonMap.screenOffset.x > 0) ||
                    !(top - PolygonMap.screenOffset.y < GameManager.screenHeight) ||
                    !(bottom - PolygonMap.screenOffset.y > 0));
        }
        // Layer 1001 tests position plus the plain bounds shifted by camera distance times the
        // factor, so the widening from applyParallaxOffset is ignored here.
        if (rect.layer == 1001) {


            float screenCenterXInMap = (CameraController.getX() - position.x) * (lockX ? 0 : parallaxFactor);
            float screenCenterYInMap = (CameraController.getY() - position.y) * (lockY ? 0 : parallaxFactor);

            float rRight = (float) position.x + bounds[2] + screenCenterXInMap;
            float rLeft = (float) position.x + bounds[0] + screenCenterXInMap;
            float rTop = (float) position.y + bounds[1] + screenCenterYInMap;
            float rBottom = (float) position.y + bounds[3] + screenCenterYInMap;

            if (!(rLeft < rect.right)) return false;
            if (!(rRight > rect.left)) return false;
            if (!(rTop < rect.bottom)) return false;
            return rBottom > rect.top;
        } else {
            // Other layers use the widened stored edges, shifted by the rectangle's center instead
            // of the camera.
            return isInsideRect(rect);
        }
    }

    public void setVisible(boolean b) {
        visible = b;
    }

    /**
     * Each edge moves outward by half of 2.2 screen sizes, adjusted by that edge's bound, times
     * |z|/(1000-|z|). Example: width 1000, bounds[0] -100, z 500 (factor sign -1) give
     * (1100-100)*1, so left moves by 1000. When the layer doesn't move the sign is 0 and the bound
     * term drops out.
     */
    public void applyParallaxOffset(EntityMapInfo eme) {
        float xOffset, yOffset;
        if (!lockX) {

            xOffset = (GameManager.screenWidth * 2.2f / 2 - bounds[0] * Math.signum(parallaxFactor)) * (Math.abs(eme.position[2]) / (1000.0f - Math.abs(eme.position[2])));
            left -= xOffset;


            xOffset = (GameManager.screenWidth * 2.2f / 2 + bounds[2] * Math.signum(parallaxFactor)) * (Math.abs(eme.position[2]) / (1000.0f - Math.abs(eme.position[2])));
            right += xOffset;

        }

        if (!lockY) {

            yOffset = (GameManager.screenHeight * 2.2f / 2 - bounds[1] * Math.signum(parallaxFactor)) * (Math.abs(eme.position[2]) / (1000.0f - Math.abs(eme.position[2])));
            top -= yOffset;

            yOffset = (GameManager.screenHeight * 2.2f / 2 + bounds[3] * Math.signum(parallaxFactor)) * (Math.abs(eme.position[2]) / (1000.0f - Math.abs(eme.position[2])));
            bottom += yOffset;
        }

    }

    @Override
    public void handleCinematicEvent(String eventID, String[] args, Cinematic cinematic) {
        if (eventID.equalsIgnoreCase("visible")) {
            // The value is in args[1]; any text other than "true" hides the polygon.
            visible = args[1].equalsIgnoreCase("true");
        }
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        if (isGUIEntity && PolygonMap.screenOffset != null) {
            return !(!(left - PolygonMap.screenOffset.x < GameManager.screenWidth) ||
                    !(right - PolygonMap.screenOffset.x > 0) ||
                    !(top - PolygonMap.screenOffset.y < GameManager.screenHeight) ||
                    !(bottom - PolygonMap.screenOffset.y > 0));
        }

        // The stored edges are shifted by the rectangle center's distance from the position times
        // the factor; a locked axis gets no shift.
        float screenCenterXInMap = (rect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        float screenCenterYInMap = (rect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);

        if (!(left + screenCenterXInMap < rect.right)) return false;
        if (!(right + screenCenterXInMap > rect.left)) return false;
        if (!(top + screenCenterYInMap < rect.bottom)) return false;
        return bottom + screenCenterYInMap > rect.top;

    }

    @Override
    public void handleAnimationEvent(int frameIndex, float normalisedTime, String animationName) {
    }


    @Override
    public void onSwitchString(Switch_v2 sw, String eventID, String stateID) {
        // Any state other than "true" hides the polygon.
        if (eventID.equalsIgnoreCase("visible")) {
            visible = stateID.equalsIgnoreCase("true");
        }
    }

    @Override
    public float getLeft() {
        // The getters give the edges shifted for the current camera rectangle's center, the same
        // shift isInsideRect uses.
        float screenCenterXInMap = (PolygonMap.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        return left + screenCenterXInMap;
    }

    @Override
    public float getRight() {
        float screenCenterXInMap = (PolygonMap.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        return right + screenCenterXInMap;
    }

    @Override
    public float getTop() {
        float screenCenterYInMap = (PolygonMap.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);
        return top + screenCenterYInMap;
    }

    @Override
    public float getBottom() {
        float screenCenterYInMap = (PolygonMap.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);
        return bottom + screenCenterYInMap;
    }

    @Override
    public PolygonFace[] getFaces() {
        return faces;
    }

    @Override
    public void moveWithParent(float deltaX, float deltaY, float scaleX, float scaleY, float parentRotation) {
        // Only the offsets are added to the edges; scale and rotation reach the base class alone.
        super.moveWithParent(deltaX, deltaY, scaleX, scaleY, parentRotation);
        left += deltaX;
        right += deltaX;
        top += deltaY;
        bottom += deltaY;

        originalLeft += deltaX;
        originalRight += deltaX;
        originalTop += deltaY;
        originalBottom += deltaY;
    }


    @Override
    public void onChildAdded(int childEntID, Entity child) {
    }

    @Override
    public void onReady() {
        // Resets the edges to the plain position plus bounds, dropping any widening from
        // applyParallaxOffset.
        left = position.x + bounds[0];
        right = position.x + bounds[2];
        top = position.y + bounds[1];
        bottom = position.y + bounds[3];
    }

    @Override
    public void onTick() {

    }

    @Override
    public void postUpdate() {
    }

    @Override
    public void onPostSpawn() {
        super.onPostSpawn();
        // Only grouped polygons scroll here; the others scroll in drawBody.
        if ( !uvScrollActive  )
            return;

        // In dev mode X scrolling is skipped here, but Y scrolling still runs.
        if (uvScrollSpeedX != 0  && !Game.isDevMode) {
            scrollOffsetX += uvScrollSpeedX;
            for (PolygonFace polygonFace : faces) {
                for (int i = 0; i < polygonFace.vertices.length; i += 5) {
                    // When the offset passes 1, each u is first lowered by 1 so values stay
                    // bounded. Example: speed 0.3 gives 0.3, 0.6, 0.9, 1.2, then wraps to 0.2. X
                    // wraps only upward.
                    polygonFace.vertices[i + 3] = (scrollOffsetX > 1.0f ? polygonFace.vertices[i + 3] - 1.f : polygonFace.vertices[i + 3]) + uvScrollSpeedX;
                }
            }
            if (scrollOffsetX > 1.0f) {
                scrollOffsetX -= 1.0f;
            }
        }

        if (uvScrollSpeedY != 0) {
            scrollOffsetY += uvScrollSpeedY;
            for (PolygonFace polygonFace : faces) {
                for (int i = 0; i < polygonFace.vertices.length; i += 5) {
                    // v wraps in both directions: down by 1 above 1 and up by 1 below -1.
                    polygonFace.vertices[i + 4] = ((scrollOffsetY > 1.0f ? polygonFace.vertices[i + 4] - 1.f : (scrollOffsetY < -1.0f ? polygonFace.vertices[i + 4] + 1.f : polygonFace.vertices[i + 4]))) + uvScrollSpeedY;
                }
            }
            if (scrollOffsetY > 1.0f) {
                scrollOffsetY -= 1.0f;
            } else if (scrollOffsetY < -1.0f) {
                scrollOffsetY += 1.0f;
            }
        }

    }

    @Override
    public void drawBody(PolygonSpriteBatch graphicsContext, Point offset) {

        // The global stop skips scrolling as well as drawing.
        if (ViewOptimization.decoPolygonStopped) {
            return;
        }

        // Ungrouped polygons scroll here with the same wrap rules, and in dev mode neither axis
        // scrolls.
        if (!uvScrollActive && !Game.isDevMode) {
            if (uvScrollSpeedX != 0) {
                scrollOffsetX += uvScrollSpeedX;
                for (PolygonFace polygonFace : faces) {
                    for (int i = 0; i < polygonFace.vertices.length; i += 5) {
                        polygonFace.vertices[i + 3] = (scrollOffsetX > 1.0f ? polygonFace.vertices[i + 3] - 1.f : polygonFace.vertices[i + 3]) + uvScrollSpeedX;
                    }
                }
                if (scrollOffsetX > 1.0f) {
                    scrollOffsetX -= 1.0f;
                }
            }

            if (uvScrollSpeedY != 0) {
                scrollOffsetY += uvScrollSpeedY;
                for (PolygonFace polygonFace : faces) {
                    for (int i = 0; i < polygonFace.vertices.length; i += 5) {
                        polygonFace.vertices[i + 4] = ((scrollOffsetY > 1.0f ? polygonFace.vertices[i + 4] - 1.f : (scrollOffsetY < -1.0f ? polygonFace.vertices[i + 4] + 1.f : polygonFace.vertices[i + 4]))) + uvScrollSpeedY;
                    }
                }
                if (scrollOffsetY > 1.0f) {
                    scrollOffsetY -= 1.0f;
                } else if (scrollOffsetY < -1.0f) {
                    scrollOffsetY += 1.0f;
                }
            }
        }

        // Hidden polygons still scroll above, so their texture stays in phase.
        if (!visible)
            return;
        // This is the same camera-based parallax shift that isVisibleIn uses for layer 1001.
        float screenCenterXInMap = (CameraController.getX() - position.x) * (lockX ? 0 : parallaxFactor);
        float screenCenterYInMap = (CameraController.getY() - position.y) * (lockY ? 0 : parallaxFactor);

        if (Debug.isDebugMode) {
            alpha = 100;
        } else alpha = (int) (boundingBox.a * 255);


        // A player inside the collision polygon makes the polygon partly transparent. The test
        // uses screen space with the same parallax shift.
        if (collisionPoints != null) {
            for (int i = 0; i < collisionPoints.length; i++) {

                Iterator<Player> iterator = ViewGameplay.playerQuery.results().iterator();
                while (iterator.hasNext()) {
                    Player player = iterator.next();

                    if(Utility.isPointInPolygon(player.position.x - offset.x, player.position.y - offset.y,
                            collisionPoints, position.x  - offset.x + screenCenterXInMap, position.y  - offset.y + screenCenterYInMap)) {
                        alpha = 100;
                        break;
                    }
                }
            }
        }



        // Every face is drawn with the same position, depth, rotation, scale and tint, with r, g
        // and b taken from boundingBox.
        for (PolygonFace face : faces) {

            Bitmap.drawPolygon(
                    graphicsContext,
                    face.vertices,
                    position.x - offset.x + screenCenterXInMap,
                    position.y - offset.y + screenCenterYInMap,
                    position.z,
                    rotation,                               //angle or rotate
                    getScaleX(),                                   //scaleX
                    getScaleY(),                                    //scaleY
                    face.triangles,
                    face.texture,
                    (int) (boundingBox.r * 255),
                    (int) (boundingBox.g * 255),
                    (int) (boundingBox.b * 255),
                    alpha,
                    scaleX3,
                    scaleY3
            );

        }
    }


}
