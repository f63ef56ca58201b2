// Stand-in for the Liftoff (Vungle) SDK's BidTokenCallback.
package com.vungle.ads;

public interface BidTokenCallback {
    void onBidTokenCollected(String bidToken);

    void onBidTokenError(String errorMessage);
}
