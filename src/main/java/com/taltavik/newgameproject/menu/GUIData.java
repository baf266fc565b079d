package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

/**
 * The item the menu currently shows (its data key and index), the shop icons, and the conditions
 * that hide or lock GUI entities.
 */
public class GUIData {
    public static final String ICON_FOLDER = "Images/GUI/storeItemAssets/";
    public static String currentData;
    public static int currentIndex = -999;

    public static void setCurrentData(String data) {
        currentData = data;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public static String getCurrentData() {
        return currentData;
    }

    public static int getCurrentCount() {
        return currentIndex;
    }

    public static Bitmap getIcon(String name) {
        return new Bitmap(ICON_FOLDER + name);
    }

    public static Bitmap getItemIcon(String itemName) {
        return new Bitmap(ICON_FOLDER + itemName);
    }

    public static Bitmap getBitmap(int id) {
        return new Bitmap(ICON_FOLDER + id);
    }

    /**
     * "checkCount|n" holds while the button's count is below n; any other condition holds while
     * storage has that key.
     */
    public static boolean checkCondition(Entity entity, String condition) {
        String[] parts = Utility.splitString(condition, "\\|");
        if (parts[0].equals("checkCount") && parts.length > 1 && entity instanceof GUIButtonAbstract) {
            return ((GUIButtonAbstract) entity).count < Integer.parseInt(parts[1]);
        }
        return Storage.getString(condition, null) != null;
    }
}
