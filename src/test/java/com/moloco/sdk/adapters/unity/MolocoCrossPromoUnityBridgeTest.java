/*
 * Tests the static MolocoCrossPromoUnityBridge and its UnityBannerManager. Before each test the
 * bridge is initialized and the first status event is awaited, so the event lists below start with
 * "status:INITIALIZED". Bridge callbacks arrive on a thread named MolocoUnity rather than the main
 * looper, so tests wait with awaitEvents for a given count instead of relying on idle() alone. The
 * last test drives UnityBannerManager directly to check where the banner sits in its overlay.
 */
package com.moloco.sdk.adapters.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.moloco.sdk.adapters.MolocoAdRequestParams;
import com.moloco.sdk.adapters.MolocoBannerAdRequestParams;
import com.moloco.sdk.adapters.MolocoBannerSize;
import com.moloco.sdk.adapters.MolocoCase;
import com.moloco.sdk.publisher.Banner;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class MolocoCrossPromoUnityBridgeTest extends MolocoCase {
    @Before
    public void initialize() throws Exception {
        MolocoCrossPromoUnityBridge.setLogEnabled(true);
        MolocoCrossPromoUnityBridge.initialize(activity, "app-key", listener);
        awaitEvents(1);
    }

    @Test
    public void initializeReportsOnTheBridgeThreadAndFailsOffline() throws Exception {
        // Initializing again with the network off reports FAILED after the earlier INITIALIZED,
        // and both callbacks ran on the MolocoUnity thread.
        networkOff();
        MolocoCrossPromoUnityBridge.initialize(activity, "app-key", listener);
        awaitEvents(2);
        assertEquals(List.of("status:INITIALIZED", "status:FAILED"), events);
        assertEquals(List.of("MolocoUnity", "MolocoUnity"), threads);
    }

    @Test
    public void bannerIsPlacedShownAndHidden() throws Exception {
        // The 120 is the offset handed to the banner manager; waiting for two events covers the
        // status event plus the banner result at index 1.
        MolocoCrossPromoUnityBridge.loadAndShowBannerAd(new MolocoBannerAdRequestParams("banner", MolocoBannerSize.MREC, 1.5), 120, listener);
        awaitEvents(2);
        assertEquals("bannerLoaded:1.5", events.get(1));
        // Hiding and then showing with -1 are only checked to run through the main looper without
        // error; no events are asserted for them.
        MolocoCrossPromoUnityBridge.hideBannerAd();
        MolocoCrossPromoUnityBridge.showBannerAd(-1);
        idle();
        MolocoCrossPromoUnityBridge.destroy();
    }

    @Test
    public void interstitialLoadsShowsAndHidesOnTheBridgeThread() throws Exception {
        MolocoCrossPromoUnityBridge.loadInterstitialAd(new MolocoAdRequestParams("inter", 3.0), listener);
        awaitEvents(2);
        assertTrue(MolocoCrossPromoUnityBridge.isInterstitialAdLoaded());
        MolocoCrossPromoUnityBridge.showInterstitialAd(listener);
        // Four events: status, loaded, then shown and hidden from the show.
        awaitEvents(4);
        assertFalse(MolocoCrossPromoUnityBridge.isInterstitialAdLoaded());
        MolocoCrossPromoUnityBridge.showInterstitialAd(listener);
        // The fifth event is the NOT_LOADED failure, because the first show consumed the ad.
        awaitEvents(5);
        assertEquals(List.of("status:INITIALIZED", "loaded:3.0", "shown", "hidden", "showFailed:AD_SHOW_ERROR_NOT_LOADED"), events);
        // Every callback, not just some, was delivered on the bridge thread.
        assertEquals(List.of("MolocoUnity"), threads.stream().distinct().toList());
    }

    @Test
    public void rewardedRewardsTheUserButKeepsTheVideoEventsFromUnity() throws Exception {
        MolocoCrossPromoUnityBridge.loadRewardedAd(new MolocoAdRequestParams("rewarded", 4.0), listener);
        awaitEvents(2);
        assertTrue(MolocoCrossPromoUnityBridge.isRewardedAdLoaded());
        MolocoCrossPromoUnityBridge.showRewardedAd(listener);
        awaitEvents(5);
        assertFalse(MolocoCrossPromoUnityBridge.isRewardedAdLoaded());
        // Unlike the adapter test, no started or completed events appear between shown and
        // rewarded, so the bridge doesn't pass them on.
        assertEquals(List.of("status:INITIALIZED", "loaded:4.0", "shown", "rewarded", "hidden"), events);
    }

    @Test
    public void theBannerSitsAtTheBottomTheTopOrAnOffsetFromTheTop() {
        // The manager gets the activity through a supplier and must be initialized before a banner
        // can be placed.
        UnityBannerManager manager = new UnityBannerManager(() -> activity);
        manager.initialize();
        Banner banner = new Banner(activity, "banner", 320, 50);
        // An offset of -1 puts the banner at the bottom, centred horizontally, inside a
        // FrameLayout overlay that becomes its parent.
        manager.loadAndShowBannerAd(banner, -1);
        FrameLayout overlay = (FrameLayout) banner.getParent();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // A positive offset switches to top gravity and uses the offset as the top margin.
        manager.showBannerAd(120);
        FrameLayout.LayoutParams offset = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, offset.gravity);
        assertEquals(120, offset.topMargin);
        // Zero counts as an offset from the top with no margin, not as the bottom case.
        manager.showBannerAd(0);
        assertEquals(0, ((FrameLayout.LayoutParams) banner.getLayoutParams()).topMargin);
        manager.hideBannerAd();
        // Hiding only makes the overlay GONE; the banner stays its child, so showing again needs
        // no re-adding.
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(banner, overlay.getChildAt(0));
    }
}
