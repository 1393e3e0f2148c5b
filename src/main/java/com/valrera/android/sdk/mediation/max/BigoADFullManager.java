/*
 * Keeps at most one Bigo interstitial ad loaded, shows it for a caller and reports each stage as
 * an event to Unity and to revenue trackers. loadRewardAd and showFullVideo start a load through
 * loadAd. The loader callbacks store the ad, derive its eCPM from the bid and show it at once when
 * a show is waiting (isPlay). The ad's interaction callbacks pass impressions, errors and closes
 * to the caller's listener, then release the ad and start the next load. The fields shared by all
 * of these hold the ad, the waiting caller's AdData and listener, the eCPM and a loadFinish flag
 * that keeps a second load from starting while one is in flight.
 */
package com.valrera.android.sdk.mediation.max;

import android.app.Activity;
import android.util.Log;

import com.valrera.android.sdk.TenjinReprotManager;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.BaseADManager;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.RequestHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

import org.json.JSONObject;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.InterstitialAdLoader;
import sg.bigo.ads.api.InterstitialAdRequest;

public class BigoADFullManager extends BaseADManager implements IAdVideoService {
    /**
     * The held ad, or null when there is none; it is replaced in onAdLoaded and destroyed after a
     * close, a show error, expiry or onDestroy.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * AdData of the show in progress or waiting; set by showFullVideo and cleared on close,
     * clearPlay, onDestroy, or when loadRewardAd finds no ad.
     */
    private AdData mAdData;
    private static BigoADFullManager adManager;
    /**
     * Start time in milliseconds of the load being timed, or 0 when none is; with 0 the LOAD_OVER
     * event carries no duration or cpm.
     */
    private volatile long loadStart = 0;
    private XSAdSdk.OnAdShowListner mListner;
    /**
     * eCPM of the held ad, 0 when there is none; only a value above 0 is reported to the revenue
     * trackers.
     */
    private double mEcpm = 0;
    /**
     * True when no load is in flight; loadAd sets it false just before requesting, and each loader
     * callback sets it true again.
     */
    private boolean loadFinish = true;

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static BigoADFullManager getInstance() {
        if (adManager == null) {
            adManager = new BigoADFullManager();
        }
        return adManager;
    }

    @Override
    public void preLoad() {
    }

    /**
     * Gets an ad loading without showing it. With no ad held, any waiting caller is dropped first.
     * An expired ad is destroyed and reloaded, and a valid ad is kept. isPlay is cleared in every
     * branch, so the load started here is not shown when it arrives unless showFullVideo asks for
     * it later.
     */
    public void loadRewardAd() {
        if (mInterstitialAd == null) {
            mAdData = null;
            mListner = null;
            mEcpm = 0;
            loadAd();
        } else {
            if (mInterstitialAd.isExpired()) {
                mInterstitialAd.destroy();
                mInterstitialAd = null;
                mEcpm = 0;
                loadAd();
            }
        }
        isPlay = false;

    }

    private synchronized void onAdLoadStart() {
        loadStart = System.currentTimeMillis();
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }


    private void loadAd() {
        // A request already in flight is not repeated; its callbacks serve whichever caller is
        // waiting when they fire.
        if (!loadFinish) {
            return;
        }
        onAdLoadStart();

        InterstitialAdRequest interstitialAdRequest = new InterstitialAdRequest.Builder()
                .withSlotId(MaxAdID.getBigoFullPlacementid())
                .build();

        InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader.Builder()
                .withAdLoadListener(new AdLoadListener<InterstitialAd>() {
                    @Override
                    public void onError(AdError adError) {
                        Log.e("xxx", "bigo full load error" + adError.getCode() + "\n" + adError.getMessage());
                        // Clearing the flag here lets the next loadAd call send a request.
                        loadFinish = true;
                        int errCode = adError.getCode();
                        mEcpm = 0;

                        // A show was waiting on this load, so it is reported as failed with
                        // "Timeout" plus the code, e.g. code 3 gives "Timeout3".
                        if (isPlay) {
                            isPlay = false;
                            logShowBeyoud("Timeout" + errCode);
                        }

                        if (mListner != null) {
                            mListner.error(String.valueOf(errCode), mAdData);
                        }

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ad_load_errorcode", String.valueOf(errCode));
                            UnityNative.OnEventString(getVideoType() + "_ERROR", jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The failed load is no longer timed.
                        loadStart = 0;

                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        loadFinish = true;
                        mInterstitialAd = interstitialAd;
                        // These callbacks read the shared fields when they fire, so they act for
                        // whichever caller showFullVideo last stored.
                        mInterstitialAd.setAdInteractionListener(new AdInteractionListener() {
                            @Override
                            public void onAdError(AdError adError) {
                                int errCode = adError.getCode();
                                // The ad that failed to show is released and the next load starts.
                                mEcpm = 0;
                                if (mInterstitialAd != null) {
                                    mInterstitialAd.destroy();
                                    mInterstitialAd = null;
                                }
                                loadAd();

                                if (isPlay) {
                                    isPlay = false;
                                    logShowBeyoud("Timeout" + errCode);
                                }

                                if (mListner != null) {
                                    mListner.error(String.valueOf(errCode), mAdData);
                                }

                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("ad_load_errorcode", String.valueOf(errCode));
                                    UnityNative.OnEventString(getVideoType() + "_ERROR", jsonObject.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdImpression() {
                                UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW_SUCESS");
                                if (mListner != null) {
                                    mListner.adShow(mAdData);
                                }
                                if (mListner != null) {
                                    // The placement id and the eCPM as text, e.g. "0.0025", are
                                    // written into the caller's AdData before startPlay.
                                    mAdData.setAdSourceId(MaxAdID.getBigoFullPlacementid());
                                    mAdData.setBidding(mEcpm + "");
                                    mListner.startPlay(mAdData);
                                }
                                // Revenue is reported only when the load carried a bid price.
                                if (mEcpm > 0) {
                                    AdVideoHelper.getInstance().onVideoPlay(mEcpm);
                                    TenjinReprotManager.getInstance().onAdDisplay(mEcpm, "Bigo", "INTER");
                                    try {
                                        RequestHelper.reportAdjust(String.valueOf(mEcpm), "Bigo", "interstitial_video");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdClosed() {
                                // The shown ad is used up: it is released and the next load starts
                                // before the listener is told of the close. mAdData and mListner
                                // stay set until after the reward callback.
                                mEcpm = 0;
                                if (mInterstitialAd != null) {
                                    mInterstitialAd.destroy();
                                    mInterstitialAd = null;
                                }
                                loadAd();

                                if (mListner != null) {
                                    mListner.reward(true, mAdData);
                                }
                                mAdData = null;
                                mListner = null;
                                isPlay = false;
                            }

                            @Override
                            public void onAdClicked() {
                            }
                        });

                        // The bid price is divided by 1000, e.g. a price of 2.5 gives an eCPM of
                        // 0.0025; with no bid the value is 0 and the impression reports no
                        // revenue.
                        mEcpm = interstitialAd.getBid() != null ? interstitialAd.getBid().getPrice() / 1000.0 : 0;
                        Log.e("xxx", "bigo full load success" + mEcpm);
                        // A caller waiting in showFullVideo has the ad shown now, on the Activity
                        // held by AdVideoHelper; with no Activity there, the ad is kept and isPlay
                        // stays set.
                        if (isPlay && AdVideoHelper.mainActivity.get() != null) {
                            showFullVideo(AdVideoHelper.mainActivity.get(), mAdData, mListner);
                        }

                        try {
                            JSONObject jsonObject = new JSONObject();

                            // For example, a load started at 1000 ms and finished at 3500 ms
                            // reports a duration of "2500".
                            if (loadStart != 0) {
                                jsonObject.put("ad_load_duration", String.valueOf((System.currentTimeMillis() - loadStart)));
                                jsonObject.put("ad_load_cpm", String.valueOf(mEcpm));
                            }
                            UnityNative.OnEventString(getVideoType() + "_LOAD_OVER", jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadStart = 0;
                    }
                }).build();
        Log.e("xxx", "bigo full loading");
        loadFinish = false;
        interstitialAdLoader.loadAd(interstitialAdRequest);

    }

    /**
     * Stores the caller, then shows the held ad if it has not expired. Otherwise it destroys any
     * expired ad, marks a show as waiting and calls loadAd, so that onAdLoaded shows the ad or
     * onError reports the failure. The activity argument is not read; a show after a load uses
     * AdVideoHelper's main Activity.
     */
    public void showFullVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner onAdShowListener) {
        this.mAdData = adData;
        this.mListner = onAdShowListener;
        if (mInterstitialAd != null && !mInterstitialAd.isExpired()) {
            isPlay = false;
            mInterstitialAd.show();
        } else {
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
                mInterstitialAd = null;
            }
            isPlay = true;
            mEcpm = 0;
            loadAd();
        }

    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner onAdShowListener) {
        showFullVideo(activity, adData, onAdShowListener);
    }

    @Override
    public void clearPlay() {
        isPlay = false;
        mAdData = null;
        mListner = null;
    }

    @Override
    public double getEcpm() {
        return mEcpm;
    }


    @Override
    protected void logShowBeyoud(String str) {
        super.logShowBeyoud(str);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_show_error", str);
            UnityNative.OnEventString(getVideoType() + "_LOAD_SHOW_FAIL", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the ad and forgets the caller; loadFinish is left as it is, so a load in flight
     * still reaches onAdLoaded and its ad becomes the held ad.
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

    @Override
    public String getVideoType() {
        return "Full3";
    }
}
