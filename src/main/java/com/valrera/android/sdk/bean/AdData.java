/*
 * Carries one ad request from XSAdSdk to a slot and back: the caller sets the type and flags, the
 * shown ad fills adSourceId and bidding, and XSAdSdk reads these into the ad_start_play event.
 */
package com.valrera.android.sdk.bean;

/**
 * One ad show request: which slot (type), who asked for it, and what the shown ad reported back.
 */
public class AdData {
    private String id;
    private String source;
    /**
     * Compared with the AdVideoHelper constants to choose the slot; any other value makes the show
     * end in onAdError.
     */
    private String type;
    private boolean redPacket;
    /**
     * When true, XSAdSdk.showAd skips its five-second cool-down check.
     */
    private boolean cdIgnor;
    private String adSourceId;
    private String bidding;

    public void setId(String id) {
        this.id = id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRedPacket(boolean redPacket) {
        this.redPacket = redPacket;
    }

    public boolean isCdIgnor() {
        return cdIgnor;
    }

    public void setCdIgnor(boolean cdIgnor) {
        this.cdIgnor = cdIgnor;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }

    public String getBidding() {
        return bidding;
    }

    public void setBidding(String bidding) {
        this.bidding = bidding;
    }
}
