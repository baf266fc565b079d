/*
 * Processes notification, dialog and log data from the server response, and runs each
 * notification's actions after a delay. processServerData waits for
 * ExtensionManager.serverResponseJson and checks each payload with isValidNotification.
 * Notifications go to onNewNotification, which may keep a sticky copy, and then to
 * scheduleActions. scheduleActions enforces expiry and launch count before a single shared
 * notificationThread sleeps and hands the actions to doActions2/doAction2. The class also requests
 * the FCM token and posts impression requests. Its listeners, the notificationThread slot and the
 * stored "notification" entry are static state shared by all of these paths.
 */
package com.taltavik.riextensions.pushmessage;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.playfab.PlayFabManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import external.services.core.ServiceInitializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager {

	public static PushMessageListener listener;
	public static PushMessageExitListener exitListener;
	public static Thread notificationThread;

	/**
	 * processServerData sleeps while waiting for the server response, so it runs off the calling
	 * thread; its exceptions are only printed.
	 */
	public static void startProcessingThread() {
		try {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						processServerData();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			thread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static PushMessageExitListener getExitListener() {
		return PushMessageManager.exitListener;
	}

	public static void removeStored(String key) {
		try {
			Utility.removeExtensionPref(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * NoClassDefFoundError is what surfaces when the Firebase classes are absent at runtime.
	 * Success is marked once the token request is issued, before the token arrives.
	 */
	public static void connectToFcm() {
		try {
			Debug.log("Connecting to FCM");
			fetchFcmToken();
			InitTracker.markComplete("FirebaseInit");
		} catch (NoClassDefFoundError error) {
			InitTracker.markFailed("FirebaseInit");
			Debug.log("Firebase is not implemented for this project");
			error.printStackTrace();
		}
	}

	public static void log(String log) {
		Debug.log("PushMessageManager >>> " + log);
	}

	/**
	 * Dispatches one action by its "type". "thread":"ui" chooses UI-thread URL opening. A missing
	 * type becomes "Unknown" and falls through to the final log. isProcessingOnServer is true for
	 * server-delivered notifications and false for a stored one.
	 */
	public static void doAction2(final JSONObject action, final boolean isProcessingOnServer) {
		log("doAction(" + action + ")");
		boolean onMainThread = false;
		try {
			if (action.has("thread"))
				onMainThread = action.getString("thread").equals("ui");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String type = "";
		try {
			type = action.getString("type");
		} catch (JSONException e) {
			e.printStackTrace();
			type = "Unknown";
		}
		// These impression types are not actions to run here; impression URLs are posted
		// separately by sendImpressionForUrls.
		if (type.equalsIgnoreCase("impressionClickURL") || type.equals("") || type.equals("null"))
			return;
		if (type.equals("impressionURL"))
			return;
		else if (type.equals("dialogbox")) {
			// Dialogs only run from a stored notification, the mirror image of promo_anim below.
			if (isProcessingOnServer) return;
			try {
				DialogboxManager.showDialogFromJson(action.getJSONObject("dialogbox"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type.equals("url")) {
			if (onMainThread) {
				try {
					// Promo impression URLs are never opened as actions.
					if (action.getString("url").contains("impressionPromo"))
						return;

					openUrlOnUiThread(action.getString("url"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// On this background thread openUrl sees it is off the main thread, so the URL is
				// POSTed with default parameters instead of being opened.
				Thread thread = new Thread(new Runnable() {
					public void run() {
						try {
							if (action.getString("url").contains("impressionPromo"))
								return;
							openUrl(action.getString("url"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}
		} else if (type.equals("exit")) {
			// The exit listener takes precedence; only without one is the activity finished.
			Utility.runOnUiThread2(new Runnable() {

				@Override
				public void run() {
					try {
						log("inside exit");
						if (PushMessageManager.getExitListener() != null) {
							log("ExitListener NOT NULL");
							PushMessageManager.getExitListener().onExit();
						} else {
							log("ExitListener NULL");
							((Activity) ExtensionManager.activity).finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} else if (type.equals("promo_anim")) {
			// Promo animations are registered only from a server-delivered notification.
			if (isProcessingOnServer) {
				try {
					PromoAnimationManager.registerPromoAction(action);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			log("Unknown action type : " + type);
		}
	}

	/**
	 * An unreadable entry is skipped and the remaining actions still run.
	 */
	public static void doActions2(JSONArray actions, boolean isProcessingOnServer) {
		log("doActions(" + actions + ")");
		for (int i = 0; i < actions.length(); i++) {
			try {
				doAction2(actions.getJSONObject(i), isProcessingOnServer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getStored(String key) {
		return Utility.getExtensionPref(key, null);
	}

	/**
	 * Reads the signature of the given notification JSON, or of the stored notification
	 * when none is given.
	 *
	 * @return the signature, or "null" if it can't be read
	 */
	public static String getSignature(String notificationJson) {
		try {
			JSONObject notification;
			if (notificationJson == null) {
				String storedNotification = getStored("notification");
				if (storedNotification == null)
					return "null";
				notification = new JSONObject(storedNotification);
			} else {
				notification = new JSONObject(notificationJson);
			}
			return notification.getString("signature");
		} catch (Exception e) {
			e.printStackTrace();
			return "null";
		}
	}

	public static PushMessageListener getListener() {
		return PushMessageManager.listener;
	}

	/**
	 * Waits up to ten one-second sleeps for ExtensionManager.serverResponseJson: sleepTime counts
	 * 10 down to 0. Afterwards the log data, notification and dialog are handled in separate try
	 * blocks, so one failing does not stop the others.
	 */
	public static void processServerData() {
		int sleepTime = 10;
		while (ExtensionManager.serverResponseJson == null && sleepTime > 0) {
			sleepTime--;
			Utility.sleepMillis(1000);
		}

		// Checking Server Orders
		if (ExtensionManager.serverResponseJson == null)
			log("Failed to get ad orders from server");

		if (ExtensionManager.serverResponseJson != null) {

			try {
				if (ExtensionManager.serverResponseJson.has("log_data")) {
					JSONObject data = ExtensionManager.serverResponseJson.getJSONObject("log_data");
					AnalyticsManager.processLogData(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Handling Notifications
			try {
				JSONObject standardNotification = null;
				boolean isProcessingOnServer = true;
				// Without a server notification, the stored one is replayed with
				// isProcessingOnServer false and promo waiting turned off. If nothing can be read
				// or parsed, the catch below skips it.
				if (ExtensionManager.serverResponseJson.has("notification")) {
					try {
						standardNotification = ExtensionManager.serverResponseJson.getJSONObject("notification");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					PromoAnimationManager.setWaitForRegistration(false);
					standardNotification = new JSONObject(Storage.getString("notification", null));
					isProcessingOnServer = false;
				}


				if (isValidNotification(standardNotification)) {
					log("Received notification via SERVER");
					onNewNotification(standardNotification, isProcessingOnServer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Handling Dialog
			try {
				JSONObject dialogNotification = null;
				// Same fallback to stored data as for notifications, but without the server flag.
				if (ExtensionManager.serverResponseJson.has("dialog")) {
					dialogNotification = ExtensionManager.serverResponseJson.getJSONObject("dialog");
				} else {
					dialogNotification = new JSONObject(Storage.getString("dialog", null));
				}

				if (isValidNotification(dialogNotification)) {
					log("Has Dialog to process");
					DialogboxManager.processDialogNotification(dialogNotification);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Promo setup runs on its own thread after processing. Without a server response, the
		// Promo step is marked complete without initializing.
		new Thread(new Runnable() {
			public void run() {
				try {
					if (ExtensionManager.serverResponseJson != null)
						PromoAnimationManager.init();
					else
						InitTracker.markComplete("Promo");
				} catch (Exception e) {
					InitTracker.markFailed("Promo");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The token arrives asynchronously and goes to both the attribution source and PlayFab. A
	 * failure is only logged.
	 */
	public static void fetchFcmToken() {
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(@NonNull Task<String> task) {
				if (!task.isSuccessful()) {
					Debug.log("Token FAILED : " + task.getException());
					return;
				}
				String token = task.getResult();
				ExtensionManager.setAttributionSource(token);

				PlayFabManager.setPushToken(token);

				Debug.log("Token Obtained : " + token);
			}
		});
	}

	/**
	 * Does nothing unless the JSON has a "url"; the animation details are sent as POST parameters
	 * to that URL.
	 */
	public static void postImpression(JSONObject json, String animationName, String animationKey, String animationOrder) {
		try {
			JSONObject jsonObject = json;
			if (!jsonObject.has("url"))
				return;
			String url = jsonObject.getString("url");


			DictionaryKeyValue params = Utility.buildPostParams(false);
			params.put("impressionAnimation", animationName);
			params.put("animationFile_id", animationKey);
			params.put("impressionSpotName", animationOrder);
			String queryString = Utility.buildQueryString(params);

			if (url != null && queryString != null)
				Utility.postRequest(url, queryString, "POST");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initPushService() {
		ServiceInitializer.initialize((Context) ExtensionManager.activity);
	}

	/**
	 * Returns true when the count is not positive, missing or unparseable. With doReduce, the
	 * decremented count is written back before the original value is judged. Example: "1" stores 0
	 * and returns false; on the next call 0 stores -1 and returns true.
	 */
	public static boolean isLaunchLimitReached(JSONObject notification, String prefKey, boolean doReduce) {
		int launchCount = 0;
		try {
			launchCount = Integer.parseInt(notification.getString("maximum_launch_count"));
			if (doReduce) {
				notification.put("maximum_launch_count", launchCount - 1);
				Utility.putExtensionPref(prefKey, notification.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return(launchCount > 0 == false);
	}

	/**
	 * expire_on_time is compared with System.currentTimeMillis(), so it is epoch milliseconds. A
	 * missing or unparseable value counts as expired and always removes the stored key.
	 */
	public static boolean isExpired(JSONObject notification, String key, boolean onExipredRemove) {
		try {
			long expireOnTime = Long.parseLong(notification.getString("expire_on_time"));
			boolean isExpired = System.currentTimeMillis() > expireOnTime;
			if (isExpired && onExipredRemove)
				removeStored(key);
			return isExpired;
		} catch (Exception e) {
			e.printStackTrace();
			removeStored(key);
			return true;
		}
	}

	public static void notifyListener(DictionaryKeyValue dictionary) {
		try {
			if (PushMessageManager.listener != null)
				PushMessageManager.listener.onPushMessage(dictionary);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Both checks use the "notification" preference key, so the decremented launch count persists
	 * there.
	 */
	public static void scheduleActions(final JSONObject notification, final boolean isProcessingOnServer) {
		// both checks run, so the launch count is reduced even for an expired notification
		boolean expired = isExpired(notification, "notification", true);
		boolean launchLimitReached = isLaunchLimitReached(notification, "notification", true);
		if (expired || launchLimitReached)
			return;

		try {
			// Only one notification's actions can be pending; an older waiting thread is
			// interrupted.
			if (notificationThread != null && notificationThread.isAlive())
				notificationThread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		notificationThread = new Thread(new Runnable() {
			public void run() {
				try {
					// A missing or invalid "delay" skips the wait and the actions run at once.
					Utility.sleepMillis(Integer.parseInt(notification.getString("delay")));
				} catch (Exception exception) {
				}
				// If a newer call replaced notificationThread during the sleep, this thread exits
				// without running its actions.
				if (Thread.currentThread() != notificationThread)
					return;

				try {
					doActions2(notification.getJSONArray("actions"), isProcessingOnServer);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
		notificationThread.start();
	}

	/**
	 * Only "url" actions whose URL contains impressionPromo are posted, with the animation details
	 * as parameters. Other actions and unreadable entries are skipped.
	 */
	public static void sendImpressionForUrls(JSONArray actions, String animationName, String animationKey, String animationOrder) {
		try {

			for (int i = 0; i < actions.length(); i++) {
				try {

					if (actions.getJSONObject(i).getString("type").equalsIgnoreCase("url")) {
						String url = actions.getJSONObject(i).getString("url");
						if (url.contains("impressionPromo")) {
							DictionaryKeyValue params = Utility.buildPostParams(false);
							params.put("impressionAnimation", animationName);
							params.put("animationFile_id", animationKey);
							params.put("impressionSpotName", animationOrder);
							String queryString = Utility.buildQueryString(params);

							if (url != null && queryString != null)
								Utility.postRequest(url, queryString, "POST");

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A STICKY notification whose signature matches the stored one reuses the stored copy. A
	 * different signature replaces what is stored. Other types are scheduled as received without
	 * storing, and a missing notification_type throws so nothing is scheduled.
	 */
	public static void onNewNotification(final JSONObject notification, final boolean isProcessingOnServer) {
		log("receivedNewNotification(" + notification + ")");


		try {
			String type = notification.getString("notification_type");
			JSONObject stickyNotification = null;
			if (type.equals("STICKY")) {
				log("isAppInForeground : " + ExtensionManager.resumed);
				try {
					if (Storage.getString("notification", null) != null) {
						JSONObject result = new JSONObject(Storage.getString("notification", null));
						// the stored notification is kept if the signatures can't be compared
						stickyNotification = result;
						// Signatures are compared case-insensitively.
						if (!result.getString("signature").equalsIgnoreCase(notification.getString("signature"))) {
							stickyNotification = null;
							removeStored("notification");
						} else {
							PromoAnimationManager.waitForRegistration = false;
						}
					}
					if (stickyNotification == null)
						Storage.putString("notification", notification.toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (type.equals("NON-STICKY")) {
				// non-sticky notifications are not stored
			}
			scheduleActions((stickyNotification != null ? stickyNotification : notification), isProcessingOnServer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enabling also requests a fresh token through connectToFcm; disabling sets the attribution
	 * source to "NA".
	 */
	public static void setFcmEnabled(boolean enabled) {
		try {
			if (FirebaseMessaging.getInstance() != null) {
				FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
				if (enabled) {
					connectToFcm();
				} else {
					ExtensionManager.setAttributionSource("NA");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setExitListener(PushMessageExitListener exitListener) {
		PushMessageManager.exitListener = exitListener;
	}

	public static void setListener(PushMessageListener listener) {
		PushMessageManager.listener = listener;
	}

	/**
	 * On the main thread the URL is opened; elsewhere it is sent as a POST with default parameters
	 * and nothing is shown.
	 */
	public static void openUrl(String url) {
		log("startURL(" + url + ")");
		if (Utility.isMainThread()) {
			Utility.openUrl(url);
		} else {
			Utility.postRequest(url, Utility.buildQueryString(Utility.buildPostParams(false)), "POST");
		}
	}

	public static void openUrlOnUiThread(final String url) {
		log("startURLOnUIThread(" + url + ")");
		Utility.runOnUiThread2(new Runnable() {
			public void run() {
				openUrl(url);
			}
		});
	}

	/**
	 * Only checks that keys are present, not their values. All missing keys are gathered and
	 * logged together, and the notification is valid only when none are missing.
	 */
	public static boolean isValidNotification(JSONObject notification) {
		if (notification == null)
			return false;

		String errorLog = "";
		try {

			if (!notification.has("signature")) {
				errorLog += "signature key is missing.\n";
			}

			if (!notification.has("maximum_launch_count") || !notification.has("expire_on_time")) {
				errorLog += "maximum_launch_count and/or expire_on_time keys is missing. Provide both.\n";
			}

			if (!notification.has("notification_type")) {
				errorLog += "notification_type key is missing.\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (errorLog.length() > 0)
			log("******************************Notification has following problems******************************************* : \n" + errorLog);
		return errorLog.equals("");
	}
}
