/*
 * Turns a revenue value, its network and its format into an Adjust ad revenue record, and sends a
 * fixed-token Adjust event for the Kwai purchase.
 */
package com.valrera.android.sdk.utils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;

/**
 * Reports to Adjust what the Billow ads earn, which AppLovin does not report for them.
 */
public class RequestHelper {
    private static final String KWAI_IAP_EVENT_TOKEN = "YOUR_KWAI_IAP_EVENT_TOKEN";

    public static void reportAdjust(String value, String network, String format) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("publisher_sdk");
        // The value must be decimal text such as "0.0012"; other text throws NumberFormatException
        // and null throws NullPointerException, before anything is tracked.
        adRevenue.setRevenue(Double.parseDouble(value), "USD");
        adRevenue.setAdRevenueNetwork(network);
        adRevenue.setAdRevenueUnit(format);
        Adjust.trackAdRevenue(adRevenue);
    }

    public static void reportAdjustForKwaiIap() {
        Adjust.trackEvent(new AdjustEvent(KWAI_IAP_EVENT_TOKEN));
    }
}
