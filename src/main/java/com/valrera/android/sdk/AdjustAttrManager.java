/*
 * Starts the Adjust SDK and saves into DataCenter the first non-empty attribution network, Adjust
 * id, campaign and Google ad id it obtains. Attribution arrives two ways: through the SDK's change
 * listener, and through a main-thread poll that init schedules only when no network is stored yet.
 * Both paths feed savaAdjustAttribution, whose stored-value checks keep the first value of each
 * key. init must run before either path can deliver anything, while getGAID is a separate
 * background lookup.
 */
package com.valrera.android.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;

import org.json.JSONObject;

public class AdjustAttrManager {

    /**
     * Main-looper handler, so the polling runnable always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final String appToken;

    /**
     * Start of the polling window; each poll reports its delay measured from this time.
     */
    private long getTime;

    /**
     * Number of polls already made; the runnable stops rescheduling once this reaches 25.
     */
    private int mCountdown;


    /**
     * Returns the instance that InstanceHolder builds on the first call.
     */
    public static AdjustAttrManager getInstance() {
        return InstanceHolder.adjustAttrManager;
    }


    public AdjustAttrManager() {
        appToken = "YOUR_ADJUST_APP_TOKEN";
        getTime = System.currentTimeMillis();
    }


    public void init(Application application){
        Log.e("xxx","init Adjust");
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(application, appToken, environment);
        // Captured per init call, so the listener reports attribution delay measured from SDK
        // start.
        final long firstGetTime = System.currentTimeMillis();
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                savaAdjustAttribution(attribution, System.currentTimeMillis() - firstGetTime);
            }
        });
        Adjust.onCreate(config);

        // A network stored by an earlier run means no polling is needed; the listener stays
        // registered either way.
        if (!TextUtils.isEmpty(DataCenter.getString(StatisticsHelper.KEY_ATTRIBUTION_ADJUST, ""))) {
            return;
        }

        getTime = System.currentTimeMillis();
        // The first poll runs after 5000 ms and later ones every 3000 ms, so at most 25 reads
        // happen, at 5 s, 8 s, and so on up to 77 s; a stored network ends polling early.
        handler.postDelayed(runnable, 5000);

    }

    // Polls the attribution until a network is stored, at most 25 times
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The stored-network check is re-read on each run, so a network saved by the listener
            // also ends polling.
            if (mCountdown < 25 && TextUtils.isEmpty(DataCenter.getString(StatisticsHelper.KEY_ATTRIBUTION_ADJUST, ""))) {
                savaAdjustAttribution(Adjust.getAttribution(), System.currentTimeMillis() - getTime);
                handler.postDelayed(runnable,3000);
                mCountdown++;
            }
        }
    };

    /**
     * A null attribution is ignored. Each field is written only when it is non-empty and its key
     * is still empty, so the first value wins and later changes are not saved.
     */
    private void savaAdjustAttribution(AdjustAttribution adjustAttribution,long attrTime) {
        if (adjustAttribution == null) {
            return;
        }
        String adid = adjustAttribution.adid;
        String campaign = adjustAttribution.campaign;
        String network = adjustAttribution.network;
        Log.e("xxx adjust",network+"\n"+adid +"\n"+ campaign);
        if(!TextUtils.isEmpty(network) && TextUtils.isEmpty(DataCenter.getString(StatisticsHelper.KEY_ATTRIBUTION_ADJUST, ""))){
            // The network is stored before the event is built, so an exception while building the
            // JSON still leaves the key set and the event is not sent again.
            DataCenter.putString(StatisticsHelper.KEY_ATTRIBUTION_ADJUST,network);
            try {
                JSONObject jo = new JSONObject();
                jo.put("channel_attr",network);
                // attr_time is the delay in milliseconds, sent as a string; a missing adid is sent
                // as novalue.
                jo.put("attr_time",String.valueOf(attrTime));
                jo.put("adId",TextUtils.isEmpty(adid)?"novalue":adid);
                UnityNative.OnEventString("adjust_attr_end",jo.toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(adid) && TextUtils.isEmpty(DataCenter.getString(StatisticsHelper.KEY_ADID_ADJUST, ""))){
            DataCenter.putString(StatisticsHelper.KEY_ADID_ADJUST,adid);
        }
        if(!TextUtils.isEmpty(campaign) && TextUtils.isEmpty(DataCenter.getString(StatisticsHelper.KEY_CAMPAIGN_NAME_ADJUST, ""))){
            DataCenter.putString(StatisticsHelper.KEY_CAMPAIGN_NAME_ADJUST,campaign);
        }
    }

    /**
     * Reports one ad revenue to Adjust with source applovin_max_sdk, the amount in USD, and the
     * network, unit and placement as given.
     */
    public void onAdRevenuePaid(Double revenue,String adName,String adUnit,String adPlacement){

        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
        adjustAdRevenue.setRevenue(revenue, "USD");
        adjustAdRevenue.setAdRevenueNetwork(adName);
        adjustAdRevenue.setAdRevenueUnit(adUnit);
        adjustAdRevenue.setAdRevenuePlacement(adPlacement);
        Adjust.trackAdRevenue(adjustAdRevenue);

    }

    public void getGAID(Application application){
        // Skips the lookup entirely once a Google ad id has been stored.
        if (!TextUtils.isEmpty(DataCenter.getString(StatisticsHelper.KEY_GAID_ADJUST, ""))) {
            return;
        }

        // The Adjust lookup starts from a new thread rather than the caller's. Only a non-empty id
        // is stored, so an empty read leaves the key empty for the next call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Adjust.getGoogleAdId(application, new OnDeviceIdsRead() {
                    @Override
                    public void onGoogleAdIdRead(String s) {
                        if(!TextUtils.isEmpty(s)){
                            DataCenter.putString(StatisticsHelper.KEY_GAID_ADJUST,s);
                            Log.e("xxx gaid",s);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The JVM initialises this holder once, on the first getInstance call, with thread-safe class
     * initialisation.
     */
    private static class InstanceHolder {
        private static final AdjustAttrManager adjustAttrManager = new AdjustAttrManager();
    }

}
