/*
 * Groups existing map entities as actors that play per-actor timelines together inside a
 * rectangular area. loadActors reads the actor list from a JSON snippet, finds each entity, sets
 * its scale and rotation, and stores a timeline on it under this cinematic's id; computeDuration
 * then takes the longest one. activate adds the cinematic to CinematicManager's update list,
 * starts every actor and fills pendingTimelines. Each actor reports back through
 * onActorTimelineEnd, and when none remain the loop restarts or deactivate runs. updateBody keeps
 * rendered actors updated and widens the bounds used by culling, selection and debug drawing.
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class Cinematic extends Entity {
    public PolygonMap polygonMap;
    /**
     * World-space bounding box, first set from the position plus the dim offsets and afterwards
     * only shifted or widened; isInsideRect, CinematicManager.selectAt and the debug drawing read
     * it.
     */
    public float minX, minY, maxX, maxY;

    /**
     * loopCount is how many full passes to play; remainingLoops counts down once per finished pass
     * and is restored by resetEntity.
     */
    public int loopCount, remainingLoops;
    /**
     * Set by activate and cleared by resetEntity; it stops activate from running twice and decides
     * whether removeActor touches pendingTimelines.
     */
    public boolean isActive4;
    /**
     * True whenever the props contain an activate key, whatever its value; loadActors then starts
     * the cinematic once actors are in, and CinematicManager culls such cinematics by the update
     * rect.
     */
    public boolean activateOnLoad;
    public boolean isSelected;
    public String triggerName;
    /**
     * Longest actor timeline length, as computed by computeDuration or rewindTimelines.
     */
    public float duration;

    //all the actors by their name
    public DictionaryKeyValue<String, Entity> actorsByName;
    //object actors
    public ArrayList<Entity> actors;
    //actors whose timeline has not ended yet
    public DictionaryKeyValue<Entity, Integer> pendingTimelines;

    /**
     * Flipped between 1 and -1 by reverse and shown by drawBody in debug mode.
     */
    public int direction = 1;
    /**
     * Subset of actors that updateBody updates and measures, chosen by type in loadActors.
     */
    public ArrayList<Entity> renderedActors;
    /**
     * Set while release2 runs so a nested call returns at once.
     */
    public boolean isUnloading = false;

    public Cinematic(String uniqueID, float[] points, float[] dim, DictionaryKeyValue<String, String> props, PolygonMap polygonMap, EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        this.name = uniqueID;
        position = new Point(points[0], points[1]);
        this.polygonMap = polygonMap;
        // A missing loopCount means one pass; a non-integer value makes Integer.parseInt throw
        // NumberFormatException.
        loopCount = Integer.parseInt(props.getOrDefault("loopCount", "1"));
        activateOnLoad = props.containsKey("activate");

        remainingLoops = loopCount;

        // dim holds left, top, right and bottom offsets from the first point, e.g. point (100, 50)
        // with dim (-10, -20, 30, 40) gives x 90 to 130 and y 30 to 90.
        minX = points[0] + dim[0];
        minY = points[1] + dim[1];
        maxX = points[0] + dim[2];
        maxY = points[1] + dim[3];

        // Created in the constructor so it exists before loadActors runs.
        pendingTimelines = new DictionaryKeyValue<>();
    }

    @Override
    public void release2() {
        if (isUnloading) return;
        isUnloading = true;

        // Actors from loadActors sit in both actorsByName and actors, and renderedActors is a
        // subset, so each collection's loop calls release2 on them again.
        if (actorsByName != null) {
            Iterator<String> itr = actorsByName.iterator2();

            while (itr.hasNext()) {
                if (actorsByName.get(itr.current()) != null)
                    actorsByName.get(itr.current()).release2();
            }
            actorsByName.clear();
        }
        actorsByName = null;

        if (actors != null) {
            for (int i = 0; i < actors.size(); i++) {
                if (actors.get(i) != null)
                    actors.get(i).release2();
            }
            actors.clear();
        }
        actors = null;

        if (renderedActors != null) {
            for (int i = 0; i < renderedActors.size(); i++) {
                if (renderedActors.get(i) != null)
                    renderedActors.get(i).release2();
            }
            renderedActors.clear();
        }
        renderedActors = null;

        if (polygonMap != null)
            polygonMap.dispose2();
        polygonMap = null;

        super.release2();
        // Cleared so a later release2 call on this object runs again.
        isUnloading = false;
    }

    /**
     * Flips direction and ends every actor, but leaves isActive4, pendingTimelines and the manager
     * list unchanged.
     */
    public void reverse() {
        direction *= -1;
        for (int i = 0; i < actors.size(); i++) {
            actors.get(i).endCinematic(this);
        }
    }

    public void activate() {

        if (isActive4) {
            Debug.v("Cinematic " + name + " is Already Active");

            return;
        }

        Debug.v("Activate Cinematic: " + name);

        // Joining CinematicManager's list is what puts this cinematic into updateCinematics and
        // drawAllDebug.
        CinematicManager.addActive(this);
        for (int i = 0; i < actors.size(); i++) {
            actors.get(i).activateCinematic(this);
        }

        // The pending set is rebuilt after the actors start, so every current actor must report an
        // end before the pass counts.
        resetPendingTimelines();

        isActive4 = true;
    }

    public void activateNamed(String name) {
        this.triggerName = name;
        activate();
    }

    /**
     * calculates duration of a cinematic from all the actor timeline lengths
     */
    public void computeDuration() {
        // With no actors the duration stays at Integer.MIN_VALUE.
        duration = Integer.MIN_VALUE;

        for (int i = 0; i < actors.size(); i++) {

            // Uses <=, so each timeline that ties or beats the running maximum is marked as
            // longest and earlier marks stay, e.g. durations 2, 5, 3 mark the first two.
            if (duration <= actors.get(i).timeLines.get(getId()).duration) {
                duration = actors.get(i).timeLines.get(getId()).duration;
                actors.get(i).timeLines.get(getId()).markAsLongest();
            }
        }
    }

    @Override
    public void onTick() {

    }

    @Override
    public void resetEntity() {
        // Restores the loop budget and pending set without touching actors; deactivate relies on
        // this before ending each actor.
        remainingLoops = loopCount;
        // actors is null until loadActors builds it, and stays null if the bundle check returns
        // early.
        if (actors != null) {
            resetPendingTimelines();
        }
        isActive4 = false;
    }

    @Override
    public void handleEvent(int eventId) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void initialize() {
        loadActors();
    }

    public final void loadActors() {
        String mapName;

        // Gameplay screens read snippets from the current level's map folder; other canvases
        // derive the folder from this entity's map path.
        if (GameManager.currentCanvas instanceof ViewGameplay) {
            mapName = LevelInfo.getMapFilePath(LevelInfo.getCurrentLevel());
        } else {
            String parsedMapName = mapInfo.mapPath;
            // Takes the text from four characters after the first GUI up to the last slash, e.g.
            // maps/GUI/Menu/map.json gives Menu and so mapName maps/GUI/Menu.
            parsedMapName = parsedMapName.substring(parsedMapName.indexOf("GUI") + 4, parsedMapName.lastIndexOf("/"));
            mapName = "maps/GUI/" + parsedMapName;
        }
        // e.g. maps/GUI/Menu/Snippets/Intro.json for a cinematic named Intro.
        String cinematicLoadFile = mapName + "/Snippets" + "/" + name + ".json";
        // When ensureBundleLoaded returns true the method stops before creating the actor
        // collections, so they keep their previous values.
        if (AssetsBundleManager.ensureBundleLoaded(cinematicLoadFile)) return;

        FileHandle fileHandle = AssetsBundleManager.getBundleFile(cinematicLoadFile);
        JsonReader jsonReader = new JsonReader();
        JsonValue root = jsonReader.parse(fileHandle);

        actorsByName = new DictionaryKeyValue<>();
        actors = new ArrayList<>();
        renderedActors = new ArrayList<>();

        JsonValue oc = root.get("actors");
        Entity entityActor;
        for (int j = 0; j < oc.size; j++) {
            JsonValue actorJsonValue = oc.get(j);

            // Quotes are stripped from the JSON key before looking the entity up by name.
            String cactorJsonValueName = actorJsonValue.name.replaceAll("'", "");
            entityActor = PolygonMap.entities.get(cactorJsonValueName);
            //if actor is null check if this GUI_Button_Collider has not entity associated
            if (entityActor == null) {
                if (cactorJsonValueName.contains("GUI_Button_Collider")) {
                    entityActor = findColliderOwner(cactorJsonValueName);
                }
            }
            // Names that match no entity are skipped, so they get no timeline and do not count in
            // pendingTimelines.
            if (entityActor != null) {
                actorsByName.put(cactorJsonValueName, entityActor);
                actors.add(entityActor);
                // Scale components are JSON strings parsed with Float.parseFloat.
                float xScale = Float.parseFloat(actorJsonValue.get("setup").get("scale").getString("x"));
                float yScale = Float.parseFloat(actorJsonValue.get("setup").get("scale").getString("y"));

                // Only polygons and the camera object keep the snippet's setup scale and z
                // rotation; every other actor is reset to scale 1 and rotation 0.
                if (entityActor instanceof DecorationPolygon || entityActor instanceof CameraObject) {
                    entityActor.scaleX = xScale;
                    entityActor.scaleY = yScale;
                    entityActor.rotation = Float.parseFloat(actorJsonValue.get("setup").get("rotation").getString("z"));

                } else {
                    entityActor.scaleX = 1.0f;
                    entityActor.scaleY = 1.0f;
                    entityActor.rotation = 0f;
                }


                EntityTimeLineManager entityTimeLineManager = EntityTimeLineManager.create(actorJsonValue, this, entityActor);
                // Stored on the actor under this cinematic's id, which is how pause, resume,
                // computeDuration and rewindTimelines find it.
                entityActor.addTimeLine(getId(), entityTimeLineManager);

                // && binds tighter than ||, so the 99914 and 99915 exclusion applies only to
                // animations; images and non-moving polygons are always rendered.
                if (entityActor instanceof DecorationAnimation && entityActor.typeId != 99914 && entityActor.typeId != 99915 || entityActor instanceof DecorationImage || (!(entityActor instanceof DecorationPolygonMoving) && entityActor instanceof DecorationPolygon)) {
                    renderedActors.add(entityActor);
                }


                Debug.v("actorJsonValue " + cactorJsonValueName + " added for node " + name);
            }
        }
        // Duration is computed after every actor loads, and activation comes last so the pending
        // set covers all of them.
        computeDuration();
        if (activateOnLoad)
            activate();
        Debug.v("Cinematic duration " + duration);
    }

    /**
     * finds the entity a collision polygon with the given name belongs to
     */
    public final Entity findColliderOwner(String colliderName) {
        // Returns the owner named by the belongsTo property of the first collider whose layer name
        // matches exactly, or null when no collider matches.
        for (int i = 0; i < PolygonMap.getInstance().colliders.size(); i++) {
            CollisionPoly poly = PolygonMap.getInstance().colliders.get(i);
            if (poly.layerName.equals(colliderName)) {
                String ownerName = poly.properties.get("belongsTo");
                return PolygonMap.entities.get(ownerName);
            }
        }
        return null;
    }

    public void deactivate() {
        Debug.v("Deactivate cineamtic: " + this);
        // Resets loop state first, then leaves the manager list, then ends each actor.
        resetEntity();
        CinematicManager.removeActive(this);

        if (actors != null) {
            for (int i = 0; i < actors.size(); i++) {
                actors.get(i).endCinematic(this);
            }
        }
    }

    /**
     * DRAW FUNCTIONS
     */

    @Override
    public boolean isInsideRect(Rect rect) {
        // Map type 100 treats every cinematic as inside any rect.
        if (PolygonMap.getInstance().mapType == 100) {
            return true;
        }
        // Strict overlap test, so bounds that only touch an edge count as outside, e.g. maxX 130
        // with rect.left 130 fails.
        if (minX < rect.right && maxX > rect.left && minY < rect.bottom && maxY > rect.top) {
            return true;
        }
        return false;
    }

    @Override
    public void drawDebugBounds(PolygonSpriteBatch g, Point cameraPoint) {
        // The name is drawn one font height from minY.
        Bitmap.drawString(g, name, minX, minY + Bitmap.getFontHeight(), cameraPoint);

        // Unselected bounds draw each edge in its own colour; the selected cinematic draws all
        // four edges green.
        if (!isSelected) {
            Bitmap.drawLine(g, minX - cameraPoint.x, minY - cameraPoint.y, minX - cameraPoint.x, maxY - cameraPoint.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(g, maxX - cameraPoint.x, minY - cameraPoint.y, maxX - cameraPoint.x, maxY - cameraPoint.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(g, maxX - cameraPoint.x, minY - cameraPoint.y, minX - cameraPoint.x, minY - cameraPoint.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(g, maxX - cameraPoint.x, maxY - cameraPoint.y, minX - cameraPoint.x, maxY - cameraPoint.y, 3, 0, 0, 255, 255);

        } else {
            Bitmap.drawLine(g, minX - cameraPoint.x, minY - cameraPoint.y, minX - cameraPoint.x, maxY - cameraPoint.y, 3, 0, 255, 0, 255);
            Bitmap.drawLine(g, maxX - cameraPoint.x, minY - cameraPoint.y, maxX - cameraPoint.x, maxY - cameraPoint.y, 3, 0, 255, 0, 255);
            Bitmap.drawLine(g, maxX - cameraPoint.x, minY - cameraPoint.y, minX - cameraPoint.x, minY - cameraPoint.y, 3, 0, 255, 0, 255);
            Bitmap.drawLine(g, maxX - cameraPoint.x, maxY - cameraPoint.y, minX - cameraPoint.x, maxY - cameraPoint.y, 3, 0, 255, 0, 255);
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch graphics, Point camPos) {
        // Direction and on/off text appear only in debug mode while the entity editor is closed.
        if (Debug.debugMode && !DebugEntityEditor.active2) {
            Bitmap.drawString(graphics, "Direction:" + direction, position.x, position.y + 25, camPos);
            String str = isActive4 ? "on " : "off ";
            Bitmap.drawString(graphics, str, position.x, position.y + 50, camPos);
        }

        if (Debug.drawShapes) {
            drawDebugBounds(graphics, camPos);
            drawDebugLinks(graphics, camPos);
        }
    }

    @Override
    public void handleAnimationEvent(int eventID, float entityX, String entityName) {

    }

    /**
     * Draw link between cinematic and its actors
     */
    public final void drawDebugLinks(PolygonSpriteBatch g, Point cameraPoint) {
        // Reads actorsByName, so actors added later through addActor get no link.
        Object[] actors = actorsByName.values();

        for (int i = 0; i < actors.length; i++) {
            Entity e = ((Entity) actors[i]);

            // Each link is split at the midpoint into two differently coloured segments, e.g. a
            // cinematic at (0, 0) and an actor at (100, 40) meet at (50, 20).
            float mx = (e.position.x + position.x) / 2;
            float my = (e.position.y + position.y) / 2;

            Bitmap.drawLine(g, position.x - cameraPoint.x, position.y - cameraPoint.y, mx - cameraPoint.x, my - cameraPoint.y, 3, 194, 66, 244, 255);
            Bitmap.drawLine(g, mx - cameraPoint.x, my - cameraPoint.y, e.position.x - cameraPoint.x, e.position.y - cameraPoint.y, 3, 64, 6, 86, 255);
        }

    }

    /**
     * update every rendered actor and grow the bounds to cover it
     */
    @Override
    public void updateBody() {

        // Bounds only grow here, so when actors move away the cinematic keeps the larger area for
        // culling and selection.
        for (int i = 0; i < renderedActors.size(); i++) {
            Entity e = renderedActors.get(i);
            e.updateFrame();
            // Actors with these type ids are recorded in dynamicPolygonIds under their grid key on
            // every update.
            if (e.typeId == 99913 || e.typeId == 9991) {
                PolygonMap.getInstance().dynamicPolygonIds.put(e.gridKey, 1);
            }
            //update the size
            minX = Math.min(minX, e.getLeft());
            maxX = Math.max(maxX, e.getRight());
            minY = Math.min(minY, e.getTop());
            maxY = Math.max(maxY, e.getBottom());

            // Only actors visible in the paint rect are queued on this cinematic's polygonMap.
            if (e.isVisibleIn(PolygonMap.paintRect)) {
                polygonMap.addToUpdateList(e);
            }

        }
    }

    @Override
    public void onSwitchFloat(Switch_v2 sw, String name, float value) {
        // Names match by substring in this order, so the first matching word wins; for activate,
        // exactly 0 deactivates and any other value activates.
        if (name.contains("activate")) {
            if (value == 0) {
                deactivate();
            } else {
                activate();
            }
        } else if (name.contains("reverse")) {
            reverse();
        } else if (name.contains("pause")) {
            pause();
        } else if (name.contains("resume")) {
            resume();
        }
    }

    @Override
    public void onSwitchString(Switch_v2 sw, String name, String value) {
        if (name.contains("activate")) {
            // Only 0 and 0.0 deactivate; any other string, including an empty one, activates.
            if (value.equals("0") || value.equals("0.0")) {
                deactivate();
            } else {
                activate();
            }
        }
    }

    @Override
    public void moveWithParent(float deltaX, float deltaY, float deltaRotation, float deltaScaleX, float deltaScaleY) {
        super.moveWithParent(deltaX, deltaY, deltaRotation, deltaScaleX, deltaScaleY);
        // Only the translation moves the bounds; rotation and scale deltas leave them unchanged.
        minX += deltaX;
        maxX += deltaX;
        minY += deltaY;
        maxY += deltaY;
    }

    @Override
    public void stopAll() {
        // Forwards to every actor without changing isActive4 or pendingTimelines.
        for (int i = 0; i < actors.size(); i++) {
            actors.get(i).stopAll();
        }
    }

    public final void pause() {
        Debug.v("pause cinematic: " + name);
        for (int i = 0; i < actors.size(); i++) {
            // pause writes state 0 and resume writes state 1 on each actor's timeline for this
            // cinematic; the pending set and loop count are untouched.
            actors.get(i).timeLines.get(getId()).state = 0;
        }

    }

    public void rewindTimelines() {
        // Same longest-timeline pass as computeDuration, after rewinding each timeline first.
        duration = Integer.MIN_VALUE;

        for (int i = 0; i < actors.size(); i++) {
            actors.get(i).timeLines.get(getId()).rewind();

            if (duration <= actors.get(i).timeLines.get(getId()).duration) {
                duration = actors.get(i).timeLines.get(getId()).duration;
                actors.get(i).timeLines.get(getId()).markAsLongest();
            }
        }
    }

    /**
     * call this when an actor timeline ends; once all have ended the loop restarts or the cinematic deactivates
     */
    public void onActorTimelineEnd(Entity actor, EntityTimeLineManager timeline) {
        pendingTimelines.remove(actor);

        if (pendingTimelines.size() == 0) {
            // A pass ends when the last pending actor reports, e.g. loopCount 2 restarts once and
            // deactivates after the second pass; a loopCount of 0 or less goes negative and never
            // equals 0, so the loop keeps restarting.
            remainingLoops--;

            if (remainingLoops == 0) {
                deactivate();
            } else {
                restartLoop();
            }
        }
    }

    public final void resetPendingTimelines() {
        // Only the keys are read in this class; the value 1 carries no meaning here.
        pendingTimelines.clear();
        for (int i = 0; i < actors.size(); i++) {
            pendingTimelines.put(actors.get(i), 1);
        }
    }

    public void addActor(Entity en) {
        // Adds only to actors; the entity joins pendingTimelines at the next resetPendingTimelines
        // and never enters actorsByName or renderedActors here.
        actors.add(en);
    }

    public void stopCinematic() {
        deactivate();
    }

    public void removeActor(Entity en) {
        // While active the actor also leaves the pending set; no loop-end check runs here, only
        // onActorTimelineEnd performs it.
        actors.remove(en);
        if (isActive4) {
            pendingTimelines.remove(en);
        }
    }

    public void restartLoop() {
        for (int i = 0; i < actors.size(); i++) {
            Entity actor = actors.get(i);
            // The flag is set before activateCinematic and the pending set is refilled afterwards,
            // matching the order in activate.
            actor.isTimelineActive = true;
            actor.activateCinematic(this);
        }

        resetPendingTimelines();
    }

    public final void resume() {
        Debug.v("resume cinematic: " + name);
        for (int i = 0; i < actors.size(); i++) {
            actors.get(i).timeLines.get(getId()).state = 1;
        }
    }
}
