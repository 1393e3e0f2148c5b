package com.billow.sdk.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.billow.sdk.common.callback.AdError;

import java.math.BigDecimal;

/**
 * Stand-in for the Billow SDK's rewarded ad. Callbacks run on the main looper and go to the
 * listener given to the latest loadAd.
 *
 * A load is answered as the system property "stub.ad.<placementId>" says, read when loadAd is
 * called: absent: onAdLoaded(10.0), that is a price of 0.01 per impression; a number such as
 * "0.05": onAdLoaded(price * 1000); "fail:<code>": onAdError with an AdError of that code.
 */
public class BillowRewardedAd {
    /** Error code the stand-in uses for showing an ad that is not loaded. */
    public static final int ERROR_NOT_READY = -1;

    private BillowRewardedAdListener listener;
    private boolean ready;

    public boolean isReady() {
        return ready;
    }

    public void loadAd(String placementId, BillowRewardedAdListener listener) {
        this.listener = listener;
        String setting = System.getProperty("stub.ad." + placementId);
        final boolean fail = setting != null && setting.startsWith("fail:");
        final int errorCode = fail ? Integer.parseInt(setting.substring(5).trim()) : 0;
        // The price is moved to per-thousand in decimal, so "0.07" gives exactly 70.0.
        final double ecpm = fail ? 0
                : (setting == null ? 10.0
                        : new BigDecimal(setting.trim()).movePointRight(3).doubleValue());
        post(new Runnable() {
            @Override
            public void run() {
                // After destroy() the listener is gone and the answer is dropped.
                BillowRewardedAdListener l = BillowRewardedAd.this.listener;
                if (l == null) {
                    return;
                }
                ready = !fail;
                if (fail) {
                    l.onAdError(new AdError(errorCode), "load failed");
                } else {
                    l.onAdLoaded(ecpm);
                }
            }
        });
    }

    /**
     * Calls onAdShown, onAdRewarded and onAdClosed, in that order. The ad stops being ready at
     * once.
     */
    public void showAd(Activity activity) {
        final boolean wasReady = ready;
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                BillowRewardedAdListener l = listener;
                if (l == null) {
                    return;
                }
                if (!wasReady) {
                    l.onAdError(new AdError(ERROR_NOT_READY), "ad not ready");
                    return;
                }
                l.onAdShown();
                l.onAdRewarded();
                l.onAdClosed();
            }
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
