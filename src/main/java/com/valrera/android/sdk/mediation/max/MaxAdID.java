/*
 * Holds the MAX and Billow ad unit identifiers as static constants. getAdID maps type keys to unit
 * IDs: "full_video" and "interstitial" both resolve to the full-screen ID, "reward_video" to the
 * reward ID and any other key to null. The remaining getters return single constants, and the
 * Kwai-named ones return the Billow IDs.
 */
package com.valrera.android.sdk.mediation.max;

public class MaxAdID {
    //融合的广告ID
    private static final String FULL_PLACEMENTID = "YOUR_MAX_FULL_AD_UNIT_ID";
    private static final String REWARD_PLACEMENTID = "YOUR_MAX_REWARD_AD_UNIT_ID";

    private static final String BILLOW_FULL_PLACEMENTID = "YOUR_BILLOW_FULL_PLACEMENT_ID";
    private static final String BILLOW_REWARD_PLACEMENTID = "YOUR_BILLOW_REWARD_PLACEMENT_ID";
    private static final String BILLOW_APP_ID = "YOUR_BILLOW_APP_ID";

    /**
     * These keys are the only inputs that getAdID resolves to an ID.
     */
    public static final String FULL_VIDEO = "full_video";//插屏
    public static final String REWARD_VIDEO = "reward_video";//激励视频
    public static final String INTERSTITIAL = "interstitial";//插屏视频


    /**
     * key.equals is called on the argument, so a null key throws NullPointerException instead of
     * returning null.
     */
    public static String getAdID(String key) {
        if (key.equals(FULL_VIDEO)) {
            return FULL_PLACEMENTID;
        } else if (key.equals(REWARD_VIDEO)) {
            return REWARD_PLACEMENTID;
        } else if (key.equals(INTERSTITIAL)) {
            return FULL_PLACEMENTID;
        } else {
            return null;
        }
    }

    public static String getRewardAdId() {
        return REWARD_PLACEMENTID;
    }

    public static void init() {

    }

    public static String getKwaiRewardAdId() {
        return BILLOW_REWARD_PLACEMENTID;
    }

    public static String getKwaiFullAdId() {
        return BILLOW_FULL_PLACEMENTID;
    }

    public static String getBillowAppId() {
        return BILLOW_APP_ID;
    }
}
