package com.taltavik.riextensions.notification;

/**
 * The packages notifications open: the application and its main activity.
 */
public class NotificationCenter {
    public static String applicationPackage;
    public static String mainActivityPackage;

    public static void init(String applicationPackageName, String mainActivityPackageName) {
        applicationPackage = applicationPackageName;
        mainActivityPackage = mainActivityPackageName;
    }
}
