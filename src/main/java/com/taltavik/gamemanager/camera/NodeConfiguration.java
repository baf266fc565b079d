/*
 * Parses a camera node's property map into camera settings, merges those settings into a live
 * configuration, and draws them as debug text. Most numeric fields use -999 to mean "not given".
 * The two scroll locks use 0 for that, with 1 for true and -1 for false. updateFrom overwrites a
 * set field only when the incoming value is set, but copies several booleans, the limits and the
 * counters as they are. Scales are stored as reciprocals of the authored value, and the debug
 * drawing inverts them back. The copy constructor falls back to player-centered defaults when
 * reading the source throws NullPointerException.
 */
package com.taltavik.gamemanager.camera;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class NodeConfiguration {
    /**
     * The map constructor leaves this null; when newConfig has one, updateFrom writes its x, y and
     * z into this object's existing point.
     */
    public Point camPosition;
    /**
     * Stored as 1/scale, so an authored scale of 2 becomes 0.5; -999 when absent.
     */
    public float camScale;
    /**
     * Stored as 1/value after the at-least-1 check, so an authored 4 becomes 0.25; -999 when
     * absent.
     */
    public float scaleMax;
    public boolean trapPlayerX;
    public boolean trapPlayerY;
    /**
     * 1 when the property reads "true", -1 for any other value, and 0 when the key is missing;
     * updateFrom treats 0 as unset.
     */
    public byte lockScrollX;
    public byte lockScrollY;
    /**
     * Index into CamNode.scrollFunctionNames, or -999 when no name was given or none matched.
     */
    public int scrollFunctionIndex;
    public float lerp;
    public float camOffsetX;
    public float camOffsetY;
    /**
     * After construction these are absolute world coordinates, taken either from the map bounds or
     * as offsets from the node point p; -999 means that side has no limit.
     */
    public float hardLimitLeft;
    public float hardLimitRight;
    public float hardLimitTop;
    public float hardLimitBottom;
    public boolean ignoreLimits;
    public int maxActivation;
    /**
     * Frames, computed as seconds times 60; stays 0 unless a scroll lock is 1.
     */
    public int lockDelayFrames;
    /**
     * The initializer matches the value the map constructor assigns when the key is absent.
     */
    public int killPlayerOutOfScreen = -999;
    public boolean isBonusArea;
    public boolean isBossArea;
    public boolean continueMusic;
    /**
     * Created only when a timer property exists, and released through release2 in dispose.
     */
    public SecretLevelTimer timer;

    public boolean keepAlive;
    /**
     * Guards dispose against re-entry while it deallocates.
     */
    public boolean disposed = false;
    public CamNode camNode;

    /**
     * Reads each property independently; a malformed number makes Float.parseFloat or
     * Integer.parseInt throw NumberFormatException, and info is only used for the name in error
     * reports.
     */
    public NodeConfiguration(DictionaryKeyValue<String, String> info, DictionaryKeyValue<String, String> prop, Point p) {
        if (prop.containsKey("scaleMax")) {
            this.scaleMax = Float.parseFloat(prop.get("scaleMax"));
            // The check runs on the raw value before inversion, and parsing continues after the
            // report.
            if (this.scaleMax < 1) {
                GameError.report("Scale max cannot be less than 1 for " + info.get("name"));
            }
            this.scaleMax = 1.0f / this.scaleMax;
        } else {
            this.scaleMax = -999;
        }

        if (prop.containsKey("lockScrollX")) {
            // Exact, case-sensitive match, so "True" gives -1.
            this.lockScrollX = prop.get("lockScrollX").equals("true") ? (byte) 1 : -1;
        } else {
            this.lockScrollX = 0;
        }
        if (prop.containsKey("lockScrollY")) {
            this.lockScrollY = prop.get("lockScrollY").equals("true") ? (byte) 1 : -1;
        } else {
            this.lockScrollY = 0;
        }
        if (prop.containsKey("isTrapPlayerX")) {
            this.trapPlayerX = prop.get("isTrapPlayerX").equals("true");
        }
        if (prop.containsKey("isTrapPlayerY")) {
            // Unlike the X flag, this match ignores case, so "TRUE" also enables it.
            this.trapPlayerY = prop.get("isTrapPlayerY").equalsIgnoreCase("true");

        }

        String test = prop.get("scrollFunction");
        this.scrollFunctionIndex = -999;
        if (test != null) {
            // Case-insensitive linear search in which the first matching name wins.
            for (int i = 0; i < CamNode.scrollFunctionNames.length; i++) {
                if (test.equalsIgnoreCase(CamNode.scrollFunctionNames[i])) {
                    this.scrollFunctionIndex = i;
                    break;
                }
            }
            // Still -999 here means a name was given but matched no entry.
            if (this.scrollFunctionIndex == -999) {
                GameError.report("Unrecognized scrollFunction " + test + " for " + info.get("name"));
            }
        }

        if (prop.containsKey("lerp")) {
            this.lerp = Float.parseFloat(prop.get("lerp"));
        } else {
            this.lerp = -999;
        }

        // An absent offset parses the default string and so ends as the -999 sentinel.
        this.camOffsetX = Float.parseFloat(prop.getOrDefault("offsetX", "-999"));
        this.camOffsetY = Float.parseFloat(prop.getOrDefault("offsetY", "-999"));

        // The assignment inside the condition stores the flag and picks the branch; with it set,
        // the map bounds replace any hardLimit_ properties.
        if ((this.ignoreLimits = Boolean.parseBoolean(prop.getOrDefault("ignoreLimits", "false")))) {
            this.applyMapLimits();
        } else {
            this.hardLimitTop = Float.parseFloat(prop.getOrDefault("hardLimit_top", "-999"));
            this.hardLimitLeft = Float.parseFloat(prop.getOrDefault("hardLimit_left", "-999"));
            this.hardLimitBottom = Float.parseFloat(prop.getOrDefault("hardLimit_bottom", "-999"));
            this.hardLimitRight = Float.parseFloat(prop.getOrDefault("hardLimit_right", "-999"));
            // Limits are distances from p: top and left subtract, bottom and right add. For p =
            // (200, 500), hardLimit_top 100 gives 400 and hardLimit_right 300 gives 500. A
            // property written as exactly -999 counts as absent.
            if (this.hardLimitTop != -999) {
                this.hardLimitTop = p.y - this.hardLimitTop;
            }
            if (this.hardLimitBottom != -999) {
                this.hardLimitBottom = p.y + this.hardLimitBottom;
            }
            if (this.hardLimitRight != -999) {
                this.hardLimitRight = p.x + this.hardLimitRight;
            }
            if (this.hardLimitLeft != -999) {
                this.hardLimitLeft = p.x - this.hardLimitLeft;
            }
        }

        if (prop.containsKey("scale")) {
            // This is float division, so a scale of 0 yields Infinity rather than an exception.
            this.camScale = 1.0f / Float.parseFloat(prop.get("scale"));
        } else {
            this.camScale = -999;
        }


        if (prop.containsKey("maxActivation")) {
            // Parsed as a float and truncated, so "2.7" gives 2.
            this.maxActivation = (int) Float.parseFloat(prop.get("maxActivation"));
        } else {
            this.maxActivation = -999;
        }

        // The delay is kept only when a lock is turned on; for example, lockDelay 1.5 gives 90
        // frames.
        if (this.lockScrollX == 1 || this.lockScrollY == 1) {
            if (prop.containsKey("lockDelay")) {
                this.lockDelayFrames = (int) (Float.parseFloat(prop.get("lockDelay")) * 60);
            } else {
                this.lockDelayFrames = 0;
            }
        } else {
            this.lockDelayFrames = 0;
        }
        if (prop.containsKey("killPlayerWhenOutOfScreen")) {
            this.killPlayerOutOfScreen = Integer.parseInt(prop.get("killPlayerWhenOutOfScreen"));
        } else {
            this.killPlayerOutOfScreen = -999;

        }

        // These flags depend only on the key being present, so isBonusArea=false still sets the
        // flag.
        this.isBonusArea = prop.containsKey("isBonusArea");
        this.isBossArea = prop.containsKey("isBossArea");
        this.continueMusic = prop.containsKey("continueMusic");
        if (prop.containsKey("timer")) {
            // Integer.parseInt rejects decimals here, unlike the float parse used for
            // maxActivation.
            int timerAmount = Integer.parseInt(prop.get("timer"));
            this.timer = new SecretLevelTimer(timerAmount);
        } else {
            this.timer = null;
        }
        this.keepAlive = prop.containsKey("keepAlive");

    }

    /**
     * Draws the fields in opaque red.
     */
    public void drawDebug(PolygonSpriteBatch graphics, Point drawPosiont, Point p) {
        drawDebugWithColor(graphics, drawPosiont, p, 255, 0, 0, 255);
    }

    /**
     * Releases the point, node and timer and nulls each one. The disposed flag only guards
     * re-entry during the call because it is cleared on exit; the nulled fields keep a later call
     * from releasing anything twice.
     */
    public void dispose() {
        if (disposed)
            return;
        disposed = true;
        if (camPosition != null) {
            camPosition.deallocate();
        }
        camPosition = null;
        if (camNode != null) {
            camNode.deallocate();
        }
        camNode = null;
        if (timer != null) {
            timer.release2();
        }
        timer = null;
        disposed = false;
    }

    /**
     * Merges newConfig into this live configuration. After a null argument is reported the method
     * carries on, and the first field read throws NullPointerException.
     */
    public void updateFrom(NodeConfiguration newConfig) {
        if (newConfig == null) {
            GameError.report("newConfig is null");
        }

        if (newConfig.camPosition != null) {
            this.camPosition.x = newConfig.camPosition.x;
            this.camPosition.y = newConfig.camPosition.y;
            this.camPosition.z = newConfig.camPosition.z;
        }

        if (newConfig.camScale != -999) {
            this.camScale = newConfig.camScale;
        }

        // Without its own scaleMax, the zoom ceiling becomes the just-merged camScale, so a node
        // that sets only scale 2 leaves both values at 0.5.
        if (newConfig.scaleMax == -999) {
            this.scaleMax = this.camScale;
        } else {
            this.scaleMax = newConfig.scaleMax;
        }
        if (newConfig.lockScrollX != 0) {
            this.lockScrollX = newConfig.lockScrollX;
        }

        if (newConfig.lockScrollY != 0) {
            this.lockScrollY = newConfig.lockScrollY;
        }


        if (newConfig.scrollFunctionIndex != -999) {
            this.scrollFunctionIndex = newConfig.scrollFunctionIndex;
        }
        if (newConfig.lerp != -999) {
            this.lerp = newConfig.lerp;
        }
        if (newConfig.camOffsetX != -999) {
            this.camOffsetX = newConfig.camOffsetX;
        }
        if (newConfig.camOffsetY != -999) {
            this.camOffsetY = newConfig.camOffsetY;
        }
        // From here on fields are copied unconditionally, so sentinel values such as -999 replace
        // the current ones.
        this.trapPlayerX = newConfig.trapPlayerX;
        this.trapPlayerY = newConfig.trapPlayerY;
        this.lockDelayFrames = newConfig.lockDelayFrames;
        this.maxActivation = newConfig.maxActivation;
        this.killPlayerOutOfScreen = newConfig.killPlayerOutOfScreen;
        this.isBonusArea = newConfig.isBonusArea;
        this.isBossArea = newConfig.isBossArea;
        this.continueMusic = newConfig.continueMusic;

        // Both configurations now refer to the same node object.
        this.camNode = newConfig.camNode;
        this.hardLimitTop = newConfig.hardLimitTop;
        this.hardLimitBottom = newConfig.hardLimitBottom;
        this.hardLimitRight = newConfig.hardLimitRight;
        this.hardLimitLeft = newConfig.hardLimitLeft;

    }


    /**
     * Sets all four limits to the current PolygonMap bounds, replacing any node-relative values.
     */
    public void applyMapLimits() {
        Rect bounds = PolygonMap.getInstance().getBounds();
        this.hardLimitTop = bounds.getTop();
        this.hardLimitLeft = bounds.getLeft();
        this.hardLimitBottom = bounds.getBottom();
        this.hardLimitRight = bounds.getRight();
    }

    @Override
    public String toString() {
        // Covers only the fields through the offsets; the limits and flags are left out.
        return
                "camPosition:" + camPosition +

                        "\ncamScale:" + camScale +
                        "\nscaleMax:" + scaleMax +
                        "\nisTrapPlayerX:" + trapPlayerX +
                        "\nisTrapPlayerY:" + trapPlayerY +
                        "\nlockX:" + lockScrollX +
                        "\nlockY:" + lockScrollY +
                        "\nscrollFunction:" + scrollFunctionIndex +
                        "\nlerp:" + lerp +
                        "\ncamOffsetX:" + camOffsetX +
                        "\ncamOffsetY:" + camOffsetY;
    }

    /**
     * Copies the camera fields, the limits and killPlayerOutOfScreen. maxActivation,
     * lockDelayFrames, the area flags, timer and camNode keep their defaults. A null source throws
     * on the first read and lands in the catch.
     */
    public NodeConfiguration(NodeConfiguration configToBeCopied) {

        try {
            camPosition = new Point(configToBeCopied.camPosition);
            camScale = configToBeCopied.camScale;
            scaleMax = configToBeCopied.scaleMax;
            trapPlayerX = configToBeCopied.trapPlayerX;
            trapPlayerY = configToBeCopied.trapPlayerY;
            lockScrollX = configToBeCopied.lockScrollX;
            lockScrollY = configToBeCopied.lockScrollY;
            scrollFunctionIndex = configToBeCopied.scrollFunctionIndex;
            lerp = configToBeCopied.lerp;
            camOffsetX = configToBeCopied.camOffsetX;
            camOffsetY = configToBeCopied.camOffsetY;
            killPlayerOutOfScreen = configToBeCopied.killPlayerOutOfScreen;
            hardLimitLeft=configToBeCopied.hardLimitLeft;
            hardLimitRight=configToBeCopied.hardLimitRight;
            hardLimitTop=configToBeCopied.hardLimitTop;
            hardLimitBottom=configToBeCopied.hardLimitBottom;
        } catch (NullPointerException e) {

            Debug.v("SETTING CAMNODE DEFAULT VALUES BECAUSE OF NULLPOINTER EXCEPTION");
            // The fallback centers on the player from playerQuery, uses scale 1, sets both locks
            // to -1, selects scroll function 1 and bounds the camera by the whole map. Fields
            // assigned before the exception are overwritten here.
            camPosition = new Point(ViewGameplay.playerQuery.getPlayer().position);
            camScale = 1f;
            scaleMax = 1;
            trapPlayerX = false;
            trapPlayerY = false;
            lockScrollX = -1;
            lockScrollY = -1;
            scrollFunctionIndex = 1;
            lerp = 0.1f;
            camOffsetX = 0.5f;
            camOffsetY = 0.7f;
            killPlayerOutOfScreen = -999;

            applyMapLimits();
        }
    }

    /**
     * Draws one line per set field, stacked 12.5 units apart from p offset by drawPosiont.
     * fontsize counts the lines already drawn, so unset fields leave no gap.
     */
    public void drawDebugWithColor(PolygonSpriteBatch graphics, Point drawPosiont, Point p, int red, int green, int blue, int alpha) {

        int fontsize = 0;
        if (camPosition != null) {
            Bitmap.drawScaledText(graphics, "camPosition: " + camPosition, p.x - drawPosiont.x, (p.y - drawPosiont.y) + (fontsize++) * 12.5f, red, green, blue, alpha, 0.5f);

        }
        if (camScale != -999) {
            // Shows the reciprocal so the value matches the authored scale.
            Bitmap.drawScaledText(graphics, "camScale: " + 1.0f / camScale, p.x - drawPosiont.x, (p.y - drawPosiont.y) + (fontsize++) * 12.5f, red, green, blue, alpha, 0.5f);

        }
        if (scaleMax != -999) {
            Bitmap.drawScaledText(graphics, "scaleMax: " + 1.0f / scaleMax, p.x - drawPosiont.x, (p.y - drawPosiont.y) + (fontsize++) * 12.5f, red, green, blue, alpha, 0.5f);
        }

        Bitmap.drawScaledText(graphics, "isTrapPlayerX: " + trapPlayerX, p.x - drawPosiont.x, (p.y - drawPosiont.y) + (fontsize++) * 12.5f, red, green, blue, alpha, 0.5f);
        Bitmap.drawScaledText(graphics, "isTrapPlayerY: " + trapPlayerY, p.x - drawPosiont.x, (p.y - drawPosiont.y) + (fontsize++) * 12.5f, red, green, blue, alpha, 0.5f);
        if (lockScrollX != 0) {
            Bitmap.drawScaledText(graphics, "lockX: " + (lockScrollX == 1 ? "TRUE" : "FALSE"), p.x - drawPosiont.x, (p.y - drawPosiont.y) + (fontsize++) * 12.5f, red, green, blue, alpha, 0.5f);
        }
        if (lockScrollY != 0) {
            Bitmap.drawScaledText(graphics, "lockY: " + (lockScrollY == 1 ? "TRUE" : "FALSE"), p.x - drawPosiont.x, (p.y - drawPosiont.y) + (fontsize++) * 12.5f, red, green, blue, alpha, 0.5f);
        }

        if (scrollFunctionIndex != -999) {
            // Any value other than -999 must be a valid position in scrollFunctionNames.
            Bitmap.drawScaledText(graphics, "scrollFunction: " + CamNode.scrollFunctionNames[scrollFunctionIndex], p.x - drawPosiont.x, (p.y - drawPosiont.y) + (fontsize++) * 12.5f, red, green, blue, alpha, 0.5f);

        }
        if (lerp != -999) {
            Bitmap.drawScaledText(graphics, "lerp: " + lerp, p.x - drawPosiont.x, (p.y - drawPosiont.y) + (fontsize++) * 12.5f, red, green, blue, alpha, 0.5f);

        }
        if (camOffsetX != -999) {
            Bitmap.drawScaledText(graphics, "camOffsetX: " + camOffsetX, p.x - drawPosiont.x, (p.y - drawPosiont.y) + (fontsize++) * 12.5f, red, green, blue, alpha, 0.5f);

        }
        if (camOffsetY != -999) {
            Bitmap.drawScaledText(graphics, "camOffsetY: " + camOffsetY, p.x - drawPosiont.x, (p.y - drawPosiont.y) + (fontsize++) * 12.5f, red, green, blue, alpha, 0.5f);

        }
        if (maxActivation != -999) {
            Bitmap.drawScaledText(graphics, "maxActivation: " + maxActivation, p.x - drawPosiont.x, (p.y - drawPosiont.y) + (fontsize++) * 12.5f, red, green, blue, alpha, 0.5f);

        }
        if (killPlayerOutOfScreen != -999) {
            // The last line reads fontsize without incrementing because no line follows it.
            Bitmap.drawScaledText(graphics, "killPlayerWhenOutOfScreen: " + killPlayerOutOfScreen, p.x - drawPosiont.x, (p.y - drawPosiont.y) + fontsize * 12.5f, red, green, blue, alpha, 0.5f);

        }
    }

}
