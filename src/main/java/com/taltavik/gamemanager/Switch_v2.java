/*
 * Hands a switch's map attributes to other entities. activate() reads the targets list, gathers
 * the other attributes through getAttributes(), looks up each trimmed name in PolygonMap.entities
 * and skips names it does not find. trigger, activateSwitch and triggerSwitch each just call
 * activate(). The entity has no behaviour of its own: its tick, draw, reset and animation hooks
 * are empty.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;

import java.util.Map;

/**
 * A map entity that, when activated, hands each of its attributes to the entities named in its
 * "targets" attribute (comma separated). A value that reads as a number goes to
 * handleSwitchFloat, any other to handleSwitchString.
 */
public class Switch_v2 extends Entity {

    public Switch_v2(EntityMapInfo info) {
        super(info);
    }

    /**
     * Builds a fresh array on each call holding every attribute except "targets", in the order the
     * attribute map iterates them.
     */
    public Map.Entry<String, String>[] getAttributes() {
        java.util.ArrayList<Map.Entry<String, String>> entries = new java.util.ArrayList<>();
        for (Map.Entry<String, String> entry : mapInfo.attributes.map.entrySet()) {
            if (!entry.getKey().equals("targets")) {
                entries.add(entry);
            }
        }
        return entries.toArray(new Map.Entry[0]);
    }

    public void activate() {
        String targets = mapInfo.attributes.get("targets");
        if (targets == null) {
            return;
        }
        Map.Entry<String, String>[] attributes = getAttributes();
        // For example, targets "a, b" splits into "a" and " b", and the trim lets both match
        // entity names.
        for (String targetName : targets.split(",")) {
            Entity target = PolygonMap.entities.get(targetName.trim());
            if (target == null) {
                continue;
            }
            for (Map.Entry<String, String> attribute : attributes) {
                // Parsing is tried for each attribute and each target: "2.5" reaches
                // handleSwitchFloat as 2.5, while "open" throws and goes to handleSwitchString
                // with the raw text.
                try {
                    target.handleSwitchFloat(this, attribute.getKey(), Float.parseFloat(attribute.getValue()));
                } catch (NumberFormatException e) {
                    target.handleSwitchString(this, attribute.getKey(), attribute.getValue());
                }
            }
        }
    }

    public void trigger() {
        activate();
    }

    public void activateSwitch() {
        activate();
    }

    public void triggerSwitch() {
        activate();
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
