package com.billow.sdk.interstitial;

import com.billow.sdk.common.callback.AdError;

/**
 * Stand-in for the Billow SDK's interstitial listener. onAdLoaded receives the eCPM per thousand
 * impressions. The stand-in ad never calls onAdLoadTimeout or onAdClicked.
 */
public interface BillowInterstitialAdListener {
    void onAdLoaded(double ecpm);

    void onAdError(AdError error, String message);

    void onAdLoadTimeout();

    void onAdClicked();

    void onAdShown();

    void onAdClosed();
}
