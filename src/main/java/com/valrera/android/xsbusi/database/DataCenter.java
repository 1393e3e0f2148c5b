/*
 * Every value lives in one private SharedPreferences file named xsbusi_data, fetched again on each
 * call through the application instance; writes use apply, so the in-memory value changes at once
 * and the disk write happens later.
 */
package com.valrera.android.xsbusi.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.sdk.ValreRaApplication;

/**
 * Key-value storage of the app, kept in the application's SharedPreferences.
 */
public class DataCenter {
    private static final String PREFS_NAME = "xsbusi_data";

    /**
     * Needs ValreRaApplication.onCreate to have set mApplication first; a call made earlier fails
     * with NullPointerException.
     */
    private static SharedPreferences prefs() {
        return ValreRaApplication.mApplication.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    /**
     * Reading a key written with another type throws ClassCastException, so each key must keep one
     * type, such as a long timestamp always read with getLong.
     */
    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
