/*
 * Loads and shows one rewarded ad through the Billow SDK and passes its lifecycle on to the game.
 * A single shared instance holds the ad object, the pending AdData and show listener, and the last
 * eCPM. loadAd attaches a fresh callback each time, and those callbacks read the current fields at
 * the moment they fire, so whatever showFullVideo or clearPlay stored last decides who is
 * notified. When a show is requested before the ad is ready, the inherited isPlay flag is set and
 * the next successful load shows it automatically. Loads, shows and failures also emit Unity
 * events that start with the getVideoType prefix.
 */
package com.valrera.android.sdk.mediation.max;

import android.app.Activity;

import com.billow.sdk.common.callback.AdError;
import com.billow.sdk.rewarded.BillowRewardedAd;
import com.billow.sdk.rewarded.BillowRewardedAdListener;
import com.valrera.android.sdk.TenjinReprotManager;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.BaseADManager;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.RequestHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

import org.json.JSONObject;

public class KwaiADRewardManager extends BaseADManager implements IAdVideoService {

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static KwaiADRewardManager adManager;
    private AdData mAdData;
    private XSAdSdk.OnAdShowListner mListner;
    private BillowRewardedAd mRewardAd;
    /**
     * Start time in milliseconds of the current load cycle, where 0 means no load is being timed.
     * Load calls and SDK callbacks both write it, hence volatile.
     */
    private volatile long loadStart = 0;
    /**
     * Per-impression value, which is the SDK's eCPM divided by 1000. It is 0 while no ad is
     * loaded, after a close and after any failure.
     */
    private double mEcpm = 0;

    public static KwaiADRewardManager getInstance() {
        if (adManager == null) {
            adManager = new KwaiADRewardManager();
        }
        return adManager;
    }

    /**
     * Creates the ad object on first use and drops any stale request. After that it reloads only
     * when the current ad is not ready. isPlay is cleared on every path, so a preload never
     * triggers an automatic show.
     */
    public void loadRewardAd() {
        if (mRewardAd == null) {
            mRewardAd = new BillowRewardedAd();
            mAdData = null;
            mListner = null;
            mEcpm = 0;
            loadAd();
        } else {
            if (!mRewardAd.isReady()) {
                mEcpm = 0;
                loadAd();
            }
        }
        isPlay = false;
    }

    /**
     * Keeps the earliest start time when loads overlap, so the reported duration covers the whole
     * wait. The method is synchronized so two starts cannot both see 0 and overwrite each other.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0)
            loadStart = System.currentTimeMillis();
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    private void loadAd() {
        onAdLoadStart();
        mRewardAd.loadAd(MaxAdID.getKwaiRewardAdId(), new BillowRewardedAdListener() {
            @Override
            public void onAdLoaded(double ecpm) {
                // For example, a reported eCPM of 2.5 becomes 0.0025.
                mEcpm = ecpm / 1000;
                // A show that was requested while no ad was ready is completed here, provided the
                // main activity is still alive. showFullVideo then finds the ad ready and clears
                // isPlay.
                if (isPlay && AdVideoHelper.mainActivity.get() != null) {
                    showFullVideo(AdVideoHelper.mainActivity.get(), mAdData, mListner);
                }
                try {
                    JSONObject loadFail = new JSONObject();
                    // With no recorded start, the event carries an empty JSON object. Otherwise a
                    // start 1500 ms ago gives ad_load_duration "1500".
                    if (loadStart != 0) {
                        loadFail.put("ad_load_duration", String.valueOf(System.currentTimeMillis() - loadStart));
                        loadFail.put("ad_load_cpm", String.valueOf(mEcpm));
                    }
                    UnityNative.OnEventString(getVideoType() + "_LOAD_OVER", loadFail.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reset so the next load starts a new timing.
                loadStart = 0;
            }

            @Override
            public void onAdCached() {
            }

            @Override
            public void onAdShown() {
                UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW_SUCESS");
                if (mListner != null) {
                    mListner.adShow(mAdData);
                }
                // The placement id and bid are written into the caller's AdData before startPlay,
                // so the listener can see which ad was shown and at what value.
                if (mListner != null) {
                    mAdData.setAdSourceId(MaxAdID.getKwaiRewardAdId());
                    mAdData.setBidding("" + mEcpm);
                    mListner.startPlay(mAdData);
                }
                // The helper, Tenjin and Adjust are told about revenue only when the load produced
                // a positive eCPM.
                if (mEcpm > 0) {
                    AdVideoHelper.getInstance().onVideoPlay(mEcpm);
                    TenjinReprotManager.getInstance().onAdDisplay(mEcpm, "KWAI", "REWARDED");
                    try {
                        RequestHelper.reportAdjust(String.valueOf(mEcpm), "Kwai", "rewarded_video");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                // Reloads straight away so the next show can be served, then grants the reward.
                // The request fields are cleared only after the reward call, which still needs
                // mAdData.
                mEcpm = 0;
                loadAd();
                if (mListner != null) {
                    mListner.reward(true, mAdData);
                }
                mAdData = null;
                mListner = null;
                isPlay = false;
            }

            @Override
            public void onAdRewarded() {
            }

            @Override
            public void onAdLoadTimeout() {
                // A pending show is abandoned and logged as a show failure, in addition to the
                // Unity timeout event and the listener's error call.
                mEcpm = 0;
                if (isPlay) {
                    isPlay = false;
                    logShowBeyoud("Timeout");
                }
                if (mListner != null) {
                    mListner.error("Timeout", mAdData);
                }
                try {
                    JSONObject loadFail = new JSONObject();
                    loadFail.put("ad_load_errorcode", "Timeout");
                    UnityNative.OnEventString(getVideoType() + "_LOAD_TIMEOUT", loadFail.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0;
            }

            @Override
            public void onAdError(AdError adError, String s) {
                int errorCode = adError.getErrorCode();
                mEcpm = 0;
                if (isPlay) {
                    isPlay = false;
                    // The error code is appended to the text, so for example code 5 gives
                    // "Timeout5".
                    logShowBeyoud("Timeout" + errorCode);
                }
                if (mListner != null) {
                    mListner.error(String.valueOf(errorCode), mAdData);
                }
                try {
                    JSONObject loadFail = new JSONObject();
                    loadFail.put("ad_load_errorcode", String.valueOf(errorCode));
                    UnityNative.OnEventString(getVideoType() + "_ERROR", loadFail.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                loadStart = 0;
            }
        });
    }

    /**
     * Stores the request first so the callbacks can reach it. If the ad is ready it is shown now.
     * Otherwise isPlay marks the request as pending and a load starts, and onAdLoaded finishes the
     * show.
     */
    public void showFullVideo(Activity mainActivity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        if (mRewardAd == null) {
            mRewardAd = new BillowRewardedAd();
        }
        mAdData = adData;
        mListner = listner;
        if (mRewardAd.isReady()) {
            isPlay = false;
            mRewardAd.showAd(mainActivity);
        } else {
            isPlay = true;
            mEcpm = 0;
            loadAd();
        }
    }

    @Override
    public void showVideo(Activity mainActivity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        showFullVideo(mainActivity, adData, listner);
    }

    @Override
    public void clearPlay() {
        // Drops the pending request, so later callbacks notify no one and no automatic show
        // follows a load.
        isPlay = false;
        mAdData = null;
        mListner = null;
    }

    @Override
    public void preLoad() {
        // Does nothing until loadRewardAd or showFullVideo has created the ad object. Once it
        // exists, this discards any pending request and loads again even if an ad is already
        // ready.
        if (mRewardAd != null) {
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
        return "Reward2";
    }

    /**
     * The ad object is destroyed and dropped, so the next load or show creates a new one. loadStart
     * is left as is.
     */
    public void onDestroy() {
        if (mRewardAd != null) {
            mRewardAd.destroy();
            mRewardAd = null;
        }
        isPlay = false;
        mAdData = null;
        mListner = null;
        mEcpm = 0;
    }
}
