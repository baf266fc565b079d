/*
 * Keeps an in-memory log of at most 500 lines and draws 19 of them in a framed box over the game.
 * log prints each message to standard output, with a caller lookup in verbose mode. When showLog
 * is on, log also appends a numbered line and follows the tail unless autoScroll is set. Pointer
 * releases in the top or bottom middle strip start scrolling, and moves there stop it.
 * renderOverlay advances the scroll on each draw. Both drawing and logging do nothing while the
 * view is inactive, and DebugGesturesDetector flips showLog on the shared instance.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class DebugLogger extends DebugView {

    public static boolean verbose ;
    public boolean showLog;
    /**
     * log caps this list at 500 entries, and clearSubViews sets it to null.
     */
    public ArrayList<String> lines = new ArrayList<>();
    public static DebugLogger instance;

    public static DebugLogger getInstance() {
        if (instance == null) {
            instance = new DebugLogger();
            String ver;
            ver = GameGDX.game.getAppName();
            ver.equals("NewGameProject Desktop");
        }
        return instance;
    }

    public static void setVerbose(boolean on) {
        verbose = on;
    }

    public boolean autoScroll = false;
    public boolean scrollingUp = false;
    public boolean scrollingDown =false;

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        if (!active) return;
        if (!showLog) return;
        // A translucent 760x440 fill at (20, 20) is drawn first, then four opaque 5-pixel bars
        // frame it.
        Bitmap.fillRect(g, 20, 20, 760, 440, 57, 69, 49, 100);
        Bitmap.fillRect(g, 15,15,5,450,57, 69, 49,255);
        Bitmap.fillRect(g, 775,15,5,450,57, 69, 49,255);
        Bitmap.fillRect(g, 15,15,760,5,57, 69, 49,255);
        Bitmap.fillRect(g, 15,460,760,5,57,69,49, 255);

        // Scrolling moves 0.2 lines per draw, so one line takes five draws. scrollPosition keeps
        // the fraction and scrollIndex the whole line. Scrolling up sets autoScroll, which stops
        // log from following new lines.
        if (scrollingUp) {
            scrollPosition -= 0.2f;
            if ( scrollPosition < 0) { scrollPosition = 0;}
            scrollIndex = (int)scrollPosition;
            autoScroll = true;
        }
        else if (scrollingDown) {
            scrollPosition += 0.2f;
            scrollIndex = (int)scrollPosition;
            if (scrollIndex > lines.size() - 19) {
                autoScroll = false;
                scrollPosition = scrollIndex = lines.size() - 19;
            }
        }

        // At most 19 rows are drawn, each one font height lower, and drawing stops at the end of
        // the list.
        for (int i = 0 ; i < 19; i++) {
            int line = scrollIndex + i;
            if ( line >= lines.size() || line < 0) break ;
            if (lines.get(line) != null)
            Bitmap.drawString(g, lines.get(line), 30,(Bitmap.getFontHeight() * i ) + 30,255,255,255,255, 0.5f);
        }
    }

    public int lineCount;
    public int scrollIndex ;
    public float scrollPosition = 0;
    @Override
    public void onPointerDown(int id, int x, int y) {

    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        if (!active) return;
        // Only releases with x between 0.4 and 0.6 times GameManager.frameRate count, and y must
        // fall in the top or bottom fifth of screenHeight.
        if (x > GameManager.frameRate * 0.4f && x < GameManager.frameRate * 0.6f) {
            if (y < GameManager.screenHeight * 0.2f) {
                scrollingUp = true;
                scrollingDown = false;
            } else if ( y > GameManager.screenHeight * 0.8f) {
                scrollingDown = true;
                scrollingUp = false;
            }
        }
    }

    @Override
    public void onPointerMove(int id, int x, int y) {
        if (!active) return;
        // A move inside a strip stops only that direction. A move anywhere else leaves the scroll
        // as it is.
        if (x > GameManager.frameRate * 0.4f && x < GameManager.frameRate * 0.6f) {
            if (y < GameManager.screenHeight * 0.2f) {
                scrollingUp = false;
            } else if ( y > GameManager.screenHeight * 0.8f) {
                scrollingDown = false;
            }
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onKeyDown(int keyCode, int count) {

    }

    @Override
    public void onKeyUp(int keyCode, int count) {

    }

    @Override
    public void onKeyPress(int gameKey, int repeatCount) {

    }

    @Override
    public void handleInput(ShapeRenderer inputState) {

    }

    @Override
    public void unload() {

    }

    @Override
    public void loadContent() {

    }

    public void log(String msg, String prefix, String type) {
        if (!active) return;
        if (verbose) {
            // Starting at index 3, the loop walks up the stack to the first frame whose location
            // text lacks "Debug.java". That frame goes to printf together with the prefixed
            // message, and the loop breaks.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int i = 2;
            // skip frames that belong to the Debug class itself
            while (true) {
                i++;
                // Keeps the text from the last '(' before the last ')', which is the file-and-line
                // part of a stack frame's string.
                String print = stackTrace[i].toString().substring(stackTrace[i].toString().lastIndexOf('(', stackTrace[i].toString().lastIndexOf(')')));
                if (!print.contains("Debug.java")) {
                    System.out.printf("", print, prefix + type + msg + "");
                    break;
                }
            }
        } else {
            // Outside verbose mode, the message is printed after a fixed banner.
            System.out.println("<<==ALPHA GUNS 2==>>" + msg);
        }
        if (showLog) {
            // At 500 lines the oldest line is dropped to make room. While autoScroll is set, the
            // new line is discarded instead, so the page being read does not shift.
            if (lines.size() >= 500) {
                if (autoScroll) return;
                lines.remove(0);
            }
            lines.add(lineCount + "" + msg);
            lineCount++;
            // When following the tail, the index is set 20 lines before the end and floored at 0.
            if (!autoScroll) {
                scrollIndex = lines.size() - 20;
                scrollIndex = scrollIndex < 0 ? 0 : scrollIndex;
                scrollPosition = scrollIndex;
            }
        }
    }

    @Override
    public void render(PolygonSpriteBatch g, float deltaTime) {

    }

    @Override
    public void onCommand(int eventId, int param, String[] messages) {

    }

    @Override
    public void onEvent(int param1, String version) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStart(String name) {

    }

    @Override
    public void onStop(String name) {

    }

    @Override
    public void onResume() {

    }

    public boolean updating = false;
    @Override
    public void clearSubViews() {
        if (updating) {
            return;
        }
        updating = true;
        // The line list is emptied and dropped before the base cleanup runs.
        if (lines != null) lines.clear();
        lines = null;

        super.clearSubViews();
        updating = false;
    }
}
