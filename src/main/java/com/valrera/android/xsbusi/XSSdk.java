package com.valrera.android.xsbusi;

import com.valrera.android.sdk.utils.UnityNative;

/**
 * Business-layer events, reported as analytics events.
 */
public class XSSdk {

    public static void onEvent(String event, String json) {
        UnityNative.OnEventString(event, json);
    }
}
