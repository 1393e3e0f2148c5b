package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AppLovin's AppLovinPrivacySettings: the consent setters only write their value to
 * the log (tag "AppLovinSdk").
 */
public class AppLovinPrivacySettings {

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.d(AppLovinSdk.TAG, "setHasUserConsent " + hasUserConsent);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        Log.d(AppLovinSdk.TAG, "setDoNotSell " + doNotSell);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        Log.d(AppLovinSdk.TAG, "setIsAgeRestrictedUser " + isAgeRestrictedUser);
    }
}
