package com.billow.sdk.interstitial;

import com.billow.sdk.common.StubAd;
import com.billow.sdk.common.callback.AdError;

/**
 * Stand-in for the Billow SDK's interstitial ad; loading and showing as StubAd describes. A shown
 * ad calls onAdShown then onAdClosed.
 */
public class BillowInterstitialAd extends StubAd<BillowInterstitialAdListener> {

    @Override
    protected void onLoaded(BillowInterstitialAdListener listener, double ecpm) {
        listener.onAdLoaded(ecpm);
    }

    @Override
    protected void onError(BillowInterstitialAdListener listener, AdError error, String message) {
        listener.onAdError(error, message);
    }

    @Override
    protected void onShown(BillowInterstitialAdListener listener) {
        listener.onAdShown();
        listener.onAdClosed();
    }
}
