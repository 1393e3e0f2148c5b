/*
 * Runs one Billow interstitial for the "Full2" slot. It shows the ad when it is ready, or sets
 * isPlay so the next finished load shows it on the main activity. The caller's data and listener
 * wait in fields between showFullVideo and the SDK callbacks, which report show, reward on close
 * or errors, and send events through UnityNative. The eCPM from a load is divided by 1000,
 * reported when the ad shows, and reset at each new load and on close, and closing the ad starts
 * the next load.
 */
package com.valrera.android.sdk.mediation.max;

import android.app.Activity;

import com.billow.sdk.common.callback.AdError;
import com.billow.sdk.interstitial.BillowInterstitialAd;
import com.billow.sdk.interstitial.BillowInterstitialAdListener;
import com.valrera.android.sdk.TenjinReprotManager;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.BaseADManager;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.RequestHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

import org.json.JSONObject;

public class KwaiADFullManager extends BaseADManager implements IAdVideoService {

    private BillowInterstitialAd mInterstitialAd;
    private AdData mAdData;
    private XSAdSdk.OnAdShowListner mListner;
    /**
     * Start time of the current load cycle, or 0 when none is running; onAdLoadStart keeps the
     * earliest, so repeated loads are timed from the first.
     */
    private volatile long loadStart = 0;


    private static KwaiADFullManager adManager;

    /**
     * Lazily creates the one instance on first call.
     */
    public static KwaiADFullManager getInstance() {
        if (adManager == null) {
            adManager = new KwaiADFullManager();
        }
        return adManager;
    }

    public KwaiADFullManager() {
    }


    private double mEcpm = 0;
    public void loadRewardAd() {
        // The first call creates the ad and clears caller state; later calls reload only when it
        // is not ready, so a loaded ad is kept.
        if (mInterstitialAd == null) {
            mInterstitialAd = new BillowInterstitialAd();
            mAdData = null;
            mListner = null;
            mEcpm = 0;
            loadAd();
        } else {
            if (!mInterstitialAd.isReady()) {
                mEcpm = 0;
                loadAd();
            }
        }
        // Cleared in every branch so a preload never turns into an automatic show.
        isPlay = false;
    }

    private synchronized void onAdLoadStart() {
        if (loadStart == 0)
            loadStart = System.currentTimeMillis();
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    private void loadAd() {
        onAdLoadStart();
        mInterstitialAd.loadAd(MaxAdID.getKwaiFullAdId(), new BillowInterstitialAdListener() {

            @Override
            public void onAdLoaded(double cpm) {
                // Scaled down by 1000, so a reported 2500 becomes 2.5.
                mEcpm = cpm / 1000;
                // A show asked for before the ad was ready is carried out now on the stored main
                // activity.
                if (isPlay && AdVideoHelper.mainActivity.get() != null) {
                    showFullVideo(AdVideoHelper.mainActivity.get(), mAdData, mListner);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Duration and eCPM are added only if a start time was recorded; otherwise the
                    // event carries an empty object.
                    if (loadStart != 0) {
                        jsonObject.put("ad_load_duration", String.valueOf(System.currentTimeMillis() - loadStart));
                        jsonObject.put("ad_load_cpm", String.valueOf(mEcpm));
                    }
                    UnityNative.OnEventString(getVideoType() + "_LOAD_OVER", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reset so the next load records a fresh start time.
                loadStart = 0;
            }

            @Override
            public void onAdError(AdError adError, String str) {
                int errorCode = adError.getErrorCode();
                mEcpm = 0;
                // A waiting show that now cannot happen is reported as a show failure carrying the
                // error code.
                if (isPlay) {
                    isPlay = false;
                    logShowBeyoud("Timeout" + errorCode);
                }

                if (mListner != null) {
                    mListner.error(String.valueOf(errorCode), mAdData);
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_load_errorcode", String.valueOf(errorCode));
                    UnityNative.OnEventString(getVideoType() + "_ERROR", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0;
            }

            @Override
            public void onAdLoadTimeout() {
                mEcpm = 0;
                if (isPlay) {
                    isPlay = false;
                    logShowBeyoud("Timeout");
                }

                if (mListner != null) {
                    mListner.error("Timeout", mAdData);
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_load_errorcode", "Timeout");
                    UnityNative.OnEventString(getVideoType() + "_LOAD_TIMEOUT", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0;
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdShown() {
                UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW_SUCESS");
                if (mListner != null) {
                    mListner.adShow(mAdData);
                }
                if (mListner != null) {
                    mAdData.setAdSourceId(MaxAdID.getKwaiFullAdId());
                    mAdData.setBidding("" + mEcpm);
                    mListner.startPlay(mAdData);
                }

                // Shows with no eCPM are left out of the helper statistics and revenue reports.
                if (mEcpm > 0) {
                    AdVideoHelper.getInstance().onVideoPlay(mEcpm);
                    TenjinReprotManager.getInstance().onAdDisplay(mEcpm, "KWAI", "INTER");
                    try {
                        RequestHelper.reportAdjust(String.valueOf(mEcpm), "Kwai", "interstitial_video");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdClosed() {
                // 重置为0
                mEcpm = 0;
                // The next ad starts loading before the caller is told; reward(true) is sent on
                // every close, and the eCPM stays 0 until the new load reports.
                loadAd();
                if (mListner != null) {
                    mListner.reward(true, mAdData);
                }
                // Cleared so callbacks from the next ad do not reach this caller.
                mAdData = null;
                mListner = null;
                isPlay = false;
            }
        });
    }


    public void showFullVideo(Activity activity, final AdData adData, final XSAdSdk.OnAdShowListner listner) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new BillowInterstitialAd();
        }
        mAdData = adData;
        mListner = listner;

        // A ready ad is shown at once; otherwise isPlay is set and onAdLoaded shows it after the
        // load.
        if (mInterstitialAd.isReady()) {
            isPlay = false;
            mInterstitialAd.showAd(activity);
        } else {
            isPlay = true;
            mEcpm = 0;
            loadAd();
        }

    }


    @Override
    public void showVideo(Activity activity, final AdData adData, final XSAdSdk.OnAdShowListner listner) {
        showFullVideo(activity, adData, listner);
    }

    @Override
    public void clearPlay() {
        isPlay = false;
        mAdData = null;
        mListner = null;
    }

    /**
     * Does nothing until an ad exists; otherwise it drops any waiting show and loads again even if
     * an ad is ready.
     */
    @Override
    public void preLoad() {
        if (mInterstitialAd != null) {
            clearPlay();
            mEcpm = 0;
            loadAd();
        }
    }

    @Override
    public double getEcpm() {
        return mEcpm;
    }

    @Override
    public String getVideoType() {
        return "Full2";
    }

    /**
     * Adds a "_LOAD_SHOW_FAIL" event carrying the error text to the base no-op.
     */
    @Override
    protected void logShowBeyoud(String error) {
        super.logShowBeyoud(error);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_show_error", error);
            UnityNative.OnEventString(getVideoType() + "_LOAD_SHOW_FAIL", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Releases the SDK ad and drops it, pending caller state and the eCPM; the next load or show
     * creates a new ad.
     */
    public void onDestroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        isPlay = false;
        mAdData = null;
        mListner = null;
        mEcpm = 0;
    }

}
