/*
 * Static helpers the game calls for platform checks, random numbers drawn from
 * GameGDX.game.random, dialogs, date strings in yyyy_MM_dd form, string hashing with reverse
 * lookup, error reporting and blocking HTTP requests. For HTTP, sendServerRequest lets one caller
 * at a time through the requestBusy flag and then sends a GET through getStringFromServer or a
 * POST itself. Both paths clear responseReady and serverResponse, send the request asynchronously
 * through Gdx.net, and poll responseReady every 200 ms until a listener callback sets it. The
 * result is read from the shared serverResponse field. reportError queues distinct reports in
 * errorReports, and a daemon thread started when the class loads drains that list every 100 ms.
 */
package com.taltavik.platform;

import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.customGuiOBjects.DialogueBoxWidImage;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Net;

import java.nio.IntBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlatformService {

    /**
     * Cleared before each request and set true by every listener callback, by the catch blocks, or
     * by PlatformService$4 after it builds a bitmap. The polling loops spin until it is true.
     */
    public static volatile boolean responseReady = false;
    /**
     * Body of the last request that got status 200, or null. It is one shared slot for all
     * requests, so sendServerRequest lets only one caller at a time use it through requestBusy.
     */
    public static String serverResponse = null;
    /**
     * Volatile so that the plain write at the end of a request is seen by a caller spinning on it
     * inside the synchronized block of sendServerRequest.
     */
    public static volatile boolean requestBusy;
    /**
     * Maps each value returned by hashString back to its input. A later string with the same hash
     * replaces the earlier one.
     */
    public static DictionaryKeyValue<Integer, String> hashedStrings = new DictionaryKeyValue<Integer, String>();
    /**
     * Both reportError and the drain thread synchronize on this list itself.
     */
    public static ArrayList<ErrorReport> errorReports = new ArrayList<ErrorReport>();

    public static void flushService() {
        GameGDX.game.platform.clear2();
    }

    /**
     * Drops every stored hash-to-string mapping and clears the request flags. errorReports is left
     * as it is.
     */
    public static void resetState() {
        hashedStrings = new DictionaryKeyValue<Integer, String>();
        responseReady = false;
        serverResponse = null;
        requestBusy = false;
    }

    public static boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public static boolean isDesktop() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public static boolean isIOS() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    public static boolean isFullVolume() {
        return (GameGDX.game.platform.getVolume() <= 1);
    }

    public static boolean randomBoolean() {
        return GameGDX.game.random.nextBoolean();
    }

    /**
     * nextDouble is in [0, 1), so the result is in [min, max). For example, min 2, max 5 and a
     * draw of 0.5 give 3.5.
     */
    public static float randomFloat(float min, float max) {
        return (float) (min + GameGDX.game.random.nextDouble() * (max - min));
    }

    public static int randomInt() {
        return GameGDX.game.random.nextInt();
    }

    /**
     * Random.nextInt(bound) throws IllegalArgumentException when range is zero or negative.
     */
    public static int randomIntBelow(int range) {
        return GameGDX.game.random.nextInt(range);
    }

    /**
     * min is inclusive and max is exclusive: (3, 7) yields 3 to 6. max must be greater than min,
     * or nextInt throws.
     */
    public static int randomIntInRange(int min, int max) {
        return GameGDX.game.random.nextInt(max - min) + min;
    }

    /**
     * Both bounds included: random(0, 3) gives 0, 1, 2 or 3.
     */
    public static int random(int min, int max) {
        // Turns the upper bound into an exclusive one by adding 1. So random(5, 5) always returns
        // 5.
        return randomIntInRange(min, max + 1);
    }

    /**
     * Unlike random(int, int), max here is exclusive.
     */
    public static int randomRange(int min, int max) {
        return randomIntInRange(min, max);
    }

    /**
     * max is exclusive, as in randomIntInRange.
     */
    public static int getRandom(int min, int max) {
        return randomIntInRange(min, max);
    }

    public static float getRandom(float min, float max) {
        return randomFloat(min, max);
    }

    public static int randomInt(int range) {
        return randomIntBelow(range);
    }

    public static int getRandomNumber(int range) {
        return randomIntBelow(range);
    }

    /**
     * A failure to open the URI is printed and logged, not thrown to the caller.
     */
    public static void openURL(String url) {
        try {
            Gdx.net.openURI(url);
        } catch (Exception ex) {
            Debug.printException("platformService->openURL", ex);
            logException("platformService->openURL", ex);
        }
    }

    /**
     * Integer division truncates each figure to whole megabytes: 1.9 MB prints as 1.
     */
    public static void logHeapStats() {
        Runtime runtime = Runtime.getRuntime();
        Debug.print("***** Heap utilization statistics [MB] *****", (short) 1);
        // Total currently available memory in the Java virtual machine
        Debug.print("Total Memory: " + runtime.totalMemory() / (1024 * 1024), (short) 1);

        // Unused memory remaining in the Total Memory
        Debug.print("Free Memory: " + runtime.freeMemory() / (1024 * 1024), (short) 1);

        // Used memory by the application
        Debug.print("Used Memory: " + (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024), (short) 1);

        // Maximum Memory that a Java VM can use
        Debug.print("Max Memory: " + runtime.maxMemory() / (1024 * 1024), (short) 1);
    }

    /**
     * Any exception thrown by the platform logger itself is swallowed. Its stack trace is printed
     * only when Game.isDebugLogging is set.
     */
    public static void logException(String title, Exception ex) {
        try {
            GameGDX.game.platform.logError(title, ex);
        } catch (Exception e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }
    }

    public static void reportException(String title, Throwable exception) {
        reportError(title, exception);
    }

    /**
     * Duplicates are found with ErrorReport.equals and dropped. The size check lets the list reach
     * 11 entries: with 10 queued, one more is added, and with 11 every new report is dropped until
     * the drain thread clears the list.
     */
    public static void reportError(String title, Throwable exception) {
        ErrorReport er = new ErrorReport(title, exception);
        synchronized (errorReports) {
        try {
            for (int i = 0; i < errorReports.size(); i++) {
                if (er.equals(errorReports.get(i))) {
                    return;
                }
            }
        } catch (Throwable t) {
            Debug.printThrowable("PlatformService->reportError", t);
        }

        if (errorReports.size() > 10) {
            return;
        }
        errorReports.add(er);
        }
    }

    static {
        // Starts the drain thread the first time the class is initialized. If it fails to start,
        // the error is printed and reports keep piling up, up to the cap.
        try {
            Thread t = new Thread() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            synchronized (errorReports) {
                            if (errorReports.size() > 0) {
                                String strSendToServer = "";

                                // Form-style string: app name, platform=android, version and
                                // device id. Then, for each report, fields numbered by index, and
                                // finally reportCount.
                                strSendToServer = "name=" + GameGDX.game.getAppName()
                                        + "&platform=android&version="
                                        + GameGDX.game.getAppVersion()
                                        + "&device=" + getDeviceId() + "&";

                                int index = 0;
                                for (int i = 0; i < errorReports.size(); i++) {
                                    ErrorReport report = errorReports.get(i);
                                    // Null entries and entries without an exception are skipped
                                    // and do not advance index, so the field numbers stay
                                    // gap-free. Three entries with the middle one null give
                                    // title0, title1 and reportCount=2.
                                    if (report == null || report.exception == null) {
                                        continue;
                                    }
                                    strSendToServer += "title" + index + "=" + report.title + "&" + "exception"
                                            + index
                                            + "=" + report.exception + "&" + "stacktrace" + index + "=" + getReportStackTrace(report) + "&"
                                            + "innerexception" + index + "=" + report.exception.getLocalizedMessage() + "&"
                                            + "data" + index + "=&";
                                    index++;
                                }

                                strSendToServer += "reportCount=" + index;

                                // The list is cleared while the lock is still held, so a
                                // reportError call that arrives during formatting waits and lands
                                // in the next pass.
                                errorReports.clear();
                            }
                            }
                        } catch (Exception ex) {
                            Debug.printException("ReportError Thread", ex);
                        }
                        // The sleep is outside the synchronized block, so reportError can take the
                        // lock between passes.
                        sleepThread(100);
                    }
                }
            };
            // As a daemon, this endless loop does not keep the JVM alive when the game exits.
            t.setDaemon(true);
            t.start();
        } catch (Exception e) {
            Debug.printException("ReportErrorStart", e);
        }
    }

    /**
     * Switches to fullscreen using the display mode that is current at the moment of the call.
     */
    public static void saveDisplayState() {
        Graphics.DisplayMode displayMode = Gdx.graphics.getDisplayMode();
        Gdx.graphics.setFullscreenMode(displayMode);
    }

    public static void enableFullscreen() {
        saveDisplayState();
    }

    public static void disableFullscreen() {
        restoreDisplayState();
    }

    /**
     * Switches to a window the size of the current display mode.
     */
    public static void restoreDisplayState() {
        Graphics.DisplayMode displayMode = Gdx.graphics.getDisplayMode();
        Gdx.graphics.setWindowedMode(displayMode.width, displayMode.height);
    }

    public static void refreshGame() {
        GameGDX.game.refresh();
    }

    public static void logEvent(int event, String message) {
        GameGDX.game.sendEvent(event, message);
    }

    public static boolean isPlatformAvailable() {
        return true;
    }

    public static DialogBoxView showDialog(int dialogId, String title, String message, String okLabel) {
        return showDialogBox(dialogId, title, message, new String[]{okLabel}, null);
    }

    public static void showMessageDialog(int dialogId, String title, String message) {
        // The only button is labelled "Ok", and no event names or check flags are passed.
        DialogBoxView dialogBox = new DialogBoxView(dialogId, title, message, new String[]{"Ok"}, null, null);
        dialogBox.showIfNotShown();
    }

    public static void showAlert(String title, String message) {
        showOkDialog(title, message);
    }

    public static void showMessage(String title, String message) {
        showOkDialog(title, message);
    }

    public static DialogBoxView showDialog(int dialogId, String title, String message, String[] labels) {
        return showDialogBox(dialogId, title, message, labels, null);
    }

    public static String postRequest(String url, String params) {
        return sendServerRequest(url, params);
    }

    public static void showOkDialog(String title, String message) {
        // Uses dialog id 2, the same id showSimpleDialog passes.
        DialogBoxView dialogBox = new DialogBoxView(2, title, message, new String[]{"Ok"}, null, null);
        dialogBox.showIfNotShown();
    }

    public static void showSimpleDialog(String title, String message, String okLabel) {
        showDialogBox(2, title, message, new String[]{okLabel}, null);
    }

    public static DialogBoxView showDialogBox(int dialogId, String title, String message, String[] labels, String[] eventNames) {
        DialogBoxView dialogBox = new DialogBoxView(dialogId, title, message, labels, eventNames, null);
        dialogBox.showIfNotShown();
        return dialogBox;
    }

    public static DialogBoxView showDialogBoxWithChecks(int dialogId, String title, String message, String[] labels, String[] eventNames, boolean[] checks) {
        DialogBoxView dialogBox = new DialogBoxView(dialogId, title, message, labels, eventNames, checks);
        dialogBox.showIfNotShown();
        return dialogBox;
    }

    public static String getReportStackTrace(ErrorReport report) {
        return getStackTraceText(report);
    }

    public static void showChoiceDialog(int dialogId, String title, String message, String[] options) {
        showDialogBox(dialogId, title, message, options, null);
    }

    /**
     * Returns the value it just stored.
     */
    public static String setServerResponse(String response) {
        return serverResponse = response;
    }

    public static void showDialogueWithImage(int dialogId, String title, String message, String[] labels, String[] eventNames, Bitmap image) {
        DialogueBoxWidImage dialogueBox = new DialogueBoxWidImage(dialogId, message, title, labels, eventNames, null, image);
        dialogueBox.showIfNotShown();
    }

    /**
     * Returns the flag value it just stored.
     */
    public static boolean setResponseReady(boolean ready) {
        return responseReady = ready;
    }

    public static void showDialogInstant(int dialogId, String title, String message, String[] labels, String[] eventNames) {
        DialogBoxView dialogBox = new DialogBoxView(dialogId, title, message, labels, eventNames, null);
        // The close button is enabled before the dialog is shown.
        dialogBox.showCloseButton();
        dialogBox.showIfNotShown();
    }

    public static void setResolution(int width, int height) {
        GameGDX.game.platform.setResolution(width, height);
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static boolean isGameRunning() {
        return GameGDX.game.isRunning();
    }

    public static long getSystemTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Thread.sleep clears the interrupt status when it throws. Here the exception is only printed,
     * so the caller goes on with the interrupt lost.
     */
    public static void sleepThread(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            Debug.printException("platformservice->sleepthread", e);
        }
    }

    public static void clearGesture() {
        // The sample arrays are nulled before the gesture reference is dropped.
        if (GameGDX.game.gesture != null) {
            GameGDX.game.gesture.samples = null;
            GameGDX.game.gesture.sampleTimes = null;
            GameGDX.game.gesture = null;
        }
    }

    public static void resumeGame() {
        GameGDX.game.resume();
    }

    public static void initGesture() {
        GameGDX.game.gesture = new MyGesture();
    }

    public static void clearGameListener() {
        // Also marks the game as not running, along with dropping the listener.
        GameGDX.game.gameListener = null;
        GameGDX.game.gameRunning = false;
    }

    public static void stopGameLoop() {
        GameGDX.game.stopLoop();
    }

    /**
     * Vibrates only when PlayerProfile.vibrationEnabled is set. Errors are printed at level 2, not
     * thrown.
     */
    public static void vibrate(int milliseconds) {
        try {
            if (PlayerProfile.vibrationEnabled)
                Gdx.input.vibrate(milliseconds);
        } catch (Exception e) {
            Debug.print("exception in PlatformService.vibrate:" + e, (short) 2);

        }
    }

    public static void vibrateGamePad(float duration, float strength, int milliseconds) {
        // Always passes true for useGear.
        vibrateGamePadWithFlag(duration, strength, milliseconds, true);
    }

    public static void vibrateGamePadWithFlag(float duration, float strength, int milliseconds, boolean useGear) {
        try {
            GameGDX.gamePad.vibrate(duration, strength, milliseconds, useGear);
        } catch (Exception e) {
            Debug.print("exception in PlatformService.vibrateGamePad:" + e, (short) 2);

        }
    }

    /**
     * Formats the local date as yyyy_MM_dd in the default time zone.
     */
    public static String getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy_MM_dd");
        return fmt.format(calendar.getTime());
    }

    /**
     * Splits on "_" and parses each part. Given getTodayDate output, it yields year, month 1 to 12
     * and day. A non-numeric part throws NumberFormatException.
     */
    public static int[] parseDateParts(String date) {
        String[] elements = Utility.splitString(date, "_");
        int[] result = new int[elements.length];
        for (int i = 0; i < elements.length; i++) {
            result[i] = Integer.parseInt(elements[i]);
        }
        return result;
    }

    public static String getYesterdayDate() {
        int[] dateParts = parseDateParts(getTodayDate());
        int year = dateParts[0];
        // Calendar months are zero-based, so the parsed month 1 to 12 is shifted down by one.
        int month = dateParts[1] - 1;
        int day = dateParts[2];
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        // Calendar.add rolls across boundaries, so the first day of a month gives the last day of
        // the month before it.
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy_MM_dd");
        return fmt.format(calendar.getTime());
    }

    /**
     * Adds one to the day and then subtracts a day. The default lenient Calendar turns a day past
     * the month's end into the next month, so the result is today's date again in yyyy_MM_dd form.
     */
    public static String getAdjustedDate() {
        int[] dateParts = parseDateParts(getTodayDate());
        int year = dateParts[0];
        int month = dateParts[1] - 1;
        int day = dateParts[2] + 1;
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy_MM_dd");
        return fmt.format(calendar.getTime());
    }

    /**
     * Both strings are parsed as local midnight. TimeUnit.convert truncates toward zero, so a span
     * of 47 hours counts as 1 day, and a toDate earlier than fromDate gives a negative count. An
     * unparseable string returns 0.
     */
    public static long getDaysBetween(String fromDate, String toDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        try {
            Date from = dateFormat.parse(fromDate);
            Date to = dateFormat.parse(toDate);

            long diff = to.getTime() - from.getTime();

            return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

        } catch (ParseException e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Date-only inputs make the difference a count of whole days in hours, so two days apart gives
     * 48. It returns 0 on a parse error.
     */
    public static long getHoursBetween(String fromDate, String toDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        try {
            Date from = dateFormat.parse(fromDate);
            Date to = dateFormat.parse(toDate);

            long diff = to.getTime() - from.getTime();

            return TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);

        } catch (ParseException e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Date.getDay returns 0 for Sunday through 6 for Saturday, in local time.
     */
    public static int getDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime().getDay();
    }

    /**
     * Starts at 17 and, for each character, multiplies by 31 and adds the character's code; a
     * one-character String's hashCode is that code. For "ab": 17*31+97 = 624, then 624*31+98 =
     * 19442. The empty string gives 17. Overflow wraps. A negative result is negated, but
     * Integer.MIN_VALUE stays negative because its negation overflows.
     */
    public static int hashString(String str) {
        int hash = 17;
        for (int i = 0; i < str.length(); ) {
            int i1 = i + 1;
            hash = (hash * 31) + str.substring(i, i1).hashCode();
            i = i1;
        }
        if (hash < 0) hash = -hash;

        // Records the input so getStoredString can map the hash back to it.
        hashedStrings.put(hash, str);

        return hash;
    }

    public static int stringToId(String str) {
        return hashString(str);
    }

    public static int getAnimationId(String name) {
        return hashString(name);
    }

    public static String getAnimationName(int id) {
        return getStoredString(id);
    }

    public static String uniqueSuffix() {
        return randomDigits(100);
    }

    public static String getStringForHash(int hashedString) {
        return getStoredString(hashedString);
    }

    public static String getStoredString(int hashedString) {
        return hashedStrings.get(hashedString);
    }

    /**
     * Concatenates three draws from [0, range) with no padding. With range 100, draws 5, 42 and 0
     * give "5420", so the length varies from 3 to 6 digits.
     */
    public static String randomDigits(int range) {
        String strRandom = "";
        for (int i = 0; i < 3; i++) {
            strRandom += randomIntBelow(range);
        }
        return strRandom;
    }

    /**
     * Random digits are appended before hashing, so equal inputs give different results.
     * hashedStrings stores the salted string, not str.
     */
    public static String getHashedString(String str) {
        int encodedStr = hashString(str + randomDigits(100));
        return "" + encodedStr;
    }

    /**
     * report.exception must be non-null. Each frame goes on its own line, with a trailing newline.
     */
    public static String getStackTraceText(ErrorReport errorReport) {
        return stackTraceToString(errorReport.exception.getStackTrace());
    }

    public static String stackTraceToString(StackTraceElement[] stackTrace) {
        String stackString = "";
        for (int i = 0; i < stackTrace.length; i++) {
            stackString += stackTrace[i] + "\n";
        }
        return stackString;
    }

    public static String getDeviceId() {
        return GameGDX.game.platform.getDeviceId();
    }

    /**
     * Needs a current GL context. The buffer is larger than the single value read back from it.
     */
    public static int getMaxTextureSize() {
        IntBuffer params = BufferUtils.newIntBuffer(16);
        // 3379 is GL_MAX_TEXTURE_SIZE
        Gdx.gl20.glGetIntegerv(3379, params);
        return params.get();
    }

    public static String getStringFromServer(String url) {
        try {
            // Cleared before sending, so the loop below waits for this request's outcome and
            // cannot return a stale body.
            responseReady = false;
            serverResponse = null;

            Net.HttpRequest request = new Net.HttpRequest("GET");

            request.setUrl(url);
            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(final Net.HttpResponse result) {
                    int status = -1;
                    try {
                        status = result.getStatus().getStatusCode();
                        // Only status 200 stores a body. Any other status marks the request done
                        // and leaves serverResponse null.
                        if (status == 200) {
                            serverResponse = result.getResultAsString();
                            responseReady = true;
                            return;
                        }

                        responseReady = true;
                    } catch (Exception ex) {
                        Debug.printException("PlatformService->GetStringFromServerIN:" + status, ex);
                        logException("PlatformService->GetStringFromServerIN:" + status, ex);
                        serverResponse = null;
                        responseReady = true;
                    }
                }

                @Override
                public void failed(Throwable t) {
                    // Failure and cancellation both finish the wait with serverResponse still
                    // null.
                    responseReady = true;
                }

                @Override
                public void cancelled() {
                    responseReady = true;
                }
            });
            // Blocks the calling thread with no timeout, until a listener callback or the catch
            // below sets the flag.
            while (!responseReady) {
                sleepThread(200);
            }
        } catch (Exception e) {
            Debug.printException("PlatformService->GetStringFromServer", e);
            logException("PlatformService->GetStringFromServer", e);
            // Set here as well so a failure while sending cannot leave the flag false for the next
            // poll.
            responseReady = true;
        }
        Debug.print("Server response: " + serverResponse, (short) 64);
        return serverResponse;
    }

    /**
     * A null params makes this a GET. Otherwise params is sent as the POST body and the method
     * returns the 200 body, or null.
     */
    public static String sendServerRequest(String url, final String params) {
        if (url != null && url.contains("http://")) url = url.replace("http://", "https://");
        synchronized (PlatformService.class) {
            // The waiting happens while the class lock is held, so later callers queue on the
            // monitor. Only one caller at a time can see false and set the flag.
            while (requestBusy) {
                sleepThread(200);
            }
            requestBusy = true;
        }
        Debug.print("Connecting server: " + url, (short) 64);
        if (params == null) {
            //HTTP_GET request
            Debug.print("Doing HTTP_GET............", (short) 64);
            String response = getStringFromServer(url);
            // The GET path releases the flag itself, because it returns before the release at the
            // end.
            requestBusy = false;
            Debug.print("Server response: " + response, (short) 64);
            return response;
        }

        try {
            responseReady = false;
            serverResponse = null;

            Net.HttpRequest request = new Net.HttpRequest("POST");

            request.setUrl(url);
            request.setContent(params);
            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(final Net.HttpResponse result) {
                    int status = -1;
                    try {
                        status = result.getStatus().getStatusCode();
                        if (status == 200) {
                            serverResponse = result.getResultAsString();
                            responseReady = true;
                        } else {
                            // A new Exception is created only to carry a stack trace along with
                            // the status code in the log.
                            Debug.printException("PlatformService->Invalid Status code:" + status, new Exception());
                            logException("PlatformService->Invalid Status code:" + status, new Exception());
                            serverResponse = null;
                            responseReady = true;
                        }
                    } catch (Exception ex) {
                        Debug.printException("PlatformService->GetStringFromServerPostIN:" + status, ex);
                        logException("PlatformService->GetStringFromServerPostIN:" + status, ex);
                        serverResponse = null;
                        responseReady = true;
                    }
                }

                @Override
                public void failed(Throwable t) {
                    responseReady = true;
                }

                @Override
                public void cancelled() {
                    responseReady = true;
                }
            });
            while (!responseReady) {
                sleepThread(200);
            }
        } catch (Exception e) {
            Debug.printException("PlatformService->GetStringFromServerPost", e);
            logException("PlatformService->GetStringFromServerPost", e);
            responseReady = true;
        }
        // Reached after success, a failed status, or a send error caught above, so each of these
        // releases the flag.
        requestBusy = false;
        Debug.print("Server response: " + serverResponse, (short) 64);
        return serverResponse;
    }

    /**
     * Returns its argument unchanged.
     */
    public static Bitmap identityBitmap(Bitmap image) {
        return image;
    }

}
