/*
 * Wraps Firebase Analytics logging and holds the DataCenter key names that AdjustAttrManager
 * writes and TenjinReprotManager reads. init creates the Firebase instance and starts Adjust setup
 * and the Google ad id lookup. Until init runs, the methods that check mFirebaseAnalytics drop
 * their events. The generic onEvent overloads add device and build fields through
 * addCommonParames, while the revenue methods send fixed-schema USD events; the tiered one fires
 * only when a running total crosses a configured threshold.
 */
package com.valrera.android.sdk;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valrera.android.sdk.utils.DeviceUtil;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSBusiSdk;

public class StatisticsHelper {
    public static final String KEY_ATTRIBUTION_ADJUST = "ADJUST_NETWORK";
    public static final String KEY_ATTRIBUTION_TENJIN = "TENJIN_NETWORK";
    public static final String KEY_CAMPAIGN_NAME_ADJUST = "ADJUST_CAMPAIGN_NAME";
    public static final String KEY_ADID_ADJUST = "ADJUST_ID";
    public static final String KEY_GAID_ADJUST = "ADJUST_GAID";
    public static final String KEY_ADID_TENJIN = "TENJIN_ID";
    public static final String KEY_COUNTRY = "BUBBLE_COUNTRY";
    /**
     * Null until init; the null checks below turn logging into a no-op before then.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;

    public static void init(Application application) {
        // The Firebase instance is created once, but the two Adjust calls below run on every init
        // call.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        }
        AdjustAttrManager.getInstance().init(application);
        AdjustAttrManager.getInstance().getGAID(application);
    }

    public static void onEvent(String firebase) {
        if (mFirebaseAnalytics != null) {
            Bundle params = addCommonParames(null);
            mFirebaseAnalytics.logEvent(firebase, params);
        }
    }

    /**
     * A non-null params bundle is filled in place, so the caller's bundle also gains the common
     * fields.
     */
    public static void onEvent(String firebase, Bundle params) {
        if (mFirebaseAnalytics != null) {
            params = addCommonParames(params);
            mFirebaseAnalytics.logEvent(firebase, params);
        }
    }

    /**
     * ad_format receives adPlacement and ad_unit_name receives adUnit. revenue must be non-null
     * because putDouble unboxes it.
     */
    public static void onFirebaseAdRevenueForMax(Double revenue, String adName, String adUnit, String adPlacement) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("ad_platform", "appLovin");
            params.putString("ad_source", adName);
            params.putString("ad_format", adPlacement);
            params.putString("ad_unit_name", adUnit);
            params.putDouble("value", revenue);
            params.putString("currency", "USD");
            mFirebaseAnalytics.logEvent("ad_impression", params);
        }
    }

    /**
     * An exception from any device lookup stops the remaining puts, but the bundle is still
     * returned with the fields added so far. Callers therefore always get a non-null bundle.
     */
    public static Bundle addCommonParames(Bundle params) {
        if (params == null) {
            params = new Bundle();
        }
        try {
            params.putString("uuid", DeviceUtil.getUUID());
            params.putString("versionName", DeviceUtil.getAppVersionName());
            params.putString("deviceBrand", DeviceUtil.getDeviceBrand());
            params.putString("systemVersion", DeviceUtil.getDeviceSystemVersion());
            params.putString("deviceModel", DeviceUtil.getDeviceModel());
            params.putString("deviceName", DeviceUtil.getDeviceName());

            params.putString("ab", UnityNative.getAB());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public static void onAdImpressionRevenue(double revenue, String adName, String adCode) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putDouble("value", revenue);
            params.putString("currency", "USD");
            params.putString("adNetwork", adName);
            params.putString("adFormat", adCode);
            mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", params);
        }
    }

    /**
     * value is the amount the caller has accumulated, which can span several impressions.
     */
    public static void logTaichiTroasFirebaseAdRevenueEvent(double revenue) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putDouble("value", revenue);
            params.putString("currency", "USD");
            mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", params);
        }
    }

    /**
     * Fires one event for each non-zero threshold crossed in this step, meaning last < threshold
     * <= revenueValue, with the threshold itself as value. With thresholds [0.1, 0.2, 0.3, 0.4,
     * 0.5], last 0.15 and revenueValue 0.32 give Top40Percent (0.2) and Top30Percent (0.3). A null
     * array, or one without exactly five thresholds, logs nothing.
     */
    public static void logTaichiTcpaFirebaseAdRevenueEvent(double last, double revenueValue) {
        double[] taiChiTop = XSBusiSdk.getTaiChiTop();
        if (taiChiTop == null || taiChiTop.length != 5) {
            return;
        }
        for (int i = 0; i < taiChiTop.length; i++) {
            // A zero threshold counts as unset and is skipped.
            if (taiChiTop[i] != 0 && last < taiChiTop[i] && revenueValue >= taiChiTop[i]) {
                Bundle params = new Bundle();
                params.putDouble("value", taiChiTop[i]);
                params.putString("currency", "USD");
                String key = "";
                // The index picks the tier: 0 is Top50Percent, stepping down by ten to
                // Top10Percent at index 4.
                if (i == 0) {
                    key = "AdLTV_OneDay_Top50Percent";
                } else if (i == 1) {
                    key = "AdLTV_OneDay_Top40Percent";
                } else if (i == 2) {
                    key = "AdLTV_OneDay_Top30Percent";
                } else if (i == 3) {
                    key = "AdLTV_OneDay_Top20Percent";
                } else {
                    key = "AdLTV_OneDay_Top10Percent";
                }
                mFirebaseAnalytics.logEvent(key, params);
            }
        }
    }

}
