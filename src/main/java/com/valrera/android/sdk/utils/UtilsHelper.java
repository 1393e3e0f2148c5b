/*
 * Reads the device's Android ID from the secure settings of the given context.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.provider.Settings;

public class UtilsHelper {

    public static String getAndroidid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
