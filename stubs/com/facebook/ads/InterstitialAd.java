// Stand-in for the Meta Audience Network SDK's InterstitialAd: a non-empty bid payload fills; the
// ad shows once, and not over a finished activity; it is invalid once destroyed or an hour after
// it loaded.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;

import standin.StandIn;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private boolean loaded;
    private boolean destroyed;
    private long loadedAtMs;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        final InterstitialAdListener listener = config.listener;
        this.listener = listener;
        if (config.bid == null || config.bid.isEmpty() || placementId == null || placementId.isEmpty()) {
            StandIn.post(() -> listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill: empty placement id or bid payload")));
            return;
        }
        // Any non-empty bid and placement id fills here with no network request, unlike the real
        // SDK.
        StandIn.post(() -> {
            if (destroyed) {
                return;
            }
            loaded = true;
            loadedAtMs = System.currentTimeMillis();
            listener.onAdLoaded(this);
        });
    }

    public boolean show() {
        if (!loaded || isAdInvalidated()
                || (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))) {
            return false;
        }
        loaded = false;
        final InterstitialAdListener listener = this.listener;
        // Nothing is drawn: displayed, impression and dismissed arrive together on one posted
        // task, while the real SDK opens a full-screen ad and reports dismissal only when the user
        // closes it.
        StandIn.post(() -> {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public boolean isAdInvalidated() {
        return destroyed || (loaded && System.currentTimeMillis() - loadedAtMs > 3_600_000L);
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;
        private final String bid;

        private InterstitialLoadAdConfig(InterstitialAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;
        private String bid;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener, bid);
        }
    }
}
