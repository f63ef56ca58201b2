// Stand-in for the InMobi SDK's InMobiInterstitial: a positive placement id fills at the
// "floor_price" of the extras as the bid; the ad shows once.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;
import java.util.UUID;

import standin.StandIn;

public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private Map<String, String> extras = Map.of();
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void load() {
        if (placementId <= 0) {
            StandIn.post(() -> listener.onAdLoadFailed(this, new InMobiAdRequestStatus(
                    InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "Invalid placement id " + placementId)));
            return;
        }
        final String floor = extras.get("floor_price");
        final AdMetaInfo info = new AdMetaInfo(UUID.randomUUID().toString(), floor != null ? Double.parseDouble(floor) : 0);
        StandIn.post(() -> {
            ready = true;
            listener.onAdLoadSucceeded(this, info);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            StandIn.post(() -> listener.onAdDisplayFailed(this));
            return;
        }
        ready = false;
        // Fires impression and dismissal together with no onAdDisplayed, where the InMobi SDK
        // calls onAdDisplayed on showing and onAdDismissed only when the user closes the ad.
        StandIn.post(() -> {
            listener.onAdImpression(this);
            listener.onAdDismissed(this);
        });
    }
}
