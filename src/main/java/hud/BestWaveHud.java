/*
 * Shows the saved best wave for the current game mode as one centered line of text. The text is
 * built once in the constructor and kept in text until it is rebuilt and stored again; draw only
 * renders it.
 */
package hud;

import util.PrefsStore;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.LevelManager;

import java.io.IOException;

public class BestWaveHud {
    public Vector22 position;
    public BitmapFont font;
    public String text;
    public boolean isVisible = false;


    public BestWaveHud(float x, float y) {
        try {
            // If the font fails to load, the exception is printed only with debug logging on, and
            // font stays null.
            font = new BitmapFont("fonts/hudFont/font");
        } catch (IOException e) {
            if (GameBootstrap.debugLogging)
                e.printStackTrace();
        }
        position = new Vector22(x, y);

        text = buildBestWaveText();

    }

    public void dispose() {

        if (font != null) font.dispose();
        font = null;

    }

    //  Builds the correct best-wave text for the current mode.
    public String buildBestWaveText() {
        // Modes with a custom label use the shared wave label's text instead of any stored score.
        if (LevelManager.currentMode.hasCustomLabel) {
            return app.mapentity.WaveData.Label.instance.getText();
        }

        int modeId = LevelManager.currentMode.modeId;

        // The mode ids 1004, 1002 and 1009 each read their own preference key, with "0" as the
        // fallback; any other mode gets an empty string.
        if (modeId == 1004) {
            int best = Integer.parseInt(PrefsStore.getString("BestWave_Mercenary", "0"));
            return "Best Wave: " + best;
        }

        if (modeId == 1002) {
            int best = Integer.parseInt(PrefsStore.getString("BestWave", "0"));
            return "Best Wave: " + best;
        }

        if (modeId == 1009) {
            int best = Integer.parseInt(PrefsStore.getString("BestWave_TimeTrial", "0"));
            return "Best Wave: " + best;
        }

        return "";
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        // Subtracting half the string width centers the text, so a 120-wide string at x 400 starts
        // at 340.
        font.drawString(text, polygonSpriteBatch, position.x - font.getStringWidth(text) / 2, position.y);

    }
}
