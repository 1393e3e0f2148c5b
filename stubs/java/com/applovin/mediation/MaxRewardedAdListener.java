package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxRewardedAdListener (11.x/12.x shape). The stand-in ad calls
 * onUserRewarded only; the two video callbacks are never called.
 */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
