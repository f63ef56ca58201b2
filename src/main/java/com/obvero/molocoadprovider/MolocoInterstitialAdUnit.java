/*
 * Loads and shows one Moloco cross-promotion interstitial against a CPM floor, and relays SDK
 * callbacks to the provider as loaded, failed, clicked, closed and revenue events. The adapter is
 * created on a request made while the unit is uninitialized. Given a non-empty app key, the
 * adapter initializes asynchronously and issues the load from its init callback. Once
 * isInitialized is set, later requests load directly. This object serves as both the load listener
 * and the show listener. creativeId and revenue are cleared on every request and then filled from
 * the loaded ad, so the provider reads values for the current creative.
 */
package com.obvero.molocoadprovider;

import com.moloco.sdk.adapters.MolocoAdRequestParams;
import com.moloco.sdk.adapters.MolocoAdapterStatus;
import com.moloco.sdk.adapters.MolocoCrossPromoAdapter;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.InterstitialAdShowListener;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.obvero.adprovider.AdUnit;
import com.obvero.logging.TDSLog;
import com.unity3d.player.UnityPlayer;

public class MolocoInterstitialAdUnit extends AdUnit implements AdLoad.Listener, InterstitialAdShowListener
{
    private final MolocoAdProvider adProvider;

    private MolocoCrossPromoAdapter crossPromoAdapter;
    /**
     * Set only by a successful init callback; until then each request builds a new adapter and
     * runs initialization again.
     */
    private boolean isInitialized;

    public MolocoInterstitialAdUnit(MolocoAdProvider adProvider, String adUnitId) {
        super(adUnitId);

        this.adProvider = adProvider;

        this.networkName = "moloco";
        this.creativeId = "";
        this.revenue = 0f;
    }

    @Override
    public void requestWithCpmFloor(float floor, boolean isTestMode) {
        TDSLog.info("[TDSSDK][Ads][Moloco] Loading interstitial \"" + adUnitId + "\" with floor " + floor);

        // Cleared so that a failed load does not leave the previous creative's ID and revenue for
        // the provider to read.
        creativeId = "";
        revenue = 0f;

        if (isInitialized) {
            crossPromoAdapter.loadInterstitialAd(new MolocoAdRequestParams(adUnitId, floor), this);
        } else {
            final String key = adProvider.getAppKey();

            // An empty key fails the load at once, before any adapter is created.
            if (key.isEmpty()) {
                final String errorString = getErrorString(-1, "Adapter will not initialize, app key was empty");

                TDSLog.warning("[TDSSDK][Ads][Moloco] Failed to load interstitial \"" + adUnitId + "\" with error: \"" + errorString + "\"");
                adProvider.sendInterstitialFailedToLoad(this, errorString);

                return;
            }

            TDSLog.verbose("[TDSSDK][Ads][Moloco] Initializing adapter with key: \"" + key + "\"");

            crossPromoAdapter = new MolocoCrossPromoAdapter();
            // Only INITIALIZED and FAILED are handled in this callback; any other status sends
            // nothing to the provider.
            crossPromoAdapter.initialize(UnityPlayer.currentContext, key, (MolocoAdapterStatus status) -> {
                TDSLog.verbose("[TDSSDK][Ads][Moloco] Adapter init finished with status: \"" + status + "\"");

                switch (status) {
                    case INITIALIZED:
                        isInitialized = true;
                        // The load uses the floor captured from the request that started
                        // initialization.
                        crossPromoAdapter.loadInterstitialAd(new MolocoAdRequestParams(adUnitId, floor), MolocoInterstitialAdUnit.this);
                        break;
                    case FAILED:
                        final String errorString = getErrorString(-1, "Adapter failed to initialize");

                        TDSLog.warning("[TDSSDK][Ads][Moloco] Failed to load interstitial \"" + adUnitId + "\" with error: \"" + errorString + "\"");
                        adProvider.sendInterstitialFailedToLoad(MolocoInterstitialAdUnit.this, errorString);
                        break;
                }
            });
        }
    }

    @Override
    public void show() {
        TDSLog.info("[TDSSDK][Ads][Moloco] Show interstitial \"" + adUnitId + "\"");

        if (isExpired()) {
            final String errorString = getErrorString(-1, "Ad was expired");

            TDSLog.error("[TDSSDK][Ads][Moloco] Failed to show interstitial \"" + adUnitId + "\" with error: \"" + errorString + "\"");
            adProvider.sendInterstitialFailedToDisplay(this, errorString);

            return;
        }

        // The outcome arrives later through onAdShowSuccess or onAdShowFailed.
        crossPromoAdapter.showInterstitialAd(this);
    }

    @Override
    public boolean isExpired() {
        // True before any request, when no adapter exists, and otherwise whenever the adapter
        // reports no loaded interstitial.
        return crossPromoAdapter == null
                || !crossPromoAdapter.isInterstitialAdLoaded();
    }

    @Override
    public void onAdLoadSuccess(MolocoAd molocoAd) {
        TDSLog.info("[TDSSDK][Ads][Moloco] Loaded interstitial \"" + adUnitId + "\"");

        creativeId = molocoAd.getCreativeId();

        // Reported revenue is per thousand impressions
        if (molocoAd.getRevenue() != null) {
            // For example, a reported 2.5 becomes 0.0025 for one impression; a null revenue keeps
            // the 0 set at request time.
            revenue = molocoAd.getRevenue() / 1000.0f;
        }

        adProvider.sendInterstitialLoaded(this);
    }

    @Override
    public void onAdLoadFailed(MolocoAdError molocoAdError) {
        TDSLog.warning("[TDSSDK][Ads][Moloco] Failed to load interstitial \"" + adUnitId + "\" with error: \"" + getErrorString(molocoAdError) + "\"");
        adProvider.sendInterstitialFailedToLoad(this, getErrorString(molocoAdError));
    }

    @Override
    public void onAdShowSuccess(MolocoAd molocoAd) {
        TDSLog.info("[TDSSDK][Ads][Moloco] Interstitial impression \"" + adUnitId + "\"");
        // A successful show counts as the impression and triggers the revenue event, using the
        // revenue stored at load.
        adProvider.sendInterstitialRevenuePaid(this);
    }

    @Override
    public void onAdShowFailed(MolocoAdError molocoAdError) {
        TDSLog.error("[TDSSDK][Ads][Moloco] Failed to show interstitial \"" + adUnitId + "\" with error: \"" + getErrorString(molocoAdError) + "\"");
        adProvider.sendInterstitialFailedToDisplay(this, getErrorString(molocoAdError));
    }

    @Override
    public void onAdClicked(MolocoAd molocoAd) {
        TDSLog.info("[TDSSDK][Ads][Moloco] Interstitial clicked \"" + adUnitId + "\"");
        adProvider.sendInterstitialClicked(this);
    }

    @Override
    public void onAdHidden(MolocoAd molocoAd) {
        TDSLog.info("[TDSSDK][Ads][Moloco] Interstitial closed \"" + adUnitId + "\"");
        adProvider.sendInterstitialClosed(this);
    }

    private String getErrorString(MolocoAdError error) {
        return getErrorString(error.getErrorType().getErrorCode(), error.getErrorType().getDescription());
    }

    private String getErrorString(int errorCode, String errorMessage) {
        // For example, code -1 with "Ad was expired" gives (code="-1", message="Ad was expired").
        return "(code=\"" + errorCode + "\", message=\"" + errorMessage + "\")";
    }
}
