/*
 * Periodically samples the level on a grid inside the viewport, builds one SelectionBox per
 * distinct object found and keeps one of those objects selected. It eases a highlight box and the
 * camera toward that object. All state is static: update counts frames and calls scanScreen every
 * scanInterval frames, and scanScreen hands its new boxes to applyScan, which replaces
 * selectionMap and picks a selection through select. animatePulse then follows the selected box on
 * each frame, and drawSelection renders the highlight and, when showDetails is set, every box.
 * initViewport must run before the first scan, since the scan reads viewport without a check.
 */
package app.selection;

import maps.ObjectMap;
import containers.StringList;
import ui.text.Bounds;
import ui.text.GameEngine;
import ui.text.KeyIterator;
import ui.text.StringUtils;
import ui.text.TextBoxRenderer;
import ui.text.TextStyle;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SelectionManager {

    public static boolean    enabled                  = true;
    /**
     * Number of update calls between scans. The counter is compared for equality, so the value
     * must be at least 1.
     */
    public static int        scanInterval             = 20;
    /**
     * Sampling step in level units across empty cells. gridStepY also sets the row spacing after
     * an object has been found.
     */
    public static int        gridStepX                = 20;
    public static int        gridStepY                = 20;
    /**
     * Maps each object to its SelectionBox from the last completed scan. It is null until the
     * first applyScan, which replaces it as a whole.
     */
    public static ObjectMap  selectionMap;
    public static Object     selected                 = null;
    /**
     * pulseAngle advances by 5 per frame and pulseScale is its sine. boxWidth, boxHeight, targetX
     * and targetY hold the eased size and center that drawSelection draws.
     */
    public static float      pulseAngle;
    public static float      pulseScale;
    public static float      boxHeight;
    public static float      boxWidth;
    public static float      targetX;
    public static float      targetY;
    public static boolean    showDetails              = false;
    public static Bounds     viewport;
    public static int        frameCounter;
    public static float      frameRate                = 60f;


    public static void reset() {
        // Guarded because selectionMap stays null until the first scan has finished.
        if ( selectionMap != null) {
            selectionMap.clear();
        }
        selected = null;
    }

    public static void deselect() {
        selected = null;
    }

    public static Object getSelected() {
        return selected;
    }

    public static Object findNearest(StringList candidates, final ObjectMap boxes) {
        // Requires a non-empty list, and the first candidate is returned when none of them has a
        // box. Distance is measured from (0, 0) to each box's posX/posY corner with a strict
        // comparison, so ties keep the earlier candidate. Example: corners (3, 4) and (6, 8) give
        // 5 and 10, so the first one wins.
        Object nearest = candidates.get(0);
        float best = Float.MAX_VALUE;
        for (int idx = 0; idx < candidates.size(); ++idx) {
            final SelectionBox box = (SelectionBox) boxes.get(candidates.get(idx));
            if (box == null) {
                continue;
            }
            final float dist = StringUtils.distance(0.0f, 0.0f, box.getX(), box.getY());
            if (dist < best) {
                nearest = candidates.get(idx);
                best = dist;
            }
        }
        return nearest;
    }

    public static void initViewport() {
        // Spans the engine's full width and height from the origin. Both the grid walk and
        // clampInside depend on it.
        SelectionManager.viewport = new Bounds(0f, 0f, GameEngine.getWidth(), GameEngine.getHeight());
    }

    public static void drawSelection(final PolygonSpriteBatch batch) {
        try {
            if (SelectionManager.selected != null) {
                // The size breathes with pulseScale: a value of 0.5 draws the box at 1.05 times
                // the eased width and height.
                TextBoxRenderer.drawBox(batch, SelectionManager.targetX, SelectionManager.targetY, SelectionManager.boxWidth * (1.0f + SelectionManager.pulseScale * 0.1f), SelectionManager.boxHeight * (1.0f + SelectionManager.pulseScale * 0.1f));
                if (showDetails) {
                    final String description = SelectionManager.selected.getClass().getSimpleName() + " :: " + SelectionManager.selected;
                    TextBoxRenderer.drawTextBox(batch, "selected: " + description + " :: (" + SelectionManager.targetX + ", " + SelectionManager.targetY + ")", 0f, 0f, 72, 140, 0, 255, 0.7f);
                }
            }
            if (showDetails && selectionMap != null) {
                final KeyIterator keys = SelectionManager.selectionMap.keys();
                while (keys.hasNext()) {
                    final Object key = keys.next();
                    final SelectionBox box = (SelectionBox) SelectionManager.selectionMap.get(key);
                    box.drawOutline(batch);
                    // Each label is the key's class name plus its hexadecimal hash code, drawn 30
                    // units above the box center.
                    final String label = key.getClass().getSimpleName() + "@" + Integer.toHexString(key.hashCode());
                    TextBoxRenderer.drawLabel(batch, label + "", box.getCenterX(), box.getCenterY() + 30, TextStyle.DEFAULT, 0.5f);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void scanScreen() {
        // With no screen, the level must be ready. Otherwise the boxes and the selection are
        // cleared and no scan runs, and the same happens when the open screen is done.
        if (GameEngine.screen == null && !GameEngine.level.isReady()) {
            reset(); return;
        }
        if (GameEngine.screen != null && GameEngine.screen.isDone()) {
            reset(); return;
        }
        if (GameEngine.screen != null && GameEngine.screen.isDone()) {
            reset(); return;
        }

        final StringList candidates = new StringList();
        final ObjectMap boxes = new ObjectMap();
        final int stepX = SelectionManager.gridStepX;
        final int stepY = SelectionManager.gridStepY;
        final int columns = GameEngine.level.getWidth() / stepX;
        final int rows = GameEngine.level.getHeight() / stepX;

        // The walk starts at the viewport's lower-left corner, moves right along a row, then moves
        // up by gridStepY.
        int x = (int) SelectionManager.viewport.getLeft();
        int y = (int) SelectionManager.viewport.getBottom();

        // walk the viewport on a grid and build one box per object found
        while (true) {
            Object found = GameEngine.level.getObjectAt(0, x, y);
            if (found == null) {
                found = GameEngine.level.getFallbackObjectAt(0, x, y);
            }
            // Null and one excluded marker value are treated like empty cells.
            if (found != null && !found.equals("-999")) {
                SelectionBox box = (SelectionBox) boxes.get(found);
                if (box == null) {
                    box = new SelectionBox();
                    final float startX = x;
                    box.posX = startX;
                    final float startY = y;
                    box.posY = startY;
                    box.onSelect(found);
                    if (showDetails) {
                        box.tint = SelectionBox.colorFor(found.hashCode());
                    }
                    boxes.put(found, box);
                    candidates.add(found);
                    // grow the box over neighbouring cells that hold the same object
                    int pos = x;
                    // Neighbours are probed one unit at a time, only along the row and the column
                    // through the hit cell. Each probe must return the same instance, compared by
                    // reference. Probing stops at the first different object, empty cell or
                    // viewport edge, so the box is the bounding rectangle of that cross.
                    while (true) {
                        --pos;
                        Object neighbour = GameEngine.level.getObjectAt(0, pos, y);
                        if (neighbour == null) {
                            neighbour = GameEngine.level.getFallbackObjectAt(0, pos, y);
                        }
                        if (neighbour == null || neighbour != found) {
                            break;
                        }
                        final float cell = pos;
                        if (cell < SelectionManager.viewport.getLeft() || cell > SelectionManager.viewport.getRight()) {
                            break;
                        }
                        box.setPosition(cell, startY);
                    }
                    pos = x;
                    while (true) {
                        ++pos;
                        Object neighbour = GameEngine.level.getObjectAt(0, pos, y);
                        if (neighbour == null) {
                            neighbour = GameEngine.level.getFallbackObjectAt(0, pos, y);
                        }
                        if (neighbour == null || neighbour != found) {
                            break;
                        }
                        final float cell = pos;
                        if (cell < SelectionManager.viewport.getLeft() || cell > SelectionManager.viewport.getRight()) {
                            break;
                        }
                        box.setPosition(cell, startY);
                    }
                    pos = y;
                    while (true) {
                        --pos;
                        Object neighbour = GameEngine.level.getObjectAt(0, x, pos);
                        if (neighbour == null) {
                            neighbour = GameEngine.level.getFallbackObjectAt(0, x, pos);
                        }
                        if (neighbour == null || neighbour != found) {
                            break;
                        }
                        final float cell = pos;
                        if (cell < SelectionManager.viewport.getBottom() || cell > SelectionManager.viewport.getTop()) {
                            break;
                        }
                        box.setPosition(startX, cell);
                    }
                    pos = y;
                    while (true) {
                        ++pos;
                        Object neighbour = GameEngine.level.getObjectAt(0, x, pos);
                        if (neighbour == null) {
                            neighbour = GameEngine.level.getFallbackObjectAt(0, x, pos);
                        }
                        if (neighbour == null || neighbour != found) {
                            break;
                        }
                        final float cell = pos;
                        if (cell < SelectionManager.viewport.getBottom() || cell > SelectionManager.viewport.getTop()) {
                            break;
                        }
                        box.setPosition(startX, cell);
                    }
                }
                else {
                    // A later hit on an object that already has a box, for example on a higher
                    // row, stretches that box to include the sample.
                    box.setPosition(x, y);
                }
                // Jumps past the box's right edge so the rest of the object is not sampled again.
                // Example: an object found at x=40 that spans 35..60 on this row gives a next x of
                // 61, not 60 as a step of 20 would.
                x = (int)(box.getRight() + 1);
                if (!(x > SelectionManager.viewport.getRight())) {
                    continue;
                }
                // Past the right edge the walk wraps to the viewport's left side and moves up one
                // row. It ends once y reaches the top.
                x = (int) SelectionManager.viewport.getLeft();
                y += stepY;
                if (!(y >= SelectionManager.viewport.getTop())) {
                    continue;
                }
            }
            else {
                x += stepX;
                if (!(x > SelectionManager.viewport.getRight())) {
                    continue;
                }
                y += stepY;
                if (!(y >= SelectionManager.viewport.getTop())) {
                    x = 0;
                    continue;
                }
            }
            break;
        }

        // The level's default target is passed on as the fallback selection.
        applyScan(boxes, candidates, GameEngine.level.getDefaultTarget());
    }

    public static void applyScan(final ObjectMap boxes, final StringList candidates, final Object defaultTarget) {

        // Every box is clamped before the map is published, so select and animatePulse only see
        // trimmed sizes.
        final Object[] values = boxes.values();
        for (int idx = 0; idx < values.length; ++idx) {
            ((SelectionBox) values[idx]).clampInside(SelectionManager.viewport);
        }
        selectionMap = boxes;
        final SelectionBox current = (SelectionBox) boxes.get(SelectionManager.selected);
        // The current selection survives a scan only while its object still has a box. Otherwise
        // the default target is chosen if it has a box, else the candidate nearest the origin.
        // Nothing is chosen when defaultTarget is null.
        if (SelectionManager.selected == null || current == null) {
            deselect();

            if (defaultTarget != null) {
                if (boxes.containsKey(defaultTarget)) {
                    select(defaultTarget);
                }
                else if (candidates.count() > 0) {
                    select(findNearest(candidates, boxes));
                }
            }
        }
    }

    public static void select(final Object target) {
        // Does nothing before the first scan has published a map.
        if (selectionMap == null) {
            return;
        }
        deselect();
        if (target != null) {
            // The target is stored even when it has no box. In that case the eased values and the
            // camera stay where they were, and animatePulse returns early on each frame.
            SelectionManager.selected = target;
            SelectionManager.pulseAngle = 0f;
            final SelectionBox box = (SelectionBox) SelectionManager.selectionMap.get(target);
            if (box != null) {
                // Snaps the eased size and center to the box, so the highlight starts on the new
                // target instead of easing over from the old one.
                boxHeight = box.getHeight();
                boxWidth = box.getWidth();
                targetX = box.getCenterX();
                targetY = box.getCenterY();
                GameEngine.centerCamera(box.getCenterX(), box.getCenterY());
            }
        }
    }

    public static void setFrameRate(final float rate) {
        frameRate = rate;
    }

    public static void update() {
        // Scans on every scanInterval-th call, so every twentieth call with the default value. The
        // pulse animation runs on every call.
        if (++frameCounter == scanInterval) {
            scanScreen();
            frameCounter = 0;
        }

        animatePulse();

    }

    public static void animatePulse() {
        if (SelectionManager.selected == null || selectionMap == null) {
            return;
        }
        final float step = 5f;
        final SelectionBox box = (SelectionBox) selectionMap.get(SelectionManager.selected);
        if (box == null) {
            return;
        }
        // Recentres the camera on the selected box every frame, so the camera follows whatever
        // later scans do to the box.
        GameEngine.centerCamera(box.getCenterX(), box.getCenterY());
        SelectionManager.pulseAngle += step;
        // With a step of 5 one subtraction is enough, which keeps the angle within (0, 360].
        if (SelectionManager.pulseAngle > 360.0f) {
            SelectionManager.pulseAngle -= 360f;
        }
        SelectionManager.pulseScale = StringUtils.sin(SelectionManager.pulseAngle);
        // Each eased value is lerped with a factor of 0.1 toward the box's current size and
        // center, so a rescan that moves or resizes the box is smoothed over several frames.
        SelectionManager.boxHeight = StringUtils.lerp(SelectionManager.boxHeight, box.getHeight(), 0.1f);
        SelectionManager.boxWidth = StringUtils.lerp(SelectionManager.boxWidth, box.getWidth(), 0.1f);
        SelectionManager.targetX = StringUtils.lerp(SelectionManager.targetX, box.getCenterX(), 0.1f);
        SelectionManager.targetY = StringUtils.lerp(SelectionManager.targetY, box.getCenterY(), 0.1f);
    }

}
