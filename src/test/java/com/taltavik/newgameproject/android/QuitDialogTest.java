package com.taltavik.newgameproject.android;

import static org.junit.Assert.*;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 6 (quit the game): back on the level select shows the Exit dialog once; back again closes it and the game stays. */
@RunWith(RobolectricTestRunner.class)
public class QuitDialogTest {

    @Test
    public void backShowsExitDialogOnceAndBackAgainClosesIt() {
        List<String> shown = new ArrayList<>();
        StartGame.run("60; relaunch; 900; back; 20", shown::add);
        int dialogs = 0;
        for (String line : shown) if (line.startsWith("dialog 123 \"Exit\"")) dialogs++;
        assertEquals(shown.toString(), 1, dialogs);
        assertEquals(1, GameManager.currentCanvas.getSubViews().size());
        assertTrue(GameManager.currentCanvas.getSubViews().get(0) instanceof DialogBoxView);
        int view = GameManager.currentCanvas.viewId;

        GameManager.instance.onBackKey();
        assertEquals(0, GameManager.currentCanvas.getSubViews().size());
        assertEquals(view, GameManager.currentCanvas.viewId);
    }
}
