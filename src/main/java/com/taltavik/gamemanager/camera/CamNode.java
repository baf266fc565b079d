package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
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

    public CamNode(String name, Point position, DictionaryKeyValue<String, String> properties, DictionaryKeyValue<String, String> extraInfo) {
        super();
        this.name = name;
        this.position = position;
        config = baseConfig = new NodeConfiguration(extraInfo, properties, position);
        config.camNode = this;
        activeConfig = new NodeConfiguration(config);
        CameraController.nodes.put(name, this);
    }

    public void onEnter(CamNode prevNode) {
        CameraController.currentConfig.updateFrom(config);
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
}
