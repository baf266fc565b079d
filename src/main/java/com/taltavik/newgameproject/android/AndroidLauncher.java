package com.taltavik.newgameproject.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.github.anrwatchdog.ANRError;
import com.taltavik.gamemanager.GdxFileIO;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.ANRWatchDogListener;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import app.telemetry.CrashLogger;

/**
 * The program's start: the libGDX activity that runs GameGDX and forwards its lifecycle to
 * ExtensionManager. rootLayout, a layer over the game view, holds the native spinner and the promo
 * views (ExtensionManager's extra context). The RI analytics keep their event cache in the game's
 * local files, and a main-thread hang that the ANR watchdog reports goes to the crash log.
 */
public class AndroidLauncher extends AndroidApplication implements OnHomePressedListener, ANRWatchDogListener {

    public static View progressSpinner;
    public RelativeLayout rootLayout;
    public LoadingProgress loadingProgress = new LoadingProgress();
    public HomeWatcher homeWatcher;

    /**
     * Start-up steps finished off the GL thread; PlatformUtilitiesAndroid counts one after its
     * background init.
     */
    public static class LoadingProgress {
        public volatile int completedSteps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new RelativeLayout(this);
        DictionaryKeyValue idsDict = new DictionaryKeyValue();
        idsDict.put("applicationPackage", getPackageName());
        idsDict.put("mainActivityPackage", AndroidLauncher.class.getName());
        ExtensionManager.configure(this, idsDict, rootLayout);
        ExtensionManager.onCreate(this);
        ExtensionManager.setAnrListener(this);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useImmersiveMode = true;
        initialize(new GameGDX(new PlatformUtilitiesAndroid(this)), config);
        RIAnalyticsHelper.setClient(new GdxFileIO());

        addContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressSpinner = ProgressSpiner.create(this);

        homeWatcher = new HomeWatcher(this);
        homeWatcher.setListener(this);
        homeWatcher.startListening();
    }

    /**
     * Run on PlatformUtilitiesAndroid's worker thread at every resume: the extension modules start
     * there the first time.
     */
    public synchronized void backgroundInit() {
        if (!ExtensionManager.initStarted) {
            ExtensionManager.initStarted = true;
            ExtensionManager.initializeInBackground();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ExtensionManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExtensionManager.onResume(this);
    }

    @Override
    protected void onPause() {
        ExtensionManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        ExtensionManager.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        homeWatcher.stopListening();
        ExtensionManager.onExit(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ExtensionManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ExtensionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        ExtensionManager.onBackKey(this);
    }

    /**
     * Leaving for home or recent apps may end the process: deferred saves are written now, on the
     * game's thread.
     */
    @Override
    public void onHomePressed() {
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                Storage.flush();
            }
        });
    }

    @Override
    public void onRecentAppsPressed() {
        onHomePressed();
    }

    @Override
    public void onAnrDetected(ANRError error) {
        GameGDX.game.platform.logError("ANR", error);
    }

    @Override
    public void onAnrTimeout(long interval) {
        CrashLogger.log("ANR timeout after " + interval + " ms");
    }
}
