package com.billow.sdk.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.billow.sdk.common.callback.AdError;

import java.math.BigDecimal;

/**
 * Part of the Billow SDK stand-in (not a Billow class): the load and show logic its interstitial
 * and rewarded ads share. Callbacks run on the main looper and go to the listener given to the
 * latest loadAd.
 *
 * A load is answered as the system property "stub.ad.<placementId>" says, read when loadAd is
 * called: absent: onAdLoaded(10.0), that is a price of 0.01 per impression; a number such as
 * "0.05": onAdLoaded(price * 1000); "fail:<code>": onAdError with an AdError of that code.
 * Showing an ad that is not loaded gives onAdError with code -1.
 */
public abstract class StubAd<L> {
    private static final int ERROR_NOT_READY = -1;

    private L listener;
    private boolean ready;

    protected abstract void onLoaded(L listener, double ecpm);

    protected abstract void onError(L listener, AdError error, String message);

    /** Calls the listener's callbacks of a shown ad, in order. */
    protected abstract void onShown(L listener);

    public boolean isReady() {
        return ready;
    }

    public void loadAd(String placementId, L listener) {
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
                L l = StubAd.this.listener;
                if (l == null) {
                    return;
                }
                ready = !fail;
                if (fail) {
                    onError(l, new AdError(errorCode), "load failed");
                } else {
                    onLoaded(l, ecpm);
                }
            }
        });
    }

    /**
     * The ad stops being ready at once.
     */
    public void showAd(Activity activity) {
        final boolean wasReady = ready;
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                L l = listener;
                if (l == null) {
                    return;
                }
                if (!wasReady) {
                    onError(l, new AdError(ERROR_NOT_READY), "ad not ready");
                    return;
                }
                onShown(l);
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
