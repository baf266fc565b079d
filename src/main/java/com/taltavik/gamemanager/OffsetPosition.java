/*
 * Screen position parsed from "x,y" or "x,y,scale" text. A coordinate suffixed "+offset" is
 * shifted on read by the level host's horizontal offset or GameManager.verticalOffset, added in
 * the lower half of the screen and subtracted in the upper half.
 */
package com.taltavik.gamemanager;

import app.res.Res;

public class OffsetPosition {
    public float posX;
    public float posY;
    public boolean xOffset = false;
    public boolean yOffset = false;
    public float scale = 1;

    public OffsetPosition(String input) {
        // Fewer than two comma-separated parts throws ArrayIndexOutOfBoundsException, and a
        // non-numeric part throws NumberFormatException; scale stays 1 when it is absent.
        String[] strings = input.split(",");
        setX(strings[0]);
        setY(strings[1]);
        if (strings.length > 2) {
            setScale(strings[2]);
        }
    }

    public float getX() {
        if (xOffset) {
            // Example: "100+offset" with width 1280 and horizontal offset 20 reads as 120, and
            // "1200+offset" as 1180; a value exactly at half width counts as the upper half.
            if (posX < GameManager.screenWidth / 2.0f)
                return posX + Res.levelHost.getHorizontalOffset();
            else
                return posX - Res.levelHost.getHorizontalOffset();
        } else {
            return posX;
        }
    }

    public float getY() {
        if (yOffset) {
            if (posY < GameManager.screenHeight / 2.0f)
                return posY + GameManager.verticalOffset;
            else
                return posY - GameManager.verticalOffset;
        } else {
            return posY;
        }
    }

    public final void setScale(String pos) {
        this.scale = Float.parseFloat(pos);
    }

    public final void setX(String x) {
        if (x.contains("offset")) {
            xOffset = true;
            x = x.replace("+offset", "");
        }
        this.posX = Float.parseFloat(x);
    }

    public final void setY(String y) {
        if (y.contains("offset")) {
            yOffset = true;
            y = y.replace("+offset", "");
        }
        this.posY = Float.parseFloat(y);
    }
}
