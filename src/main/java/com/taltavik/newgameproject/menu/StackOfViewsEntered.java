package com.taltavik.newgameproject.menu;

import com.taltavik.platform.ArrayList;

/**
 * The view changes made since the menu was last entered, oldest first, each as {from, to}.
 */
public class StackOfViewsEntered {
    public static ArrayList<int[]> entered = new ArrayList<int[]>();

    public static void addView(int fromViewId, int toViewId) {
        entered.add(new int[]{fromViewId, toViewId});
    }

    public static void clear() {
        entered.clear();
    }

    public static void reset() {
        entered = new ArrayList<int[]>();
    }
}
