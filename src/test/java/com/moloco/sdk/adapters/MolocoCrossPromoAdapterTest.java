/*
 * Tests MolocoCrossPromoAdapter's initialization status, its refusal of loads when the SDK isn't
 * initialized, its one-load-at-a-time rule, show-once behaviour and destroy. Each test drives a
 * fresh adapter, runs the main looper with idle() so queued callbacks reach the shared listener,
 * then compares the ordered event strings. The initialized() helper waits for the status event and
 * clears the list, so later assertions see only the events that follow initialization.
 */
package com.moloco.sdk.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoInitStatus;
import com.moloco.sdk.publisher.init.MolocoInitParams;
import com.moloco.sdk.publisher.MediationInfo;

import org.junit.Test;

import java.util.List;

public class MolocoCrossPromoAdapterTest extends MolocoCase {
    private final MolocoCrossPromoAdapter adapter = new MolocoCrossPromoAdapter();
    /**
     * The second value, 2.0, is echoed back in the "loaded:2.0" events, which tells these loads
     * apart from the banner loads.
     */
    private final MolocoAdRequestParams params = new MolocoAdRequestParams("unit", 2.0);

    /**
     * Returns the same adapter so a test can chain a load onto it; clearing the list drops the
     * "status:INITIALIZED" event, which would otherwise lead every expected list.
     */
    private MolocoCrossPromoAdapter initialized() throws Exception {
        adapter.initialize(activity, "app-key", listener);
        awaitEvents(1);
        events.clear();
        return adapter;
    }

    @Test
    public void initializeReportsTheSdkStatusOnceAndFailsOffline() throws Exception {
        adapter.initialize(activity, "app-key", listener);
        adapter.initialize(activity, "app-key", listener);
        idle();
        // A separate adapter with a blank key supplies the third event, FAILED, without touching
        // the adapter above.
        new MolocoCrossPromoAdapter().initialize(activity, " ", listener);
        idle();
        // The adapter that succeeded twice now reports FAILED as the fourth event, so it does not
        // hold on to its earlier status.
        networkOff();
        adapter.initialize(activity, "app-key", listener);
        idle();
        // The second call reports the status that the SDK has given by the time it is delivered.
        assertEquals(List.of("status:INITIALIZED", "status:INITIALIZED", "status:FAILED", "status:FAILED"), events);
    }

    @Test
    public void aFailedOrUninitializedSdkRefusesLoadsAsNotInitialized() throws Exception {
        // An empty key makes this adapter's initialization fail; the loop then tries a failed
        // adapter and one that never initialized.
        adapter.initialize(activity, "", listener);
        idle();
        // Two adapters times three formats gives the six NOT_INIT failures that follow the single
        // FAILED status.
        for (MolocoCrossPromoAdapter each : List.of(adapter, new MolocoCrossPromoAdapter())) {
            each.loadInterstitialAd(params, listener);
            each.loadRewardedAd(params, listener);
            each.loadBannerAd(new MolocoBannerAdRequestParams("banner", MolocoBannerSize.REGULAR, 1.0), listener);
        }
        idle();
        assertEquals(List.of("status:FAILED", "loadFailed:AD_LOAD_FAILED_SDK_NOT_INIT", "loadFailed:AD_LOAD_FAILED_SDK_NOT_INIT",
                "loadFailed:AD_LOAD_FAILED_SDK_NOT_INIT", "loadFailed:AD_LOAD_FAILED_SDK_NOT_INIT", "loadFailed:AD_LOAD_FAILED_SDK_NOT_INIT",
                "loadFailed:AD_LOAD_FAILED_SDK_NOT_INIT"), events);
    }

    @Test
    public void interstitialLoadsOnceShowsOnceAndIsDroppedWhenHidden() throws Exception {
        initialized().loadInterstitialAd(params, listener);
        // This duplicate is made before idle() delivers the first load, so it hits a load still in
        // flight.
        adapter.loadInterstitialAd(params, listener);
        // Nothing counts as loaded until the looper delivers the result.
        assertFalse(adapter.isInterstitialAdLoaded());
        idle();
        assertTrue(adapter.isInterstitialAdLoaded());
        adapter.showInterstitialAd(listener);
        idle();
        // Showing consumes the ad: after "hidden" it is no longer loaded, so the second show at
        // the next call fails with NOT_LOADED.
        assertFalse(adapter.isInterstitialAdLoaded());
        adapter.showInterstitialAd(listener);
        idle();
        // The duplicate load was refused without a word.
        assertEquals(List.of("loaded:2.0", "shown", "hidden", "showFailed:AD_SHOW_ERROR_NOT_LOADED"), events);
    }

    @Test
    public void rewardedRewardsTheUserAndDestroyDropsTheAds() throws Exception {
        initialized().loadRewardedAd(params, listener);
        idle();
        adapter.showRewardedAd(listener);
        idle();
        // A rewarded show emits started, completed and rewarded between shown and hidden, in that
        // order.
        assertEquals(List.of("loaded:2.0", "shown", "started", "completed", "rewarded", "hidden"), events);
        adapter.loadRewardedAd(params, listener);
        adapter.loadInterstitialAd(params, listener);
        idle();
        assertTrue(adapter.isRewardedAdLoaded() && adapter.isInterstitialAdLoaded());
        // No idle() runs between destroy and the check, so destroy drops both loaded ads at once.
        adapter.destroy();
        assertFalse(adapter.isRewardedAdLoaded() || adapter.isInterstitialAdLoaded());
        adapter.showRewardedAd(listener);
        idle();
        assertEquals("showFailed:AD_SHOW_ERROR_NOT_LOADED", events.get(events.size() - 1));
    }

    @Test
    public void everyWayOutOfALoadClearsItsLoadingFlag() throws Exception {
        // A token error: the SDK forgot the adapter's initialize.
        initialized();
        forgetSdk();
        adapter.loadInterstitialAd(params, listener);
        idle();
        // This second attempt yields its own NOT_INIT failure instead of being refused silently as
        // the duplicate interstitial was, so the failed token path cleared the loading flag.
        adapter.loadInterstitialAd(params, listener);
        idle();
        // A create error: the SDK answered, but did not initialize.
        Moloco.INSTANCE.initialize(new MolocoInitParams(activity, "", new MediationInfo("test")), null);
        adapter.loadRewardedAd(params, listener);
        idle();
        // Again a second failure, not silence, showing that the create-error path also clears the
        // flag.
        adapter.loadRewardedAd(params, listener);
        idle();
        assertEquals(List.of("loadFailed:AD_LOAD_FAILED_SDK_NOT_INIT", "loadFailed:AD_LOAD_FAILED_SDK_NOT_INIT",
                "loadFailed:AD_LOAD_FAILED", "loadFailed:AD_LOAD_FAILED"), events);
    }

    @Test
    public void aFailedOrSuccessfulLoadLetsTheNextOneThrough() throws Exception {
        // An empty unit id makes this banner load fail with AD_LOAD_FAILED.
        initialized().loadBannerAd(new MolocoBannerAdRequestParams("", MolocoBannerSize.TABLET, 1.0), listener);
        idle();
        adapter.loadBannerAd(new MolocoBannerAdRequestParams("banner", MolocoBannerSize.TABLET, 1.5), listener);
        // Two identical loads are made before the looper runs.
        adapter.loadBannerAd(new MolocoBannerAdRequestParams("banner", MolocoBannerSize.TABLET, 1.5), listener);
        idle();
        adapter.loadBannerAd(new MolocoBannerAdRequestParams("banner", MolocoBannerSize.MREC, 3.0), listener);
        idle();
        // The list holds two failures, then one load each for 1.5 and 3.0, so neither the failure
        // nor the 1.5 load blocks the load that follows it.
        assertEquals(List.of("loadFailed:AD_LOAD_FAILED", "loadFailed:AD_LOAD_FAILED", "bannerLoaded:1.5", "bannerLoaded:3.0"), events);
    }
}
