package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

/**
 * The pack offers shown as icons down the side of the main menu (508). A game event (spending
 * enough gold or cash, cancelling small packs) unlocks its pack; unlocked packs are saved in
 * Storage ("sidePacks", comma list) and drawn upwards from the layout point. Tapping an icon
 * starts the pack's store purchase.
 */
public class SidePacksManager {
    public static ArrayList<String> packs = new ArrayList<>();
    public static ArrayList<Bitmap> icons = new ArrayList<>();
    public static int x, y;
    public static boolean visible;
    public static ViewMenu menu;
    public static String pressedPack;

    public static void reset() {
        packs.clear();
        icons.clear();
        for (String pack : Storage.getString("sidePacks", "").split(",")) {
            if (!pack.isEmpty()) addPack(pack);
        }
        visible = false;
        menu = null;
        pressedPack = null;
    }

    public static void layout(int left, int bottom) {
        x = left;
        y = bottom;
    }

    public static void show() {
        visible = true;
    }

    public static void attach(ViewMenu view) {
        menu = view;
        visible = true;
    }

    /**
     * EVENT_GOLD_SUPPLY unlocks the pack GOLD_SUPPLY, and so on.
     */
    public static void triggerEvent(String event) {
        showPack(event.substring(event.indexOf('_') + 1));
    }

    public static void showPack(String pack) {
        if (!packs.contains(pack)) {
            addPack(pack);
            Storage.putString("sidePacks", String.join(",", packs.list));
        }
        visible = true;
    }

    private static void addPack(String pack) {
        packs.add(pack);
        icons.add(null);
    }

    /**
     * Icons are loaded when first drawn, so a pack unlocked during gameplay loads nothing there.
     */
    public static void paint(PolygonSpriteBatch g) {
        if (!visible) return;
        for (int i = 0; i < icons.size(); i++) {
            if (icons.get(i) == null) icons.set(i, GUIData.getIcon(packs.get(i) + ".png"));
            Bitmap.drawBitmap(g, icons.get(i), x, iconTop(i));
        }
    }

    public static void handlePressed(int px, int py) {
        pressedPack = packAt(px, py);
    }

    public static void handleReleased(int px, int py) {
        String pack = packAt(px, py);
        if (pack != null && pack.equals(pressedPack)) {
            ShopManagerV2.purchaseItem(pack, 100, 2);
        }
        pressedPack = null;
    }

    private static float iconTop(int index) {
        float top = y;
        for (int i = 0; i <= index; i++) {
            top -= icons.get(i).getHeight();
        }
        return top;
    }

    private static String packAt(int px, int py) {
        if (!visible) return null;
        for (int i = 0; i < icons.size() && icons.get(i) != null; i++) {
            float top = iconTop(i);
            if (px >= x && px <= x + icons.get(i).getWidth() && py >= top && py <= top + icons.get(i).getHeight()) {
                return packs.get(i);
            }
        }
        return null;
    }
}
