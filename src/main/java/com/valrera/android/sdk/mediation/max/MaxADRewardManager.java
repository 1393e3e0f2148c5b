/*
 * Wraps one AppLovin MAX rewarded ad unit behind a lazily created shared instance. Loads start
 * from loadRewardAd, preLoad, showRewardedVideo and onAdHidden. A show request either plays a
 * ready ad or shows a loading indicator and sets isPlay, so that onAdLoaded plays the ad once it
 * arrives. setListner re-registers both the ad listener and the revenue listener, and the most
 * recent caller's AdData and show listener receive every later callback. Load timing is held in
 * loadStart, and load, failure, display-failure and revenue results are reported to UnityNative
 * events and to the attribution and analytics managers.
 */
package com.valrera.android.sdk.mediation.max;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.valrera.android.sdk.AdjustAttrManager;
import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.sdk.TenjinReprotManager;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.BaseADManager;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

import org.json.JSONObject;

public class MaxADRewardManager extends BaseADManager implements IAdVideoService{
    /**
     * Shared instance created on the first getInstance call and returned by every later call.
     */
    private static MaxADRewardManager adManager;

    public static MaxADRewardManager getInstance() {
        if (adManager == null) {
            adManager = new MaxADRewardManager();
        }
        return adManager;
    }

    /**
     * Revenue of the most recently loaded ad; it is reset to 0 when a load starts or fails, so
     * getEcpm reports 0 while no loaded ad is known.
     */
    private double mEcpm = 0;
    //激励广告
    private MaxRewardedAd maxRewardedAd;

    /**
     * Time of the earliest load request since the last load result, or 0 when no load is being
     * timed.
     */
    private volatile long loadStart = 0;

    private MaxRewardedAd getRewardedAd(Activity activity, String id) {
        return MaxRewardedAd.getInstance(id, activity);
    }

    /**
     * The first call creates the ad, binds listeners with no show listener and starts a load;
     * later calls load only when no ad is ready. Both paths clear isPlay, which cancels any
     * pending auto-show.
     */
    public void loadRewardAd(Activity activity, AdData adData) {
        if (maxRewardedAd == null) {
            maxRewardedAd = getRewardedAd(activity, MaxAdID.getRewardAdId());
            // With a null show listener, load callbacks only log and send events until a show call
            // rebinds the listeners.
            setListner(adData, null);
            loadRewardAd();
            onAdLoadStart();
        } else if (!maxRewardedAd.isReady()) {
            loadRewardAd();
            onAdLoadStart();
        }
        isPlay = false;
    }


    /**
     * mEcpm is zeroed before loading so that a stale revenue is not reported while the new load is
     * in flight.
     */
    private void loadRewardAd() {
        mEcpm = 0;
        maxRewardedAd.loadAd();
    }

    /**
     * Only the first start is recorded, so repeated loads before a result don't restart the timer.
     * For example, loads at t=1000 and t=1500 followed by a result at t=3000 give an
     * ad_load_duration of 2000.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
    }

    /**
     * Each call replaces both listeners, and their closures capture adData and onAdShowListner, so
     * passing nulls detaches the caller.
     */
    private void setListner(AdData adData, XSAdSdk.OnAdShowListner onAdShowListner) {
        maxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {
                Log.e("xxx", "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {
                Log.e("xxx", "onRewardedVideoCompleted");
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                Log.e("xxx", "onUserRewarded");
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                Log.e("xxx", "onAdRewardLoaded");
                mEcpm = maxAd.getRevenue();
                // isPlay means a show was requested while no ad was ready, so the dialog is
                // dismissed and showRewardedVideo runs again. It now finds the ad ready, clears
                // isPlay and plays the ad.
                if (isPlay) {
                    cancelDialog();
                    if (AdVideoHelper.mainActivity.get() != null) {
                        showRewardedVideo(AdVideoHelper.mainActivity.get(), adData, onAdShowListner);
                    }
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    // Without a recorded start, the LOAD_OVER event is sent with an empty JSON
                    // object.
                    if (loadStart != 0) {
                        jsonObject.put("ad_load_duration", String.valueOf(System.currentTimeMillis() - loadStart));
                        jsonObject.put("ad_load_cpm", String.valueOf(mEcpm));
                    }
                    UnityNative.OnEventString(getVideoType() + "_LOAD_OVER", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The timer is reset so that the next load measures its own duration.
                loadStart = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                Log.e("xxx", "onAdDisplayed");
                if(onAdShowListner!=null) {
                    onAdShowListner.adShow(adData);
                }
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                Log.e("xxx", "onAdHidden");
                // A new load starts as soon as the ad closes so the next show can find one ready.
                // The reward is reported here with true, while onUserRewarded only logs.
                loadRewardAd();
                onAdLoadStart();
                if(onAdShowListner!=null) {
                    onAdShowListner.reward(true, adData);
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {

            }
            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                Log.e("xxx", "onAdLoadFailed " + maxError.getCode());
                mEcpm = 0;
                // A pending show is abandoned: the flag is cleared, the dialog is dismissed and a
                // show failure such as "Timeout204" is logged, which also sends a LOAD_SHOW_FAIL
                // event.
                if (isPlay) {
                    isPlay = false;
                    cancelDialog();
                    logShowBeyoud("Timeout" + maxError.getCode());
                }
                // The error reaches a bound listener even when no show was pending.
                if(onAdShowListner!=null) {
                    onAdShowListner.error(String.valueOf(maxError.getCode()), adData);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_load_errorcode", String.valueOf(maxError.getCode()));
                    UnityNative.OnEventString(getVideoType() + "_LOAD_FAIL", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0;
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Log.e("xxx", "onAdDisplayFailed " + maxError.getCode());
                if(onAdShowListner!=null) {
                    onAdShowListner.error(String.valueOf(maxError.getCode()), adData);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_show_error", String.valueOf(maxError.getCode()));
                    UnityNative.OnEventString(getVideoType() + "_LOAD_SHOW_FAIL", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        maxRewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                double revenue = maxAd.getRevenue();
                // Before startPlay, the AdData gets the network placement as its source id and the
                // revenue as a bidding string.
                if(onAdShowListner!=null) {
                    if(maxAd!=null) {
                        adData.setAdSourceId(maxAd.getNetworkPlacement());
                        adData.setBidding("" + revenue);
                    }
                    onAdShowListner.startPlay(adData);
                }
                // Only a positive revenue goes to AdVideoHelper and Tenjin, while Adjust and
                // Firebase receive every revenue value, zero included.
                if(revenue > 0) {
                    AdVideoHelper.getInstance().onVideoPlay(revenue);
                    TenjinReprotManager.getInstance().onAdDisplay(revenue, maxAd.getNetworkName(), maxAd.getFormat().getLabel());
                }
                AdjustAttrManager.getInstance().onAdRevenuePaid(maxAd.getRevenue(), maxAd.getNetworkName(), maxAd.getAdUnitId(), maxAd.getPlacement());
                StatisticsHelper.onFirebaseAdRevenueForMax(maxAd.getRevenue(), maxAd.getNetworkName(), maxAd.getAdUnitId(), maxAd.getFormat().getDisplayName());

            }
        });
    }


    /**
     * A ready ad is shown at once; otherwise a loading indicator appears, isPlay is set and a load
     * starts, so onAdLoaded completes the show or onAdLoadFailed abandons it.
     */
    public void showRewardedVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        if (maxRewardedAd == null) {
            maxRewardedAd = getRewardedAd(activity, MaxAdID.getRewardAdId());
        }
        if (maxRewardedAd.isReady()) {
            isPlay = false;
            setListner(adData, listner);
            maxRewardedAd.showAd();
        } else {
            isPlay = true;
            showLoading(activity);
            setListner(adData, listner);
            loadRewardAd();
            onAdLoadStart();
        }
    }


    /**
     * The IAdVideoService entry point delegates to showRewardedVideo.
     */
    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
       showRewardedVideo(activity, adData, listner);
    }

    /**
     * Cancels a pending auto-show and rebinds the listeners with null AdData and listener, so
     * later callbacks reach no caller.
     */
    @Override
    public void clearPlay() {
        isPlay = false;
        setListner(null, null);
    }

    /**
     * This does nothing until the ad exists. When it does, it detaches callers and starts a load
     * even if an ad is already ready.
     */
    @Override
    public void preLoad() {
        if(maxRewardedAd!=null) {
            clearPlay();
            loadRewardAd();
            onAdLoadStart();
        }
    }

    @Override
    public double getEcpm() {
        return mEcpm;
    }

    /**
     * Adds a LOAD_SHOW_FAIL Unity event, the same event that onAdDisplayFailed sends, to the base
     * logging.
     */
    @Override
    protected void logShowBeyoud(String s) {
        super.logShowBeyoud(s);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_show_error", s);
            UnityNative.OnEventString(getVideoType() + "_LOAD_SHOW_FAIL", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used as the event-name prefix, for example "Reward1_LOAD_OVER".
     */
    @Override
    public String getVideoType() {
        return "Reward1";
    }
}
