package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A named camera node of the map. config (also baseConfig) holds the node's own settings;
 * activeConfig is the live copy the camera uses while the node is current, so switches can change
 * it. Nodes register themselves with CameraController under their name.
 */
public class CamNode extends Entity {

    /**
     * The ways the camera can ease toward its target; the controller eases by lerp.
     */
    public static final String[] scrollFunctionNames = {"lerp"};

    public NodeConfiguration config;
    public NodeConfiguration baseConfig;
    public NodeConfiguration activeConfig;
    public Rect bounds;
    public float nodeScale;
    public float timeInNode;
    public int activationCount;

    public CamNode(String name, Point position, DictionaryKeyValue<String, String> properties, DictionaryKeyValue<String, String> extraInfo) {
        super();
        this.name = name;
        this.position = position;
        config = baseConfig = new NodeConfiguration(extraInfo, properties, position);
        config.camNode = this;
        // The node's position is where its view starts (the camera rect's left/top).
        config.camPosition = new Point(position);
        activeConfig = new NodeConfiguration(config);
        nodeScale = config.camScale;
        // "bounds" holds left, top, right, bottom as offsets from the position.
        float[] b = extraInfo.containsKey("bounds") ? Utility.parseFloatVector(extraInfo.get("bounds")) : new float[4];
        bounds = new Rect(position.x + b[0], position.y + b[1], b[2] - b[0], b[3] - b[1]);
        CameraController.nodes.put(name, this);
    }

    public void onEnter(CamNode prevNode) {
        CameraController.currentConfig.updateFrom(config);
    }

    /**
     * Runs every frame while the node is current; counts the frames spent in it.
     */
    public void update() {
        timeInNode++;
    }

    public boolean isTransitionComplete() {
        return true;
    }

    public void drawDebug(PolygonSpriteBatch graphics, Point offset) {
        config.drawDebug(graphics, offset, position);
    }

    @Override
    public void handleAnimationEvent(int event, float time, String value) {
    }

    @Override
    public void handleAnimationComplete(int animationId) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onTick() {
    }

    @Override
    public void drawBody(PolygonSpriteBatch graphicsContext, Point p) {
    }

    @Override
    public void updateBody() {
    }

    /**
     * Makes this node the camera's current one, entered from prevNode.
     */
    public void switchFrom(CamNode prevNode) {
        CameraController.setNode(this);
    }
}
