package com.billow.sdk;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Billow ad SDK's entry point: init and the privacy setters only write their
 * values to the log (tag "BillowSdk").
 */
public class BillowSdk {
    private static final String TAG = "BillowSdk";

    /**
     * The meaning of the boolean is not documented; it is only logged.
     */
    public static void init(Application application, String appId, boolean flag) {
        Log.d(TAG, "init " + appId + " " + flag);
    }

    public static void setCCPA(int value) {
        Log.d(TAG, "setCCPA " + value);
    }

    public static void setGDPR(int value) {
        Log.d(TAG, "setGDPR " + value);
    }

    public static void setCOPPA(int value) {
        Log.d(TAG, "setCOPPA " + value);
    }
}
