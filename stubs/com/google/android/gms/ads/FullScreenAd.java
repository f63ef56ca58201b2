// Stand-in support for the Google Mobile Ads stand-ins (no such class in the SDK): the load and
// the one-time show that interstitial and rewarded ads share. A well-formed ad unit id fills,
// priced at the "rusd" floor (cents per thousand impressions) of the AdMob request extras.
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.UUID;
import java.util.function.Consumer;

import standin.StandIn;

public abstract class FullScreenAd {
    private final ResponseInfo responseInfo = new ResponseInfo(UUID.randomUUID().toString(), new AdapterResponseInfo("AdMob Network"));
    private final long priceMicros;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(AdRequest adRequest) {
        Bundle extras = adRequest.getNetworkExtrasBundle(AdMobAdapter.class);
        String floorCents = extras != null ? extras.getString("rusd") : null;
        priceMicros = floorCents != null ? Long.parseLong(floorCents) * 10 : 0;
    }

    /** Answers the load on the main thread: the ad, or the error for a bad ad unit id. */
    protected static <T> void answerLoad(String adUnitId, T ad, Consumer<T> onLoaded, Consumer<LoadAdError> onFailed) {
        if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
            StandIn.post(() -> onFailed.accept(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: \"" + adUnitId + "\"")));
            return;
        }
        StandIn.post(() -> onLoaded.accept(ad));
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /** Shows once: shown, impression, paid, the reward if any, then dismissed. */
    protected void showOnce(Runnable reward) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        final OnPaidEventListener paid = onPaidEventListener;
        if (shown) {
            if (callback != null) {
                StandIn.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown.")));
            }
            return;
        }
        shown = true;
        StandIn.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (paid != null) {
                paid.onPaidEvent(new AdValue(priceMicros));
            }
            reward.run();
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
