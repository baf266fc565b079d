/*
 * Implements the game's platform hooks on Android, where most interface methods do device tasks
 * unrelated to their names: memory size, app version code, app label, device model, network state,
 * a feedback e-mail, a store link, a text-input dialog and a loading spinner. A static context,
 * set by the constructor and cast to Activity or AndroidLauncher, is shared by every method.
 * onResume fills audioDurations on a background thread, and getStoredInt reads that map outside
 * debug mode. A text dialog writes inputText and inputReceived back into this object, and
 * startService invalidates the view stored by saveData.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.riextensions.utilities.Utility;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PlatformUtilitiesAndroid implements PlatformUtilities {
    /**
     * Static, so the latest constructed instance sets it for all; onResume, clear2,
     * getRunnableQueue and setResolution cast it to AndroidLauncher, so it must be that activity.
     */
    public static Context context;
    /**
     * Set true by the dialog's confirm handler.
     */
    public boolean inputReceived;
    public View overlayView;
    /**
     * Set to null by logMessage before a dialog opens, then replaced by the typed text on confirm.
     */
    public String inputText = "";
    /**
     * Maps a sound path to its length; filled from the mapping asset by onResume and read by
     * getStoredInt outside debug mode.
     */
    public DictionaryKeyValue<String, Integer> audioDurations = new DictionaryKeyValue<>();
    /**
     * Counts startService calls and wraps to zero on every second call.
     */
    public int invalidateCounter = 0;

    public PlatformUtilitiesAndroid(Context context) {
        Object ignored = Vector3.X;
        PlatformUtilitiesAndroid.context = context;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Static accessor used by the invalidate runnable in startService.
     */
    public static View getOverlayView(PlatformUtilitiesAndroid platformUtilitiesAndroid) {
        return platformUtilitiesAndroid.overlayView;
    }

    @Override
    public void onPause() {
        Utility.getExtensionPrefs().edit().clear();
        Utility.getExtensionPrefs().edit().commit();
    }

    @Override
    public void onResume() {
        (new Thread(new Runnable() {
            public void run() {
                ((AndroidLauncher) PlatformUtilitiesAndroid.context).backgroundInit();

                // Outside debug mode, sound lengths come from a precomputed mapping file
                if (!Debug.debugMode) {
                    try {
                        // Each non-blank line holds a key and a length separated by a semicolon,
                        // e.g. "sfx/shot.ogg;1250" maps that path to 1250; the second field must
                        // parse as an int.
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(PlatformUtilitiesAndroid.context.getAssets().open("audioDurationMapping.csv")));
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            } else if (!readLine.trim().equals("")) {
                                String[] split = readLine.split(";");
                                PlatformUtilitiesAndroid.this.audioDurations.put(split[0], Integer.parseInt(split[1]));
                            }
                        }
                        bufferedReader.close();
                    } catch (Exception e) {
                        if (Game.isDebugLogging) {
                            e.printStackTrace();
                        }
                    }
                }

                ((AndroidLauncher) PlatformUtilitiesAndroid.context).loadingProgress.completedSteps++;
            }
        })).start();
    }

    @Override
    public void onDispose() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the store page for this app's own package name, on the UI thread.
                Utility.openUrl("market://details?id=" + PlatformUtilitiesAndroid.context.getApplicationContext().getPackageName());
            }
        });
    }

    @Override
    public float getVolume() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Reports total device memory in gigabytes, e.g. 4294967296 bytes gives 4.0.
        return bytesToGigabytes(memoryInfo.totalMem);
    }

    @Override
    public void flush() {
    }

    @Override
    public void clear2() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndroidLauncher.progressSpinner.setVisibility(4);
                ((AndroidLauncher) PlatformUtilitiesAndroid.context).rootLayout.removeView(AndroidLauncher.progressSpinner);
            }
        });
    }

    @Override
    public String getLanguage() {
        int i;
        try {
            // Returns the app's version code as text, e.g. 57 becomes "57"; any lookup failure
            // gives "-1".
            i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            i = -1;
        }
        return i + "";
    }

    @Override
    public Object getPreference(String str) {
        com.taltavik.riextensions.utilities.Debug.log("runExternalProcess currently not supported on Android");
        return null;
    }

    @Override
    public void saveData(Object obj) {
        // Stores the view that startService later invalidates; a non-View argument fails this
        // cast.
        this.overlayView = (View) obj;
    }

    @Override
    public void storeObject(Object obj, String str) {
        com.taltavik.riextensions.utilities.Debug.log("sendInputToProcess currently not supported on Android");
    }

    @Override
    public Array<Runnable> getRunnableQueue() {
        return ((AndroidLauncher) context).getRunnables();
    }

    @Override
    public String getPlatformName() {
        // Resolves the app label from the application's string resources.
        return context.getString(context.getApplicationInfo().labelRes);
    }

    /**
     * Walks directories depth first and appends every file whose extension contains "png"; the
     * list is never cleared, so results add to whatever the caller passed in.
     */
    public void collectPngFiles(FileHandle file, ArrayList<FileHandle> pngFiles) {
        for (FileHandle childFile : file.list()) {
            if (childFile.isDirectory()) {
                collectPngFiles(childFile, pngFiles);
            } else if (childFile.extension().contains("png")) {
                pngFiles.add(childFile);
            }
        }
    }

    @Override
    public boolean sendRequest(String describeContentString, ArrayList<FileHandle> pngFiles, boolean requestImages) {
        FileHandle handle;
        // Uses the copy under assets_bundles_extracted when that local file exists; otherwise the
        // internal file of the bare name is used. It always returns false and never reads requestImages.
        if (Gdx.files.local("assets_bundles_extracted/" + describeContentString).exists()) {
            handle = Gdx.files.local("assets_bundles_extracted/" + describeContentString);
            collectPngFiles(handle, pngFiles);
        } else {
            handle = Gdx.files.internal(describeContentString);
            collectPngFiles(handle, pngFiles);
        }
        return false;
    }

    @Override
    public void logMessage(int type, final String message) {
        // Cleared first, so the stored text stays null until the dialog's confirm handler writes
        // it; the dialog itself is built on the UI thread.
        this.inputText = null;
        ((Activity) context).runOnUiThread(new PlatformUtilitiesAndroid$3(this, message, type));
    }

    @Override
    public String getDeviceId() {
        return Build.MODEL;
    }

    @Override
    public void logError(String str, Throwable th) {
        // Both reports go to Crashlytics. Any exception is printed and swallowed, so error
        // reporting never throws into the caller.
        try {
            FirebaseCrashlytics.getInstance().log(str);
            FirebaseCrashlytics.getInstance().recordException(th);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startService() {
        // Example: the first call leaves the counter at 1, and the second resets it to 0 and posts
        // one invalidate, so the overlay redraws on every second call.
        this.invalidateCounter++;
        if (this.invalidateCounter == 2) {
            this.invalidateCounter = 0;
            Utility.runOnUiThread2(new Runnable() {
                @Override
                public void run() {
                    PlatformUtilitiesAndroid.getOverlayView(PlatformUtilitiesAndroid.this).invalidate();
                }
            });
        }
    }

    @Override
    public void stopService() {
        // Builds a send intent to the support mailbox with the subject "<app label> v<version
        // code> Android Feedback".
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("plain/text");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@studio.example"});
        intent.putExtra("android.intent.extra.SUBJECT", getPlatformName() + " v" + getLanguage() + " Android Feedback");
        context.startActivity(intent);
    }

    @Override
    public boolean isSupported() {
        NetworkInfo nwInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return nwInfo != null && nwInfo.isConnected();
    }

    @Override
    public void setResolution(final int x, final int y) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Positions and shows the spinner only when it is not already shown, so repeated
                // calls while it is visible do nothing.
                if (!AndroidLauncher.progressSpinner.isShown()) {
                    try {
                        // x and y are scaled from game units to screen pixels with integer maths,
                        // and half the spinner size is taken off to centre it; e.g. usable width
                        // 1920, x 400, GameManager.frameRate 800 and spinner width 100 give 960 -
                        // 50 = 910.
                        ProgressSpiner.layoutParams.leftMargin = ((Utility.getUsableScreenWidth() * x) / GameManager.frameRate) - (AndroidLauncher.progressSpinner.getWidth() / 2);
                        ProgressSpiner.layoutParams.topMargin = ((Utility.getUsableScreenHeight() * y) / GameManager.screenHeight) - (AndroidLauncher.progressSpinner.getHeight() / 2);
                        AndroidLauncher.progressSpinner.setVisibility(View.VISIBLE);
                        // Added only when detached, because adding a view that already has a
                        // parent throws IllegalStateException, which the catch below also covers.
                        if (AndroidLauncher.progressSpinner.getParent() == null) {
                            ((AndroidLauncher) PlatformUtilitiesAndroid.context).rootLayout.addView(AndroidLauncher.progressSpinner, ProgressSpiner.layoutParams);
                        }
                    } catch (IllegalStateException e) {
                        if (Game.isDebugLogging) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getStoredInt(String str) {
        AssetFileDescriptor openFd;
        try {
            if (!Debug.debugMode) {
                // Normalises the key to the mapping's form: backslashes become slashes, and one
                // leading and one trailing slash are dropped, e.g. "\sfx\shot.ogg" becomes
                // "sfx/shot.ogg".
                String replace = str.replace('\\', '/');
                if (replace.startsWith("/")) {
                    replace = replace.substring(1);
                }
                if (replace.endsWith("/")) {
                    replace = replace.substring(0, replace.length() - 1);
                }
                return this.audioDurations.get(replace).intValue();
            }
            // Debug mode reads the length from the asset itself; a name without a dot gets ".ogg"
            // appended, e.g. "/sfx/shot" opens "sfx/shot.ogg".
            if (str.startsWith("/")) {
                str = str.substring(1);
            }
            String replace2 = (str.contains(".") ? str : str + ".ogg").replace("\\", "/");
            com.taltavik.riextensions.utilities.Debug.log("Loading sound length: " + replace2);
            // openFd works only on assets stored uncompressed in the package; the start offset and
            // length mark where the sound sits inside it.
            openFd = context.getAssets().openFd(replace2);
            long startOffset = openFd.getStartOffset();
            long length = openFd.getLength();
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(openFd.getFileDescriptor(), startOffset, length);
                // The retriever's metadata entry 9 is parsed as an int and returned as the length.
                return Integer.parseInt(mediaMetadataRetriever.extractMetadata(9));
            } finally {
                // The nested finally closes the descriptor even when release throws.
                try {
                    mediaMetadataRetriever.release();
                } finally {
                    openFd.close();
                }
            }
        } catch (Exception e) {
            // Every failure, whether in the lookup, the asset open or the parse, returns -1
            // instead of throwing.
            return -1;
        }
    }

    public float bytesToGigabytes(long bytes) {
        return bytes / 1024.0F / 1024.0F / 1024.0F;
    }
}
