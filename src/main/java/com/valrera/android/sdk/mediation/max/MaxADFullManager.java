/*
 * Loads and shows an AppLovin MAX interstitial and passes its lifecycle on to the game. A single
 * shared instance owns the MaxInterstitialAd. setListner replaces the ad's event and revenue
 * listeners with new ones that capture the given AdData and show listener, so the most recent call
 * decides who is notified. A show requested before the ad is ready displays a loading dialog, sets
 * the inherited isPlay flag and loads, and onAdLoaded then dismisses the dialog and shows the ad.
 * Revenue reporting runs from the revenue callback rather than the display callback.
 */
package com.valrera.android.sdk.mediation.max;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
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

public class MaxADFullManager extends BaseADManager implements IAdVideoService {
    private static MaxADFullManager adManager;
    private MaxInterstitialAd mInterstitialAd;
    /**
     * Start time in milliseconds of the current load cycle, or 0 when none is being timed. When
     * loads overlap, only the first start is kept.
     */
    private volatile long loadStart = 0;
    /**
     * Revenue of the loaded ad as MAX reports it, used without scaling. It is 0 while no ad is
     * loaded and after a close or a failed load.
     */
    private double mEcpm = 0;

    public static MaxADFullManager getInstance() {
        if (adManager == null) {
            adManager = new MaxADFullManager();
        }
        return adManager;
    }


    /**
     * On the first call this creates the ad for the full_video unit and attaches callbacks with no
     * show listener, so a preload only emits Unity events. Later calls reload only when no ad is
     * ready. isPlay is cleared on every path, so loading alone never triggers a show.
     */
    public void loadRewardAd(Activity activity, AdData adData) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new MaxInterstitialAd(MaxAdID.getAdID("full_video"), activity);
            setListner(adData, null);
            mEcpm = 0;
            mInterstitialAd.loadAd();
            onAdLoadStart();
        } else {
            if (!mInterstitialAd.isReady()) {
                mEcpm = 0;
                mInterstitialAd.loadAd();
                onAdLoadStart();
            }
        }
        isPlay = false;
    }

    private synchronized void onAdLoadStart() {
        if (loadStart == 0)
            loadStart = System.currentTimeMillis();
    }

    /**
     * Each call builds new callback objects over adData and listner and replaces the previous ones
     * on the ad, so earlier requests stop receiving events. Either argument may be null, because
     * adData is only used inside checks that listner is not null.
     */
    private void setListner(AdData adData, XSAdSdk.OnAdShowListner listner) {
        mInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                Log.e("xxx", "onFullAdLoaded");
                mEcpm = maxAd.getRevenue();
                // A pending show is completed here after the loading dialog is dismissed.
                // showFullVideo finds the ad ready, clears isPlay and reattaches the same
                // listener.
                if (isPlay) {
                    cancelDialog();
                    if (AdVideoHelper.mainActivity.get() != null) {
                        showFullVideo(AdVideoHelper.mainActivity.get(), adData, listner);
                    }
                }
                try {
                    JSONObject loadFail = new JSONObject();
                    // With no recorded start, the payload stays an empty JSON object. Otherwise a
                    // start 800 ms ago yields ad_load_duration "800".
                    if (loadStart != 0) {
                        loadFail.put("ad_load_duration", String.valueOf(System.currentTimeMillis() - loadStart));
                        loadFail.put("ad_load_cpm", String.valueOf(mEcpm));
                    }
                    UnityNative.OnEventString(getVideoType() + "_LOAD_OVER", loadFail.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                Log.e("xxx", "onAdDisplayed");
                if (listner != null) {
                    listner.adShow(adData);
                }
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                Log.e("xxx", "onAdHidden");
                mEcpm = 0;
                // Reloads for the next show before granting the reward. This listener stays
                // attached until setListner or clearPlay replaces it.
                mInterstitialAd.loadAd();
                onAdLoadStart();
                if (listner != null) {
                    listner.reward(true, adData);
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {

            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                Log.e("xxx", "onAdLoadFailed " + maxError.getCode());
                mEcpm = 0;
                // Only a pending show is abandoned and logged as a show failure, with the code
                // appended, so for example code 5 gives "Timeout5".
                if (isPlay) {
                    isPlay = false;
                    cancelDialog();
                    logShowBeyoud("Timeout" + maxError.getCode());
                }
                if (listner != null) {
                    listner.error(String.valueOf(maxError.getCode()), adData);
                }
                try {
                    JSONObject loadFail = new JSONObject();
                    loadFail.put("ad_load_errorcode", String.valueOf(maxError.getCode()));
                    UnityNative.OnEventString(getVideoType() + "_LOAD_FAIL", loadFail.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0;
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Log.e("xxx", " onAdDisplayFailed " + maxError.getCode());
                if (listner != null) {
                    listner.error(String.valueOf(maxError.getCode()), adData);
                }
                try {
                    JSONObject loadFail = new JSONObject();
                    loadFail.put("ad_show_error", String.valueOf(maxError.getCode()));
                    UnityNative.OnEventString(getVideoType() + "_LOAD_SHOW_FAIL", loadFail.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mInterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                double revenue = maxAd.getRevenue();
                if (listner != null) {
                    if (maxAd != null) {
                        adData.setAdSourceId(maxAd.getNetworkPlacement());
                        adData.setBidding("" + revenue);
                    }
                    listner.startPlay(adData);
                }
                if (revenue > 0) {
                    AdVideoHelper.getInstance().onVideoPlay(revenue);
                    TenjinReprotManager.getInstance().onAdDisplay(revenue, maxAd.getNetworkName(), maxAd.getFormat().getLabel());
                }
                AdjustAttrManager.getInstance().onAdRevenuePaid(maxAd.getRevenue(), maxAd.getNetworkName(), maxAd.getAdUnitId(), maxAd.getPlacement());
                StatisticsHelper.onFirebaseAdRevenueForMax(maxAd.getRevenue(), maxAd.getNetworkName(), maxAd.getAdUnitId(), maxAd.getFormat().getDisplayName());
            }
        });
    }

    /**
     * Creates the ad if needed. When it is ready, this attaches the caller's listener and shows.
     * Otherwise it shows a loading dialog, marks the request pending with isPlay, and attaches the
     * listener before loading so onAdLoaded can finish the show.
     */
    public void showFullVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new MaxInterstitialAd(MaxAdID.getAdID("full_video"), activity);
        }
        if (mInterstitialAd.isReady()) {
            isPlay = false;
            setListner(adData, listner);
            mInterstitialAd.showAd();
        } else {
            isPlay = true;
            showLoading(activity);
            setListner(adData, listner);
            mEcpm = 0;
            mInterstitialAd.loadAd();
            onAdLoadStart();
        }

    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        showFullVideo(activity, adData, listner);
    }

    @Override
    public void clearPlay() {
        // Replaces the callbacks with ones bound to nulls, so the previous caller is no longer
        // notified and any pending show is dropped. Unity events still fire.
        isPlay = false;
        setListner(null, null);
    }

    @Override
    public void preLoad() {
        // Acts only once the ad object exists. It then detaches any caller and reloads even if an
        // ad is already ready.
        if (mInterstitialAd != null) {
            clearPlay();
            mEcpm = 0;
            mInterstitialAd.loadAd();
            onAdLoadStart();
        }
    }

    @Override
    public double getEcpm() {
        return mEcpm;
    }

    @Override
    protected void logShowBeyoud(String error) {
        super.logShowBeyoud(error);
        try {
            JSONObject loadFail = new JSONObject();
            loadFail.put("ad_show_error", error);
            UnityNative.OnEventString(getVideoType() + "_LOAD_SHOW_FAIL", loadFail.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getVideoType() {
        return "Full1";
    }
}
