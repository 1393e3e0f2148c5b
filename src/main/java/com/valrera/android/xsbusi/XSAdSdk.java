package com.valrera.android.xsbusi;

import android.app.Activity;
import android.os.SystemClock;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.utils.UnityNative;

import org.json.JSONObject;

/**
 * Shows ads for the business layer: picks the slot by the AdData's type, shows it on the game's
 * activity and turns the slot's callbacks into the caller's VideoRewardCallback.
 */
public class XSAdSdk {
    /**
     * A show asked within this time after the last ad was shown gets onAdCD, unless its AdData
     * ignores the cool-down.
     */
    private static final long AD_CD = 5 * 1000;
    private static volatile long lastShowTime = 0;

    public static void showAd(AdData adData, VideoRewardCallback callback) {
        if (!adData.isCdIgnor() && lastShowTime != 0 && SystemClock.elapsedRealtime() - lastShowTime < AD_CD) {
            callback.onAdCD();
            return;
        }
        show(getSlot(adData.getType()), adData, callback);
    }

    public static void showInterVideo(String tag, VideoRewardCallback callback) {
        AdData adData = new AdData();
        adData.setId(tag);
        adData.setSource(tag);
        adData.setType(AdVideoHelper.INTERSTITIAL);
        show(MediationManger.getFullInstance(), adData, callback);
    }

    private static IAdVideoService getSlot(String type) {
        if (AdVideoHelper.REWARD_VIDEO.equals(type)) {
            return MediationManger.getReward1Instance();
        } else if (AdVideoHelper.REWARD_VIDEO2.equals(type)) {
            return MediationManger.getReward2Instance();
        } else if (AdVideoHelper.FULL_VIDEO.equals(type)) {
            return MediationManger.getFullInstance();
        } else if (AdVideoHelper.FULL_VIDEO2.equals(type)) {
            return MediationManger.getFull2Instance();
        }
        return null;
    }

    /**
     * An unknown type, or no game activity to show on, ends in onAdError.
     */
    private static void show(IAdVideoService slot, AdData adData, final VideoRewardCallback callback) {
        Activity activity = AdVideoHelper.mainActivity != null ? AdVideoHelper.mainActivity.get() : null;
        if (slot == null || activity == null) {
            if (callback != null) {
                callback.onAdError();
            }
            return;
        }
        slot.showVideo(activity, adData, new OnAdShowListner() {
            // The slot keeps its listener after the show, so only the first outcome is passed on.
            private boolean over = false;

            @Override
            public void adShow(AdData data) {
                lastShowTime = SystemClock.elapsedRealtime();
                if (callback != null) {
                    callback.onAdPlay();
                }
            }

            @Override
            public void startPlay(AdData data) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("ad_type", data.getType());
                    json.put("ad_source_id", data.getAdSourceId());
                    json.put("ad_bidding", data.getBidding());
                    UnityNative.OnEventString("ad_start_play", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void reward(boolean rewarded, AdData data) {
                if (!over && rewarded) {
                    over = true;
                    if (callback != null) {
                        callback.onAdOver();
                    }
                }
            }

            @Override
            public void error(String code, AdData data) {
                if (!over) {
                    over = true;
                    if (callback != null) {
                        callback.onAdError();
                    }
                }
            }
        });
    }

    /**
     * What an ad slot reports while it shows an ad.
     */
    public interface OnAdShowListner {
        void adShow(AdData adData);

        void startPlay(AdData adData);

        void reward(boolean rewarded, AdData adData);

        void error(String code, AdData adData);
    }

    /**
     * What the caller of showAd is told.
     */
    public interface VideoRewardCallback {
        void onAdPlay();

        void onAdOver();

        void onAdError();

        void onAdCD();
    }
}
