package com.valrera.android.xsbusi.utils;

import android.util.Log;

import com.valrera.android.sdk.utils.UnityNative;

/**
 * Reports an SDK error: written to the log and sent as an analytics event of that name.
 */
public class XSSDKDebug {
    private static final String TAG = "XSSDKDebug";

    public static void onError(String error) {
        Log.e(TAG, error);
        UnityNative.OnEvent(error);
    }
}
