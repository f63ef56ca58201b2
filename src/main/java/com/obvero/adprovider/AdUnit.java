/*
 * Abstract ad slot whose id, network, creative and revenue fields are copied into Message. Only
 * show() must be implemented.
 */
package com.obvero.adprovider;

public abstract class AdUnit {
    public String adUnitId;
    public String networkName;
    public String creativeId;
    public float revenue;

    public AdUnit(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public boolean isExpired() { return false; };

    public abstract void show();
    /**
     * Request methods default to doing nothing.
     */
    public void requestWithCpmFloor(float cpmFloor, boolean autoRetry) {};
    public void requestWithBidPayload(String bidPayload, boolean autoRetry) {};
    public void requestBiddingToken() {};
}
