// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which is not served; logs only.
package com.crashlytics.android;

import android.util.Log;

/**
 * Only writes to logcat; real Crashlytics records these for crash reports.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }

    public static void setInt(String key, int value) {
        Log.d(TAG, key + " = " + value);
    }

    public static void setBool(String key, boolean value) {
        Log.d(TAG, key + " = " + value);
    }
}
