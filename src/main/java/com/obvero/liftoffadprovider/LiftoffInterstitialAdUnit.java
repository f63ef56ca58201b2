/*
 * Wraps one Liftoff placement as a bidding-based AdUnit that is also its own ad listener.
 * requestBiddingToken gathers a token for the auction and hands it, or the error, to the provider.
 * requestWithBidPayload then loads a fresh InterstitialAd from the returned payload. Load,
 * impression, click, play failure and end callbacks become provider events, and show plays only
 * while isExpired is false.
 */
package com.obvero.liftoffadprovider;

import androidx.annotation.NonNull;

import com.obvero.adprovider.AdUnit;
import com.obvero.logging.TDSLog;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.BaseAdListener;
import com.vungle.ads.BidTokenCallback;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

public class LiftoffInterstitialAdUnit extends AdUnit implements BaseAdListener {
    private final LiftoffAdProvider adProvider;
    private InterstitialAd interstitialAd;

    public LiftoffInterstitialAdUnit(LiftoffAdProvider adProvider, String adUnitId) {
        super(adUnitId);
        this.adProvider = adProvider;
        this.networkName = "liftoff";
        // This class never updates revenue, so events for this unit carry -1.
        this.revenue = -1.0f;
    }

    @Override
    public void requestBiddingToken() {
        // The outcome arrives asynchronously through the callback, never as a return value.
        VungleAds.getBiddingToken(com.unity3d.player.UnityPlayer.currentContext, new BidTokenCallback() {
            @Override
            public void onBidTokenCollected(String token) {
                LiftoffInterstitialAdUnit.this.adProvider.sendTokenCollected(LiftoffInterstitialAdUnit.this, token);
            }

            @Override
            public void onBidTokenError(String errorMessage) {
                LiftoffInterstitialAdUnit.this.adProvider.sendTokenFailedToCollect(LiftoffInterstitialAdUnit.this, errorMessage);
            }
        });
    }

    @Override
    public void requestWithBidPayload(String bidPayload, boolean autoReload) {
        // The previous ad is discarded and its creativeId cleared so a new load never reports the
        // old creative.
        if (this.interstitialAd != null) {
            this.interstitialAd = null;
            this.creativeId = "";
        }

        this.interstitialAd = new InterstitialAd(com.unity3d.player.UnityPlayer.currentContext, this.adUnitId, new AdConfig());
        // The listener must be set before load, or the load callbacks would go unseen.
        this.interstitialAd.setAdListener(this);
        this.interstitialAd.load(bidPayload);
    }

    @Override
    public void show() {
        TDSLog.info("[TDSSDK][Ads][Liftoff] Show interstitial \"" + this.adUnitId + "\"");

        if (this.isExpired()) {
            String error = getErrorString(-1, "Ad was expired");
            TDSLog.error("[TDSSDK][Ads][Liftoff] Failed to show interstitial \"" + this.adUnitId + "\" with error: \"" + error + "\"");
            this.adProvider.sendInterstitialFailedToDisplay(this, error);
        } else {
            // Play needs a context, here the current Unity context.
            this.interstitialAd.play(com.unity3d.player.UnityPlayer.currentContext);
        }
    }

    @Override
    public boolean isExpired() {
        // True both before any load and once the SDK reports the ad cannot be played.
        return this.interstitialAd == null || !this.interstitialAd.canPlayAd();
    }

    @Override
    public void onAdLoaded(@NonNull final BaseAd ad) {
        TDSLog.info("[TDSSDK][Ads][Liftoff] Loaded interstitial \"" + this.adUnitId + "\"");
        this.creativeId = ad.getCreativeId();
        this.adProvider.sendInterstitialLoaded(this);
    }

    /**
     * Ad start is not reported; onAdImpression marks the shown ad instead.
     */
    @Override
    public void onAdStart(@NonNull final BaseAd ad) {
    }

    @Override
    public void onAdFailedToLoad(@NonNull final BaseAd ad, @NonNull final VungleError adError) {
        TDSLog.warning("[TDSSDK][Ads][Liftoff] Failed to load interstitial \"" + this.adUnitId + "\" with error: \"" + getErrorString(adError) + "\"");
        this.adProvider.sendInterstitialFailedToLoad(this, getErrorString(adError));
    }

    @Override
    public void onAdImpression(@NonNull final BaseAd ad) {
        TDSLog.info("[TDSSDK][Ads][Liftoff] Interstitial impression \"" + this.adUnitId + "\"");
        this.adProvider.sendInterstitialRevenuePaid(this);
    }

    @Override
    public void onAdFailedToPlay(@NonNull final BaseAd ad, @NonNull final VungleError adError) {
        TDSLog.error("[TDSSDK][Ads][Liftoff] Failed to show interstitial \"" + this.adUnitId + "\" with error: \"" + getErrorString(adError) + "\"");
        this.adProvider.sendInterstitialFailedToDisplay(this, getErrorString(adError));
    }

    @Override
    public void onAdClicked(@NonNull final BaseAd ad) {
        TDSLog.info("[TDSSDK][Ads][Liftoff] Interstitial clicked \"" + this.adUnitId + "\"");
        this.adProvider.sendInterstitialClicked(this);
    }

    @Override
    public void onAdLeftApplication(@NonNull final BaseAd ad) {
    }

    /**
     * End of playback is reported to the provider as a closed interstitial.
     */
    @Override
    public void onAdEnd(@NonNull final BaseAd ad) {
        TDSLog.info("[TDSSDK][Ads][Liftoff] Interstitial closed \"" + this.adUnitId + "\"");
        this.adProvider.sendInterstitialClosed(this);
    }

    private String getErrorString(VungleError error) {
        // Formats the same way as the two-argument form, e.g. code 5 and message "x" give
        // (code="5", message="x").
        return getErrorString(error.getCode(), error.getErrorMessage());
    }

    private String getErrorString(int code, String message) {
        return "(code=\"" + code + "\", message=\"" + message + "\")";
    }
}
