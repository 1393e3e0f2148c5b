package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Adjust's Adjust entry point (v4 API). The attribution comes from the system
 * properties "stub.adjust.network", "stub.adjust.adid" and "stub.adjust.campaign", the Google
 * advertising id from "stub.adjust.gaid". Tracked events and ad revenue are written to the log
 * (tag "Adjust").
 */
public class Adjust {
    private static final String TAG = "Adjust";

    /**
     * Calls the config's attribution listener once, on the main looper, when an attribution is
     * set.
     */
    public static void onCreate(AdjustConfig config) {
        Log.d(TAG, "onCreate " + config.appToken + " " + config.environment);
        final OnAttributionChangedListener listener = config.onAttributionChangedListener;
        final AdjustAttribution attribution = getAttribution();
        if (listener == null || attribution == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAttributionChanged(attribution);
            }
        });
    }

    /**
     * Returns null when none of the three properties is set.
     */
    public static AdjustAttribution getAttribution() {
        String network = System.getProperty("stub.adjust.network");
        String adid = System.getProperty("stub.adjust.adid");
        String campaign = System.getProperty("stub.adjust.campaign");
        if (network == null && adid == null && campaign == null) {
            return null;
        }
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = network;
        attribution.adid = adid;
        attribution.campaign = campaign;
        return attribution;
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event.eventToken);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i(TAG, "trackAdRevenue " + adRevenue.source
                + " revenue=" + adRevenue.revenue
                + " currency=" + adRevenue.currency
                + " network=" + adRevenue.adRevenueNetwork
                + " unit=" + adRevenue.adRevenueUnit
                + " placement=" + adRevenue.adRevenuePlacement);
    }

    /**
     * Answers on the main looper with the property "stub.adjust.gaid", null when it is not set.
     */
    public static void getGoogleAdId(Context context, final OnDeviceIdsRead listener) {
        final String gaid = System.getProperty("stub.adjust.gaid");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGoogleAdIdRead(gaid);
            }
        });
    }
}
