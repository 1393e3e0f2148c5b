/*
 * Runs per-display bookkeeping for ads on counters kept in DataCenter. Each onAdDisplay call
 * increments the display count and fires one-time Adjust milestone events at 10 and 15 displays
 * inside a 24-hour window. It also calls RequestHelper.reportAdjustForKwaiIap on every tenth
 * display for matching attributions and feeds three running revenue totals into StatisticsHelper's
 * Firebase events.
 */
package com.valrera.android.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.valrera.android.sdk.utils.RequestHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;

public class TenjinReprotManager {
    /**
     * Flag keys set to 1 once the matching milestone is sent, so each milestone fires at most once
     * while the stored data lasts.
     */
    private static final String AD_IMPRESSION_10_ADJUST = "AD_IMPRESSION_10_ADJUST";
    private static final String AD_IMPRESSION_10_CODE = "mvrawo";
    private static final String AD_IMPRESSION_15_ADJUST = "AD_IMPRESSION_15_ADJUST";
    private static final String AD_IMPRESSION_15_CODE = "ew4sks";
    private static final String TAICHI_TROAS_CACHE = "TaichiTroasCache";
    private static final String TAICHIT_CPAONEDAY_ADREVENUE_CACHE = "TaichitCPAOnedayAdRevenueCache";

    /**
     * AD_REVENUE holds the lifetime revenue as a decimal string; AD_COUNT holds the display count.
     */
    private static final String AD_REVENUE = "AD_REVENUE";
    private static final String AD_COUNT = "AD_COUNT";

    public static TenjinReprotManager getInstance() {
        return InstanceHolder.tenjinReprotManager;
    }

    public void onAdDisplay(double revenue, String adName, String adCode) {

        //for adjust
        try {
            // The count is saved before any check, so a later failure still counts this display.
            int AdCount = DataCenter.getInt(AD_COUNT, 0);
            AdCount++;
            DataCenter.putInt(AD_COUNT, AdCount);
            // An unset start time reads as 0, which makes interval the current epoch time, far
            // beyond a day, so milestones never fire without it.
            long tenjinFirstTime = DataCenter.getLong("TENJIN_BUBBLE_FIRST_TIME", 0);
            long interval = System.currentTimeMillis() - tenjinFirstTime;
            // Uses >= rather than ==, so the first display at or past the count inside the window
            // fires. Once the window has passed, the flag stays 0 and nothing fires.
            if (DataCenter.getInt(AD_IMPRESSION_10_ADJUST, 0) == 0
                    && interval > 0 && interval < 24 * 60 * 60 * 1000
                    && AdCount >= 10) {
                AdjustEvent adjustEvent = new AdjustEvent(AD_IMPRESSION_10_CODE);
                Adjust.trackEvent(adjustEvent);
                DataCenter.putInt(AD_IMPRESSION_10_ADJUST, 1);
                Log.e("xxx","ad_impression10");
                UnityNative.OnEvent("ad_impression10");
            }

            if(DataCenter.getInt(AD_IMPRESSION_15_ADJUST, 0) == 0
                    && interval > 0 && interval < 24 * 60 * 60 * 1000
                    && AdCount >= 15){
                AdjustEvent adjustEvent = new AdjustEvent(AD_IMPRESSION_15_CODE);
                Adjust.trackEvent(adjustEvent);
                DataCenter.putInt(AD_IMPRESSION_15_ADJUST,1);
                Log.e("xxx","ad_impression15");
                UnityNative.OnEvent("ad_impression15");

            }

            String adjustAttr = DataCenter.getString(StatisticsHelper.KEY_ATTRIBUTION_ADJUST,"");
            // Fires on counts 10, 20, 30 and so on, when the stored Adjust network contains wai.
            if(AdCount%10 == 0 && !TextUtils.isEmpty(adjustAttr) && adjustAttr.contains("wai")){
                Log.e("xxx kwai iap",adjustAttr+AdCount);
                RequestHelper.reportAdjustForKwaiIap();
            }

            //混合变现打点
            String revenueCache = DataCenter.getString(AD_REVENUE, "0");
            // An empty cached string reads as 0. An unparsable one throws, which skips every later
            // step in this call.
            double totalRevenue = Double.parseDouble(TextUtils.isEmpty(revenueCache) ? "0" : revenueCache);
            totalRevenue += revenue;
            DataCenter.putString(AD_REVENUE, String.valueOf(totalRevenue));

            StatisticsHelper.onAdImpressionRevenue(revenue, adName, adCode);

            //2.变现Trros 累计计算
            String troasCacheRevenue = DataCenter.getString(TAICHI_TROAS_CACHE, "0");
            double troasValue = Double.parseDouble(TextUtils.isEmpty(troasCacheRevenue) ? "0" : troasCacheRevenue);
            troasValue += revenue;
            // Small revenues are batched until the sum reaches 0.01: 0.004 and then 0.004 store
            // 0.008, and a further 0.003 logs 0.011 and resets the cache to 0.
            if (troasValue >= 0.01) {
                StatisticsHelper.logTaichiTroasFirebaseAdRevenueEvent(troasValue);
                DataCenter.putString(TAICHI_TROAS_CACHE, "0");
            } else {
                DataCenter.putString(TAICHI_TROAS_CACHE, String.valueOf(troasValue));
            }

            //1.对于本地缓存各档位广告价值事件实时进行比对，命中档位，则回传相应的广告价值事件
            String cacheRevenue = DataCenter.getString(TAICHIT_CPAONEDAY_ADREVENUE_CACHE, "0");
            double last = Double.parseDouble(TextUtils.isEmpty(cacheRevenue) ? "0" : cacheRevenue);
            double revenueValue = last + revenue;
            //保存最新单日广告变现
            DataCenter.putString(TAICHIT_CPAONEDAY_ADREVENUE_CACHE, String.valueOf(revenueValue));
            StatisticsHelper.logTaichiTcpaFirebaseAdRevenueEvent(last, revenueValue);
            Log.e("xxx","end");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static class InstanceHolder {
        private static final TenjinReprotManager tenjinReprotManager = new TenjinReprotManager();
    }
}
