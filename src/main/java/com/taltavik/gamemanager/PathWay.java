package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * A named chain of map points an entity travels along. Each mover holds its own copy (the
 * current node and direction are per mover). The path mode follows Entity.pathMode: 0 loop,
 * 1 ping-pong, 2 once. nodeValues scale the speed towards each node.
 */
public class PathWay {

    public String name;
    public float[][] points;
    public float[] nodeValues;
    public int currentIndex;
    public int direction = 1;
    public float minX, maxX, minY, maxY;
    public Point velocity = new Point();

    /**
     * From a map definition: position plus the vertices (x,y pairs) relative to it.
     */
    public PathWay(DictionaryKeyValue<String, String> definition) {
        name = definition.get("name");
        float[] position = Utility.parseFloatVector(definition.get("position"));
        float[][] vertices = Utility.parseFloatMatrix(Utility.splitByDelimiter(definition.get("vertices"), "),("));
        points = new float[vertices.length][2];
        nodeValues = new float[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            points[i][0] = position[0] + vertices[i][0];
            points[i][1] = position[1] + vertices[i][1];
            nodeValues[i] = 1f;
        }
        computeBounds();
    }

    public PathWay(PathWay other) {
        name = other.name;
        points = other.points;
        nodeValues = other.nodeValues.clone();
        currentIndex = other.currentIndex;
        direction = other.direction;
        computeBounds();
    }

    private void computeBounds() {
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        for (float[] p : points) {
            minX = Math.min(minX, p[0]);
            maxX = Math.max(maxX, p[0]);
            minY = Math.min(minY, p[1]);
            maxY = Math.max(maxY, p[1]);
        }
    }

    /**
     * Gives every entity whose map attributes name a path ("path") its own copy of it.
     */
    public static void linkPaths(DictionaryKeyValue<String, PathWay> paths) {
        Iterator<String> names = PolygonMap.entities.iterator2();
        while (names.hasNext()) {
            Entity entity = PolygonMap.entities.get(names.next());
            if (entity != null && entity.mapInfo != null && entity.mapInfo.attributes != null && entity.mapInfo.attributes.containsKey("path")) {
                changePath(entity, entity.mapInfo.attributes.get("path"), -1);
            }
        }
    }

    /**
     * Puts the entity on the named path, at the given node or, with -1, the node nearest to it.
     */
    public static void changePath(Entity entity, String pathName, int index) {
        PathWay path = PolygonMap.getInstance().paths.get(pathName);
        if (path == null) {
            return;
        }
        entity.path = new PathWay(path);
        entity.path.reset(entity, index);
        entity.onPathCreated(entity.path);
    }

    public void reset(Entity entity, int index) {
        direction = 1;
        currentIndex = index >= 0 ? index : Utility.nearestPointIndex(points, entity.position);
    }

    public void restart() {
        direction = 1;
        currentIndex = 0;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setDirection(String direction) {
        setDirection(Integer.parseInt(direction.trim()));
    }

    /**
     * Turns back towards the node just left and returns the reversed velocity.
     */
    public Point reverseDirection() {
        direction = -direction;
        advance(1);
        velocity.set(-velocity.x, -velocity.y);
        return velocity;
    }

    public void changePosition() {
        advance(0);
    }

    private void advance(int pathMode) {
        int next = currentIndex + direction;
        if (next < 0 || next >= points.length) {
            if (pathMode == 0) {
                next = (next + points.length) % points.length;
            } else if (pathMode == 1) {
                direction = -direction;
                next = currentIndex + direction;
            } else {
                next = currentIndex;
            }
        }
        currentIndex = Math.max(0, Math.min(points.length - 1, next));
    }

    /**
     * Velocity that carries position towards the current node at speed (times the node's value);
     * on reaching it the next node becomes current.
     */
    public Point getNextVelocity(Point position, Point lastVelocity, float speed, int pathMode) {
        float[] target = points[currentIndex];
        float step = speed * nodeValues[currentIndex];
        float distance = Utility.distance(position.x, position.y, target[0], target[1]);
        if (distance <= step) {
            velocity.set(target[0] - position.x, target[1] - position.y);
            advance(pathMode);
            return velocity;
        }
        velocity.set((target[0] - position.x) / distance * step, (target[1] - position.y) / distance * step);
        return velocity;
    }

    public Point computeVelocity(Point position, Point lastVelocity, float speed, int pathMode) {
        return getNextVelocity(position, lastVelocity, speed, pathMode);
    }

    public Point nextPosition(Point position, Point lastVelocity, float speed, int pathMode) {
        return getNextVelocity(position, lastVelocity, speed, pathMode);
    }

    /**
     * Unit direction towards the current node for a mover at position taking steps of size step.
     */
    public Point updateDirection(Point position, Point lastDirection, float step, int pathMode) {
        Point v = getNextVelocity(position, lastDirection, step, pathMode);
        float length = (float) Math.sqrt(v.x * v.x + v.y * v.y);
        return length == 0 ? new Point(lastDirection) : new Point(v.x / length, v.y / length);
    }

    public void paint(PolygonSpriteBatch g, Point p) {
        for (int i = 0; i + 1 < points.length; i++) {
            Bitmap.drawLine(g, points[i][0], points[i][1], points[i + 1][0], points[i + 1][1], 2, 255, 255, 0, 255, p);
        }
    }

    public void dispose() {
        points = null;
        nodeValues = null;
        velocity = null;
    }

    public void deallocate() {
        dispose();
    }

    public void render(PolygonSpriteBatch g, Point p) {
        paint(g, p);
    }

    public void draw(PolygonSpriteBatch g, Point p) {
        paint(g, p);
    }

    public void debugDraw(PolygonSpriteBatch g, Point p) {
        paint(g, p);
    }
}
