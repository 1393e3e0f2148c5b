package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxAd: the data of one filled ad. The placement is null, as in MAX
 * when showAd() is called without a placement.
 */
public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;
    private final String networkName;
    private final String networkPlacement;
    private final String placement;

    public MaxAd(String adUnitId, MaxAdFormat format, double revenue, String networkName,
                 String networkPlacement, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.placement = placement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    /**
     * Revenue of this impression in USD.
     */
    public double getRevenue() {
        return revenue;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public String getPlacement() {
        return placement;
    }
}
