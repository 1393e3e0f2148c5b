package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxAdFormat: the two full-screen formats the app uses.
 */
public class MaxAdFormat {
    /**
     * Only these two formats exist in this stub; MAX also defines banner, MREC and others.
     */
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", "Rewarded");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", "Interstitial");

    private final String label;
    private final String displayName;

    private MaxAdFormat(String label, String displayName) {
        this.label = label;
        this.displayName = displayName;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return displayName;
    }
}
