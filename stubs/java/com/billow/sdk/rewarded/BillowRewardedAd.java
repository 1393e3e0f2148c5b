package com.billow.sdk.rewarded;

import com.billow.sdk.common.StubAd;
import com.billow.sdk.common.callback.AdError;

/**
 * Stand-in for the Billow SDK's rewarded ad; loading and showing as StubAd describes. A shown ad
 * calls onAdShown, onAdRewarded and onAdClosed, in that order.
 */
public class BillowRewardedAd extends StubAd<BillowRewardedAdListener> {

    @Override
    protected void onLoaded(BillowRewardedAdListener listener, double ecpm) {
        listener.onAdLoaded(ecpm);
    }

    @Override
    protected void onError(BillowRewardedAdListener listener, AdError error, String message) {
        listener.onAdError(error, message);
    }

    @Override
    protected void onShown(BillowRewardedAdListener listener) {
        listener.onAdShown();
        listener.onAdRewarded();
        listener.onAdClosed();
    }
}
