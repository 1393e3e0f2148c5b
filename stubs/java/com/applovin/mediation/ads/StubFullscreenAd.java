package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * Stand-in helper, not an AppLovin class: the load and show behaviour shared by the MaxRewardedAd
 * and MaxInterstitialAd stand-ins. All callbacks run on the main looper and go to the listeners
 * set at the time they run.
 *
 * A load is answered as the system property "stub.ad.<adUnitId>" says, read when loadAd is called:
 * absent: fills with revenue 0.01 USD; a number such as "0.05": fills with that revenue;
 * "fail:<code>": onAdLoadFailed with a MaxError of that code.
 */
abstract class StubFullscreenAd {
    /** MAX's error code for showing a full-screen ad that is not loaded. */
    static final int FULLSCREEN_AD_NOT_READY = -24;

    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    /** The filled ad; null when no ad is ready. */
    private MaxAd loadedAd;

    StubFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void loadAd() {
        String setting = System.getProperty("stub.ad." + adUnitId);
        final boolean fail = setting != null && setting.startsWith("fail:");
        final int errorCode = fail ? Integer.parseInt(setting.substring(5).trim()) : 0;
        final double revenue = fail ? 0
                : (setting == null ? 0.01 : Double.parseDouble(setting.trim()));
        post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    loadedAd = null;
                    if (listener != null) {
                        listener.onAdLoadFailed(adUnitId, new MaxError(errorCode));
                    }
                    return;
                }
                loadedAd = new MaxAd(adUnitId, format, revenue, "AppLovin", adUnitId, null);
                if (listener != null) {
                    listener.onAdLoaded(loadedAd);
                }
            }
        });
    }

    /**
     * Calls onAdDisplayed, onAdRevenuePaid, onUserRewarded (rewarded listeners only) and
     * onAdHidden, in that order. The ad stops being ready at once.
     */
    public void showAd() {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        post(new Runnable() {
            @Override
            public void run() {
                MaxAdListener l = listener;
                if (ad == null) {
                    if (l != null) {
                        l.onAdDisplayFailed(new MaxAd(adUnitId, format, 0, null, null, null),
                                new MaxError(FULLSCREEN_AD_NOT_READY));
                    }
                    return;
                }
                if (l != null) {
                    l.onAdDisplayed(ad);
                }
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                if (l instanceof MaxRewardedAdListener) {
                    ((MaxRewardedAdListener) l).onUserRewarded(ad, new MaxReward());
                }
                if (l != null) {
                    l.onAdHidden(ad);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
