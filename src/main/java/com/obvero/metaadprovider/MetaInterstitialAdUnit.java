/*
 * Wraps one Meta interstitial that is loaded from a bid. requestBiddingToken reports a bidder
 * token to the provider, and requestWithBidPayload then loads the creative for the returned
 * payload. The SDK calls back into this object as its listener, and each callback is relayed to
 * the provider as a loaded, failed, clicked, closed or revenue event. adState records whether the
 * latest load finished, which lets onError tell a load failure from a show failure. Each new
 * request destroys the previous InterstitialAd, so at most one is alive per unit.
 */
package com.obvero.metaadprovider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.obvero.adprovider.AdUnit;
import com.obvero.logging.TDSLog;
import com.unity3d.player.UnityPlayer;

public class MetaInterstitialAdUnit extends AdUnit implements InterstitialAdListener
{
    private final MetaAdProvider adProvider;

    private InterstitialAd interstitialAd;
    /**
     * Reset to LOADING on each request and set to LOADED only in onAdLoaded; onError reads it to
     * pick the event it sends.
     */
    private AdState adState = AdState.LOADING;

    public MetaInterstitialAdUnit(MetaAdProvider adProvider, String adUnitId) {
        super(adUnitId);

        this.adProvider = adProvider;

        this.networkName = "Facebook";
        // Neither revenue nor creativeId is changed anywhere in this class, so the provider sees
        // -1 and an empty ID for every Meta event.
        this.revenue = -1f;
        this.creativeId = "";
    }

    @Override
    public void requestBiddingToken() {
        // The token is returned synchronously and passed straight to the provider on the calling
        // thread.
        final String bidderToken = BidderTokenProvider.getBidderToken(UnityPlayer.currentActivity);

        adProvider.sendTokenCollected(this, bidderToken);
    }

    @Override
    public void requestWithBidPayload(String biddingPayload, boolean isTestMode) {
        TDSLog.info("[TDSSDK][Ads][Meta] Loading interstitial creative \"" + adUnitId + "\"");
        TDSLog.info("[TDSSDK][Ads][Meta] Bid payload \"" + biddingPayload + "\"");

        adState = AdState.LOADING;

        // AdSettings is static, so this test-mode flag applies to the whole Meta SDK, not just
        // this unit.
        AdSettings.setTestMode(isTestMode);

        // A re-request releases the old ad first, dropping any creative that was loaded but not
        // yet shown.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        interstitialAd = new InterstitialAd(UnityPlayer.currentActivity, adUnitId);

        final InterstitialAd.InterstitialLoadAdConfig config = interstitialAd
                .buildLoadAdConfig()
                .withAdListener(this)
                .withBid(biddingPayload)
                .build();

        interstitialAd.loadAd(config);
    }

    @Override
    public void show() {
        TDSLog.info("[TDSSDK][Ads][Meta] Show interstitial \"" + adUnitId + "\"");

        // isExpired also covers a show before any request, when the ad is null, so interstitialAd
        // is non-null past this check.
        if (isExpired()) {
            final String errorString = getErrorString(-1, "Ad was expired");

            TDSLog.error("[TDSSDK][Ads][Meta] Failed to show interstitial \"" + adUnitId + "\" with error: \"" + errorString + "\"");
            adProvider.sendInterstitialFailedToDisplay(this, errorString);

            return;
        }

        if (!interstitialAd.show()) {
            final String errorString = getErrorString(-1, "Ad failed to show");

            TDSLog.warning("[TDSSDK][Ads][Meta] Failed to show interstitial \"" + adUnitId + "\" with error: \"" + errorString + "\"");
            adProvider.sendInterstitialFailedToDisplay(this, errorString);
        }
    }

    @Override
    public boolean isExpired() {
        return interstitialAd == null || !interstitialAd.isAdLoaded() || interstitialAd.isAdInvalidated();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        TDSLog.info("[TDSSDK][Ads][Meta] Loaded interstitial \"" + adUnitId + "\"");

        adProvider.sendInterstitialLoaded(this);

        adState = AdState.LOADED;
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // The same callback reports both load and show failures; the state tells them apart
        if (adState == AdState.LOADING) {
            TDSLog.warning("[TDSSDK][Ads][Meta] Failed to load interstitial \"" + adUnitId + "\" with error: \"" + getErrorString(error) + "\"");

            adProvider.sendInterstitialFailedToLoad(this, getErrorString(error));
        } else {
            // Any error after a successful load is reported as a display failure, even if show was
            // never called.
            TDSLog.warning("[TDSSDK][Ads][Meta] Failed to show interstitial \"" + adUnitId + "\" with error: \"" + getErrorString(error) + "\"");

            adProvider.sendInterstitialFailedToDisplay(this, getErrorString(error));
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        TDSLog.info("[TDSSDK][Ads][Meta] Interstitial closed \"" + adUnitId + "\"");
        adProvider.sendInterstitialClosed(this);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Nothing is forwarded here; the impression callback below drives the revenue event
        // instead.
        TDSLog.info("[TDSSDK][Ads][Meta] Interstitial displayed \"" + adUnitId + "\"");
    }

    @Override
    public void onAdClicked(Ad ad) {
        TDSLog.info("[TDSSDK][Ads][Meta] Interstitial clicked \"" + adUnitId + "\"");
        adProvider.sendInterstitialClicked(this);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        TDSLog.info("[TDSSDK][Ads][Meta] Interstitial impression \"" + adUnitId + "\"");
        adProvider.sendInterstitialRevenuePaid(this);
    }

    private String getErrorString(AdError error) {
        return getErrorString(error.getErrorCode(), error.getErrorMessage());
    }

    private String getErrorString(int errorCode, String errorMessage) {
        // For example, code -1 with "Ad was expired" gives (code="-1", message="Ad was expired"),
        // with the number quoted as well.
        return "(code=\"" + errorCode + "\", message=\"" + errorMessage + "\")";
    }

    private enum AdState {
        LOADING,
        LOADED
    }
}
