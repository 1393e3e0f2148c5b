package com.valrera.android.sdk.utils;

import android.os.Bundle;

import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.xsbusi.database.DataCenter;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Random;
import java.util.UUID;

/**
 * Calls shared with the game: analytics events, device facts and the ad-meet flag.
 */
public class UnityNative {
    private static final String KEY_AB = "UNITY_AB";
    private static volatile boolean adMeet = false;

    public static void OnEvent(String event) {
        StatisticsHelper.onEvent(event);
    }

    public static void OnEvent(String event, String json) {
        OnEventString(event, json);
    }

    /**
     * Each key of the JSON object becomes a string parameter of the event. Text that is not a JSON
     * object is sent as the single parameter "data".
     */
    public static void OnEventString(String event, String json) {
        Bundle params = new Bundle();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.putString(key, String.valueOf(object.get(key)));
            }
        } catch (Exception e) {
            params.putString("data", json);
        }
        StatisticsHelper.onEvent(event, params);
    }

    /**
     * The user's A/B group, drawn once and then kept.
     */
    public static String getAB() {
        String ab = DataCenter.getString(KEY_AB, "");
        if (ab.isEmpty()) {
            ab = new Random().nextBoolean() ? "A" : "B";
            DataCenter.putString(KEY_AB, ab);
        }
        return ab;
    }

    public static String GetDeviceInfo() {
        try {
            JSONObject info = new JSONObject();
            info.put("brand", DeviceUtil.getDeviceBrand());
            info.put("model", DeviceUtil.getDeviceModel());
            info.put("system", DeviceUtil.getDeviceSystemVersion());
            info.put("uuid", DeviceUtil.getUUID());
            return info.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * A new id on every call, so each request can be told apart.
     */
    public static String GetRandomId() {
        return UUID.randomUUID().toString();
    }

    public static void setAdMeet(boolean meet) {
        adMeet = meet;
    }

    public static boolean getAdMeet() {
        return adMeet;
    }
}
