/*
 * Loads a sprite sheet image and a text metadata file of "<spr" entries, and cuts the sheet into
 * frames. Every frame shares the one sheet Bitmap and holds its own sub-bitmap plus trim values.
 * The dispose helpers release a frame's image and sheet and null the fields.
 */
package com.taltavik.platform;

import java.io.IOException;

public class SpriteFrame {
    /**
     * Read from the fx, fy, fw and fh attributes; they are only stored, not applied to image.
     */
    public int trimX;
    public int trimY;
    public int trimWidth;
    public int trimHeight;
    /**
     * The whole sheet, the same object for every frame from one loadFrames call.
     */
    public Bitmap sheet;
    public Bitmap image;

    public SpriteFrame() {
    }

    /**
     * Every element must be a SpriteFrame for the cast; null image or sheet fields are skipped.
     */
    public static void disposeFrames(Object[] frames) {
        for (int i = 0, n = frames.length; i < n; i++) {
            SpriteFrame f = (SpriteFrame) frames[i];
            if (f.image != null) {
                f.image.dispose();
                f.image = null;
            }
            if (f.sheet != null) {
                f.sheet.dispose();
                f.sheet = null;
            }
        }
    }

    /**
     * The same release, applied to each group of a two-dimensional array.
     */
    public static void disposeFrameGroups(Object[][] frames) {
        for (Object[] frameGroup : frames) {
            for (int i = 0, n = frameGroup.length; i < n; i++) {
                SpriteFrame f = (SpriteFrame) frameGroup[i];
                if (f.image != null) {
                    f.image.dispose();
                    f.image = null;
                }
                if (f.sheet != null) {
                    f.sheet.dispose();
                    f.sheet = null;
                }
            }
        }
    }

    public static SpriteFrame[] loadFrames(String file) throws IOException {
        // A trailing slash is dropped, so "ui/icons/" reads ui/icons.sprites and ui/icons.png.
        if (file.endsWith("/")) {
            file = file.substring(0, file.length() - 1);
        }

        String metaData = LoadResources.readFile(file + ".sprites");
        int count = 0;
        int offset = 0;
        // Counts "<spr" tags; each search resumes one past the previous match.
        while ((offset = metaData.indexOf("<spr", offset + 1)) != -1) {
            count++;
        }
        SpriteFrame[] frames = new SpriteFrame[count];

        Bitmap sprites = new Bitmap(file + ".png");
        offset = 0;
        for (int i = 0; i < count; i++) {
            frames[i] = new SpriteFrame();
            frames[i].sheet = sprites;

            // region 获取name, x , y , w , h , fx , fy , fw , fh
            offset = metaData.indexOf("<spr", offset);
            // name
            int nameStartIndex = metaData.indexOf("name=\"", offset) + "name=\"".length();
            // Each attribute is searched for after the previous one's start, so entries must list
            // name, x, y, w, h, fx, fy, fw, fh in that order; a double quote ends each value.
            String name = metaData.substring(nameStartIndex, metaData.indexOf("\"", nameStartIndex));
            // x
            int xStartIndex = metaData.indexOf("x=\"", nameStartIndex) + "x=\"".length();
            int x = Integer.parseInt(metaData.substring(xStartIndex, metaData.indexOf("\"", xStartIndex)));
            // y
            int yStartIndex = metaData.indexOf("y=\"", xStartIndex) + "y=\"".length();
            int y = Integer.parseInt(metaData.substring(yStartIndex, metaData.indexOf("\"", yStartIndex)));
            // width
            int widthStartIndex = metaData.indexOf("w=\"", yStartIndex) + "w=\"".length();
            int width = Integer.parseInt(metaData.substring(widthStartIndex, metaData.indexOf("\"", widthStartIndex)));
            // height
            int heightStartIndex = metaData.indexOf("h=\"", widthStartIndex) + "h=\"".length();
            int height = Integer.parseInt(metaData.substring(heightStartIndex, metaData.indexOf("\"", heightStartIndex)));
            // trimX
            int trimXStartIndex = metaData.indexOf("fx=\"", heightStartIndex) + "fx=\"".length();
            int trimXEndIndex = metaData.indexOf("\"", trimXStartIndex);
            frames[i].trimX = Integer.parseInt(metaData.substring(trimXStartIndex, trimXEndIndex));
            // trimY
            int trimYStartIndex = metaData.indexOf("fy=\"", trimXStartIndex) + "fy=\"".length();
            int trimYEndIndex = metaData.indexOf("\"", trimYStartIndex);
            frames[i].trimY = Integer.parseInt(metaData.substring(trimYStartIndex, trimYEndIndex));
            // trimWidth
            int trimWidthStartIndex = metaData.indexOf("fw=\"", trimYStartIndex) + "fw=\"".length();
            int trimWidthEndIndex = metaData.indexOf("\"", trimWidthStartIndex);
            frames[i].trimWidth = Integer.parseInt(metaData.substring(trimWidthStartIndex, trimWidthEndIndex));
            // trimHeight
            int trimHeightStartIndex = metaData.indexOf("fh=\"", trimWidthStartIndex) + "fh=\"".length();
            int trimHeightEndIndex = metaData.indexOf("\"", trimHeightStartIndex);
            frames[i].trimHeight = Integer.parseInt(metaData.substring(trimHeightStartIndex, trimHeightEndIndex));
            // endregion

            frames[i].image = Bitmap.createSubBitmap(sprites, x, y, width, height);
            frames[i].image.name += "/" + name;

            // The next entry's search starts past this entry's fh value.
            offset = trimHeightEndIndex;

        }

        return frames;
    }
}
