/*
 * Connects the analytics code to three services: a pluggable AnalyticsClient for platform and file
 * storage, Storage for small key-value strings, and HttpURLConnection for POST requests. With no
 * client set the platform reads as "android"; file checks then return false, reads return "", and
 * writes do nothing. Getters that depend on the platform return fixed values when the platform is
 * not "android".
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class RIAnalyticsHelper {

    public static AnalyticsClient client;

    public static AnalyticsClient getClient() {
        return client;
    }

  public static void setClient(AnalyticsClient c) {
    client = c;
  }

    public static String getPlatform() {
        if (client == null) {
            return "android";
        }
        return client.getPlatform();
    }

    public static String getDeviceModel() {
        if (getPlatform().equals("android")) {
            return Utility.getDeviceModel();
        } else {
            return "NA";
        }
    }

    public static String getGameId() {
        if (getPlatform().equals("android")) {
            return ExtensionManager.countryCode;
        } else {
            return "IN";
        }
    }

    public static String getDeviceInfoJson() {
        JSONObject deviceInfo = new JSONObject();
        try {
            if (getPlatform().equals("android")) {
                deviceInfo.put("AndroidId", Utility.getAndroidId());
            } else {
                deviceInfo.put("deviceID", "Desktop");
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
            deviceInfo = new JSONObject();
        }
        return deviceInfo.toString();
    }

    public static String getDeviceIdentifier() {
        if (getPlatform().equals("android")) {
            return Utility.getAndroidId();
        } else {
            return "Desktop";
        }
    }

    public static String getDeviceManufacturer() {
        if (getPlatform().equals("android")) {
            return Utility.getManufacturer();
        } else {
            return "Desktop";
        }
    }

    /**
     * Builds "&k1=v1&k2=v2" with UTF-8 URL encoding, leading "&" included; {a: "x y"} gives
     * "&a=x+y". A null value becomes the text "null". A key that is not a String fails the cast,
     * is caught and is left out.
     */
    public static String encodeParams(DictionaryKeyValue parameters) {
        String params = "";
        Object[] list = parameters.keys();
        for (int i = 0; i < list.length; i++) {
            try {
                params +=
                        "&"
                                + URLEncoder.encode((String) list[i], "UTF-8")
                                + "="
                                + URLEncoder.encode((parameters.get((String) list[i]) + ""), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    public static DictionaryKeyValue getDeviceInfoDictionary() {
        if (getPlatform().equals("android")) {

            return Utility.buildPostParams(false);
        } else {

            return new DictionaryKeyValue();
        }
    }

    /**
     * Returns the response body with its lines joined, without line breaks. It returns null on a
     * 301 or 302 status, and on any exception, including the IOException that getInputStream
     * throws for error statuses.
     */
    public static String sendHttpRequest(
            String url, int connTimeout, int readTimeout, String params, String method) {
        HttpURLConnection myConnection = null;
        BufferedReader reader = null;
        StringBuffer buffer;
        String returnData = null;
        Debug.log("connection server: " + url);
        try {
            myConnection = (HttpURLConnection) new URL(url).openConnection();
            myConnection.setRequestMethod(method);
            myConnection.setDoInput(true);
            myConnection.setDoOutput(true);
            myConnection.setConnectTimeout(connTimeout);
            myConnection.setReadTimeout(readTimeout);

            // The leading "&" gives an empty first element, which the "=" check skips; this loop
            // only logs the pairs.
            String[] paramArray = params.split("&");

            for (int i = 0; i < paramArray.length; i++) {
                if (paramArray[i].contains("=")) {
                    String[] paramList = paramArray[i].split("=");
                    if (paramList.length >= 2) Debug.log(paramList[0] + " ==> " + paramList[1]);
                }
            }

            byte[] postData = params.getBytes("UTF-8");
            OutputStream outputStream = myConnection.getOutputStream();

            try {
                outputStream.write(postData);
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            // getOutputStream has already opened the connection, so this call has no further
            // effect.
            myConnection.connect();

            int redirectStatus = myConnection.getResponseCode();

            if (redirectStatus == HttpURLConnection.HTTP_MOVED_TEMP
                    || redirectStatus == HttpURLConnection.HTTP_MOVED_PERM) {
                return returnData;
            }
            // readLine removes line endings, so a multi-line body comes back as one string; upload
            // relies on that when it searches for "error".
            reader = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
            buffer = new StringBuffer();

            String readData;
            while ((readData = reader.readLine()) != null) {
                buffer.append(readData);
            }
            reader.close();

            returnData = (buffer.toString());
            Debug.log("Server response: " + returnData);
            return returnData;
        } catch (Exception e) {
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
            return returnData;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (myConnection != null) {
                myConnection.disconnect();
            }
        }
    }

    public static boolean hasKey(String key) {
        if (client != null) {
            // Without a client this reports false, and loadCache then calls storeValue, which also
            // does nothing.
            return client.fileExists(key);
        }
        return false;
    }

    public static String readString(String s) throws IOException {
        if (client == null) {
            return "";
        }
        return client.readFile(s);
    }

    public static String getStoredString(String key, String defVal) {
        // Goes through Storage rather than the client, so counters and timestamps work even when
        // no client is set.
        return Storage.getString(key, defVal);
    }

    public static void storeValue(String key, String value) {
        if (client != null) {
            client.writeFile(key, value);
        }
    }

    public static void appendToFile(String key, String content, boolean addNewLines) {
        if (client != null) {
            client.appendToFile(key, content, addNewLines);
        }
    }

    public static void putStoredString(String lastUploadTimeForAnalytics, String lastUploadTime) {
        // The first argument is the storage key and the second the value, whatever key the caller
        // passes.
        Storage.putString(lastUploadTimeForAnalytics, lastUploadTime);
    }

}
