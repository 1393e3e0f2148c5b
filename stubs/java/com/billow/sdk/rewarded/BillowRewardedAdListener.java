package com.billow.sdk.rewarded;

import com.billow.sdk.common.callback.AdError;

/**
 * Stand-in for the Billow SDK's rewarded listener. onAdLoaded receives the eCPM per thousand
 * impressions. The stand-in ad never calls onAdCached, onAdClicked or onAdLoadTimeout.
 */
public interface BillowRewardedAdListener {
    void onAdLoaded(double ecpm);

    void onAdCached();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdRewarded();

    void onAdLoadTimeout();

    void onAdError(AdError error, String message);
}
