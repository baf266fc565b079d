/*
 * Fetches remote title data from PlayFab after login and publishes it into
 * RemoteConfig.configValues, keeping a copy in the "_playfab_" preferences for offline use.
 * initAfterPlayFabLogin waits on a background thread for login, then initialize creates a fresh
 * titleDataStore and calls fetchConfigs, which routes to onFetchComplete or onFetchFailed. Each
 * outcome sets configFetched and then calls RemoteConfig.applyConfigs and notifyConfigsLoaded.
 * When PlayFab is still not logged in afterwards, the stored copy is read back.
 */
package com.taltavik.riextensions.playfab.ContentManagement;

import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.playfab.PlayFabManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import external.playfab.ApiResult;
import external.playfab.PlayFabApi;
import external.playfab.TitleDataRequest;
import external.playfab.TitleDataResult;

import java.util.Map;
import java.util.Set;

public class PlayFabRemoteConfigUtility {

	/**
	 * Holds the key/value pairs of the latest fetch and is replaced by a new instance on each
	 * initialize call.
	 */
	public static DictionaryKeyValue titleDataStore;
	/**
	 * Reset at login; set true by success, failure and exception paths alike, so it marks a
	 * finished attempt, not a successful one.
	 */
	public static boolean configFetched = false;

	public PlayFabRemoteConfigUtility() {
	}

	public static void initAfterPlayFabLogin() {
		configFetched = false;
		// When this switch is off, the init step is marked complete and no fetch or offline load
		// happens.
		if (!AppInitializeConfig.getInstance().isEnabled(2)) {
			InitTracker.markComplete("PlayFabRC");
			return;
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				// The check runs at 0, 1000, ... 10000, so the loop sleeps at most eleven times
				// before giving up.
				int totalTime = 0;
				// waits up to about ten seconds for the PlayFab login
				while (!PlayFabManager.isLoggedIn() && totalTime <= 10000) {
					totalTime += 1000;
					Utility.sleepMillis(1000);
				}
				// Runs whether or not login succeeded; initialize then decides between online and
				// offline data.
				start2();
			}
		});
		t.start();
	}

	public static void start2() {
		initialize();
	}

	public static void initialize() {
		log("initializing PlayFab Remote Config");
		titleDataStore = new DictionaryKeyValue();
		fetchConfigs();

		// Every fetchConfigs path sets configFetched, so isReady is true here and the offline copy
		// loads whenever the player is not logged in.
		if (!PlayFabManager.isLoggedIn() && isReady())
			loadOfflineTitleData();
	}

	public static void fetchConfigs() {
		log("Fetching Configs");
		try {
			final TitleDataRequest request = new TitleDataRequest();
			ApiResult<TitleDataResult> result = PlayFabApi.getTitleData(request);
			if (result.error == null) {
				if (result.result != null) {
					// An empty data map is treated as a failure, so the previously stored
					// preferences are left untouched.
					if (!result.result.data.isEmpty()) {
						for (String key : result.result.data.keySet()) {
							titleDataStore.put(key, result.result.data.get(key));
						}
						onFetchComplete();
					} else {
						onFetchFailed();
					}
				} else {
					onFetchFailed();
				}

			} else {
				onFetchFailed();
				log("Error - " + (result.error).errorType + ", Message: " + (result.error).message);
			}
			// Reached after success or failure; only an exception marks the step failed instead.
			InitTracker.markComplete("PlayFabRC");
		} catch (Exception e) {
			InitTracker.markFailed("PlayFabRC");
			configFetched = true;
			RemoteConfig.applyConfigs();
			RemoteConfig.notifyConfigsLoaded();
		}
	}

	public static boolean isReady() {
		boolean ready = (titleDataStore != null && configFetched);
		return ready;
	}

	public static void onFetchComplete() {
		log("onFetchComplete");
		// Clearing first makes the stored copy hold exactly this fetch, dropping keys that are no
		// longer returned.
		clearTitleDataStorage(false);

		Object[] keySet = titleDataStore.getKeys();
		for (Object key : keySet) {
			String stringKey = (String) key;
			log("|---- Key: " + key + ", Value: " + titleDataStore.get(key));
			RemoteConfig.configValues.put(stringKey, titleDataStore.get(key));
			storeTitleData(stringKey, (String) titleDataStore.get(key));
		}
		// Set before applying and notifying, so code reacting to notifyConfigsLoaded sees isReady
		// return true.
		configFetched = true;
		RemoteConfig.applyConfigs();
		RemoteConfig.notifyConfigsLoaded();
	}

	public static void onFetchFailed() {
		log("onFetchFailed");
		configFetched = true;
		RemoteConfig.applyConfigs();
		RemoteConfig.notifyConfigsLoaded();
	}

	public static void log(String msg) {
		Debug.log("<<PlayFab - PlayFabRemoteConfigUtility>> " + msg);
	}

	public static void loadOfflineTitleData() {
		log("Reading Title Data from storage");
		Map<String, ?> readTitleData = Utility.getSharedPrefs("_playfab_").getAll();
		if (readTitleData != null) {
			Set<String> keySet = readTitleData.keySet();
			for (String key : keySet) {
				RemoteConfig.configValues.put(key, readTitleData.get(key));
				log("|---- Offline Key: " + key + ", Value: " + readTitleData.get(key));
			}
		}
	}

	/**
	 * Passing true also deletes the preference file via clearAndDeletePrefs; false only empties
	 * it.
	 */
	public static void clearTitleDataStorage(boolean isToDelete) {
		log("removeAllTitleDataFromStorage");
		if (isToDelete)
			Utility.clearAndDeletePrefs("_playfab_");
		else
			Utility.clearPrefs("_playfab_");
	}

	public static void storeTitleData(String key, String value) {
		log("Storing Title Data - Key: " + key + ", Value: " + value);
		Utility.putPrefString("_playfab_", key, value);
	}
}
