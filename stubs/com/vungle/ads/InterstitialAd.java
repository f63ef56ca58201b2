// Stand-in for the Liftoff (Vungle) SDK's InterstitialAd: a non-empty bid payload fills; the ad
// plays once.
package com.vungle.ads;

import android.content.Context;

import java.util.UUID;

import standin.StandIn;

public class InterstitialAd extends BaseAd {
    private final String placementId;
    private BaseAdListener adListener;
    private boolean playable;

    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        this.placementId = placementId;
    }

    public void setAdListener(BaseAdListener adListener) {
        this.adListener = adListener;
    }

    public void load(String adMarkup) {
        if (placementId == null || placementId.isEmpty() || adMarkup == null || adMarkup.isEmpty()) {
            StandIn.post(() -> adListener.onAdFailedToLoad(this,
                    new VungleError(VungleError.INVALID_ADUNIT_BID_PAYLOAD, "Placement id or bid payload is empty")));
            return;
        }
        StandIn.post(() -> {
            creativeId = UUID.randomUUID().toString();
            playable = true;
            adListener.onAdLoaded(this);
        });
    }

    public boolean canPlayAd() {
        return playable;
    }

    public void play(Context context) {
        if (!playable) {
            StandIn.post(() -> adListener.onAdFailedToPlay(this, new VungleError(VungleError.AD_NOT_LOADED, "Ad is not loaded")));
            return;
        }
        playable = false;
        // Ends at once, while the Liftoff SDK sends onAdEnd only when the user closes the ad.
        StandIn.post(() -> {
            adListener.onAdStart(this);
            adListener.onAdImpression(this);
            adListener.onAdEnd(this);
        });
    }
}
