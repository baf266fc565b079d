/*
 * Holds one decoration group's settings, parsed from its "settings" JSON object, together with the
 * spawn points computed from terrain. The constructor runs one parser per key, each in its own try
 * block, so a bad or missing key only leaves its fields at their defaults. Scale, rotation and
 * drawOrder are drawn at random once, so every decoration spawned from this object shares them.
 * generateEdgePoints or generateDropPoints then refills spawnPoints, which createEntities
 * consumes.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;

public class DecoratorSettings {
    /**
     * Substrings of collider layer names to skip; empty when the key is missing.
     */
    public String[] ignoredColliders;
    public Point position;
    public boolean attachFromBottom;
    /**
     * offsetX and offsetY are fractions (percent divided by 100) of the decoration's width and
     * height.
     */
    public float scaleMin, scaleMax, drawOrderMin, drawOrderMax, offsetX, offsetY, groupSize, rotationMin, rotationMax;
    /**
     * Replaced on each generate call and emptied point by point by createEntities.
     */
    public ArrayList<Point> spawnPoints;
    public float scale = 1, drawOrder, rotation = 0;
    public Color tint;

    public DecoratorSettings(String type, JsonValue json) {
        try {
            parseRotation(json);
            parseTintColor(json);
            parseIgnoredColliders(json);
            parsePositionOffset(json);
            parseScale(json);
            parseAmount(json);
            parseDistance(json);
            parseAttachInGroups(json);
            parseDrawOrder(json);

            // json.get returns null for a missing key, so a missing aboveTerrain or
            // attachFromBottom throws here, leaving attachFromBottom false and skipping
            // parseBossLevel.
            boolean aboveTerrain = Boolean.parseBoolean(json.get("aboveTerrain").asString());
            attachFromBottom = Boolean.parseBoolean(json.get("attachFromBottom").asString());
            if (json.get("ignoreTerrainRotation") != null) {
                boolean ignoreTerrainRotation = Boolean.parseBoolean(json.get("ignoreTerrainRotation").asString());
            }
            parseBossLevel(json);
        } catch (Exception e) {
            if(Game.isDebugLogging){
                e.printStackTrace();
            }
        }
    }

    /**
     * Samples points along the flat-enough edges of each terrain polygon that ignoredColliders
     * does not match. Vertices are converted with worldToScreen, and each edge runs from vertex j
     * to the next, the last wrapping to the first. Every point carries the collider's depth as z.
     */
    public void generateEdgePoints(ArrayList<CollisionPoly> terrainPolys) {

        spawnPoints = new ArrayList<>();
        for (int i = 0; i < terrainPolys.size(); i++) {
            CollisionPoly terrainPoly = terrainPolys.get(i);
            boolean skipCollider = false;
            // ignoredColliders must be set before this runs; parseIgnoredColliders sets it to an
            // empty array when the key is absent.
            for (String collider : ignoredColliders) {
                if (terrainPoly.layerName.contains(collider)) {
                    skipCollider = true;
                    break;
                }
            }

            if (skipCollider)
                continue;

            //Find the colliders depth
            float drawDepth = findColliderDepth(terrainPoly);

            for (int j = 0; j < terrainPoly.localPoints.length; j++) {
                Point vertex = new Point(
                        Utility.worldToScreenX(terrainPoly.position[0] + terrainPoly.localPoints[j].x),
                        Utility.worldToScreenY(terrainPoly.position[1] + terrainPoly.localPoints[j].y),
                        terrainPoly.position[2]);//Get a vertex
                Point nextVertex = null;
                if (j == terrainPoly.localPoints.length - 1) {
                    nextVertex = new Point(
                            Utility.worldToScreenX(terrainPoly.position[0] + terrainPoly.localPoints[0].x),
                            Utility.worldToScreenY(terrainPoly.position[1] + terrainPoly.localPoints[0].y),
                            terrainPoly.position[2]);//Get a vertex
                } else {
                    nextVertex = new Point(
                            Utility.worldToScreenX(terrainPoly.position[0] + terrainPoly.localPoints[j + 1].x),
                            Utility.worldToScreenY(terrainPoly.position[1] + terrainPoly.localPoints[j + 1].y),
                            terrainPoly.position[2]);
                }

                double angleRad = Math.atan2(nextVertex.y - vertex.y, nextVertex.x - vertex.x);
                // The angle is in degrees with its sign flipped: a rightward flat edge gives 0, an
                // edge with positive dy and no dx gives -90, and one with negative dy gives 90.
                float angle = -(float)(angleRad * 180/Math.PI);

                // skip steep edges
                if ((angle > 45 && angle < 135) || (angle > 225 && angle < 315) || (angle < -45 && angle > -135) || (angle > -225 && angle < -315))
                    continue;

                float distance = (float) Math.sqrt(Math.pow(nextVertex.x-vertex.x , 2) + Math.pow(nextVertex.y-vertex.y , 2));
                float diffX = nextVertex.x-vertex.x;
                float diffY = nextVertex.y-vertex.y;

                // One point per full 40 units: an edge 100 long gives amount 2, with points at its
                // halfway mark and its end vertex. An edge shorter than 40 gives none, and the
                // loop never divides by zero.
                int amount = (int) (distance / 40);
                for (int k=1;k<=amount;k++) {

                    float novaDiffX = (diffX/amount) * k;
                    float novaDiffY = (diffY/amount) * k;
                    float x = Utility.mapToScreenX(vertex.x + novaDiffX);
                    // The candidate is shifted 15 units in y and mapped back with mapToScreen
                    // before the inside test. Points whose shifted position lies inside the
                    // polygon are skipped, and a stored point keeps the unshifted screen
                    // coordinates.
                    float y = Utility.mapToScreenY(vertex.y + novaDiffY -15);

                    if (Utility.isPointInPolygon(x, y, terrainPoly.localPoints, terrainPoly.position[0], terrainPoly.position[1]))
                        continue;

                    spawnPoints.add(new Point (vertex.x + novaDiffX, vertex.y + novaDiffY, drawDepth));
                }
            }
        }
    }

    /**
     * Builds columns of points down the left and right sides of each collider's bounds, stepping
     * 500 from maxY. The step happens before each add, so maxY 1200 and minY 0 give 700, 200 and
     * -300. These points use the two-argument Point constructor and are converted with
     * worldToScreen.
     */
    public void generateDropPoints(ArrayList<CollisionPoly> colliders) {

        spawnPoints = new ArrayList<>();
        for (int i = 0; i < colliders.size(); i++) {

            CollisionPoly collider = colliders.get(i);

            boolean skip = false;
            for (String layer:ignoredColliders) {
                if (collider.layerName.contains(layer)) {
                    skip = true;
                    break;
                }
            }

            if (skip)
                continue;

            // LeftMost vertex
            Point spawnPoint = new Point(collider.minX, collider.maxY);
            while (spawnPoint.y > collider.minY) {
                spawnPoint.y -= 500;
                spawnPoints.add(new Point(Utility.worldToScreenX(spawnPoint.x), Utility.worldToScreenY(spawnPoint.y)));
            }

            // RightMost vertex
            spawnPoint = new Point(collider.maxX, collider.maxY);
            while (spawnPoint.y > collider.minY) {
                spawnPoint.y -= 500;
                spawnPoints.add(new Point(Utility.worldToScreenX(spawnPoint.x), Utility.worldToScreenY(spawnPoint.y)));
            }
        }
    }


    /**
     * Takes the layer name up to "_collider" and returns the z of the first overlay entity whose
     * name contains that prefix, or 0 if none does; "ground_collider" looks for names containing
     * "ground". A layer name without "_collider" makes substring throw.
     */
    public final float findColliderDepth(CollisionPoly collider) {

        ArrayList<Entity> entities = PolygonMap.getInstance().overlayEntities;
        String gridName = collider.layerName.substring(0, collider.layerName.indexOf("_collider"));

        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).name.contains(gridName))
                return entities.get(i).position.z;
        }
        return 0;
    }




    //region PARSING


    public final void parseAmount(JsonValue json) {
        try {
            String[] amount = json.get("amount").asString().split("_");
            float amountSpawn = PlatformService.randomFloat(Float.parseFloat(amount[0]), Float.parseFloat(amount[1]));
        } catch (Exception e) {
            if(Game.isDebugLogging){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads "first-second" with a hyphen, unlike the underscore used by the range keys; only the
     * first number becomes groupSize, and a missing key gives 1.
     */
    public final void parseAttachInGroups(JsonValue json) {
        try {
            if (json.get("attachInGroups") != null) {
                String attachInGroups = json.get("attachInGroups").asString();
                String[] groupAmount = attachInGroups.split("-");

                groupSize = Float.parseFloat(groupAmount[0]);

                float attachInGroup = Float.parseFloat(groupAmount[1]);
            } else {
                groupSize = 1;
            }
        } catch (Exception e) {
            if(Game.isDebugLogging){
                e.printStackTrace();
            }
        }
    }

    public final void parseBossLevel(JsonValue json) {
        try {
            JsonValue bossLevelJson = json.get("BossLevel");
            if (bossLevelJson != null) {
                if (bossLevelJson.get("encapsulate") != null) {
                    boolean encapsulate = Boolean.parseBoolean(bossLevelJson.get("encapsulate").asString());
                }
                if (bossLevelJson.get("topLeft") != null) {
                    boolean topLeft = Boolean.parseBoolean(bossLevelJson.get("topLeft").asString());
                }
                if (bossLevelJson.get("topRight") != null) {
                    boolean topRight = Boolean.parseBoolean(bossLevelJson.get("topRight").asString());
                }
            }
        } catch (Exception e) {
            if(Game.isDebugLogging){
                e.printStackTrace();
            }

        }
    }

    public final void parseDistance(JsonValue json) {
        try {
            String[] distance = json.get("Distance").asString().split("_");
            float distanceMin = Float.parseFloat(distance[0]);
            float distanceMax = Float.parseFloat(distance[1]);
        } catch (Exception e) {
            if(Game.isDebugLogging){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads "min_max" and draws drawOrder once from that range; a missing key zeroes all three
     * fields.
     */
    public final void parseDrawOrder(JsonValue json) {
        try {
            if (json.get("drawOrder") != null) {
                String drawOrderStr = json.get("drawOrder").asString();
                String[] drawOrderSplit = drawOrderStr.split("_");

                drawOrderMin = Float.parseFloat(drawOrderSplit[0]);
                drawOrderMax = Float.parseFloat(drawOrderSplit[1]);

                drawOrder = PlatformService.randomFloat(drawOrderMin, drawOrderMax);
            } else {
                drawOrderMin = drawOrderMax = drawOrder = 0;
            }
        } catch (Exception e) {
            if(Game.isDebugLogging){
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits on commas with no trimming, so "water, lava" yields "water" and " lava" with its
     * leading space.
     */
    public final void parseIgnoredColliders(JsonValue json) {
        try {
            if (json.get("ignoredCollider") != null) {
                String ignoredCollider = json.get("ignoredCollider").asString();
                ignoredColliders = ignoredCollider.split(",");
            } else {
                ignoredColliders = new String[]{};
            }
        } catch (Exception e) {
            if(Game.isDebugLogging){
                e.printStackTrace();
            }
        }
    }

    /**
     * Percent values: "25,-10" gives offsetX 0.25 and offsetY -0.1.
     */
    public final void parsePositionOffset(JsonValue json) {
        try {
            String positionOffset = json.get("positionOffset").asString();
            String[] offsetSplit = positionOffset.split(",");
            offsetX = Float.parseFloat(offsetSplit[0]) / 100;
            offsetY = Float.parseFloat(offsetSplit[1]) / 100;
        } catch (Exception e) {
            if(Game.isDebugLogging){
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads "min_max" and draws the rotation once; on failure rotation stays 0.
     */
    public final void parseRotation(JsonValue json) {
        try {
            String[] rotation = json.get("rotation").asString().split("_");
            rotationMin = Float.parseFloat(rotation[0]);
            rotationMax = Float.parseFloat(rotation[1]);
            this.rotation = PlatformService.randomFloat(rotationMin, rotationMax);
        } catch (Exception e) {
            if(Game.isDebugLogging){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads percentages: "80_120" gives a scale between 0.8 and 1.2; on failure scale stays 1.
     */
    public final void parseScale(JsonValue json) {
        try {
            String[] scaleSplit = json.get("scale").asString().split("_");
            scaleMin = Float.parseFloat(scaleSplit[0]);
            scaleMax = Float.parseFloat(scaleSplit[1]);

            scale = PlatformService.randomFloat(scaleMin, scaleMax) / 100f;

        } catch (Exception e) {
            if(Game.isDebugLogging){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads four comma-separated components as r, g, b, a; on failure tint stays null. The same
     * Color reference is assigned to the boundingBox field of each entity spawned with these
     * settings.
     */
    public final void parseTintColor(JsonValue json) {
        try {
            if (json.get("tintColor") != null) {
                String tintColor = json.get("tintColor").asString();
                String[] tintColorSplit = tintColor.split(",");

                float r = Float.parseFloat(tintColorSplit[0]);
                float g = Float.parseFloat(tintColorSplit[1]);
                float b = Float.parseFloat(tintColorSplit[2]);
                float a = Float.parseFloat(tintColorSplit[3]);
                tint = new Color(r, g, b, a);
            } else {
                tint = new Color(255, 255, 255, 255);
            }
        } catch (Exception e) {
            if(Game.isDebugLogging){
                e.printStackTrace();
            }
        }
    }

    //endregion
}
