/*
 * Drives the Meta provider's interstitial unit through bidding, loading, showing and errors. The
 * unit is cast to its concrete type so the SDK listener callbacks onAdClicked and onError can be
 * called directly. Whether an error counts as a load failure or a display failure depends on
 * whether the ad has loaded yet.
 */
package com.obvero.metaadprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.obvero.AdEvents;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class MetaAdProviderTest extends AdEvents {
    private final MetaAdProvider provider = new MetaAdProvider();

    @Before
    public void configure() {
        provider.configure("Ads", this::received, "{}");
    }

    @Test
    public void interstitialCollectsATokenLoadsTheBidAndShows() throws Exception {
        MetaInterstitialAdUnit unit = (MetaInterstitialAdUnit) provider.getInterstitialAdUnit("123_456");
        // Showing before any load reports the expired error first.
        unit.show();
        unit.requestBiddingToken();
        // The token and load requests are both made before idle(), and their events still arrive
        // token first, then loaded.
        unit.requestWithBidPayload("bid-payload", false);
        idle();
        unit.onAdClicked(null);
        unit.show();
        idle();
        assertEquals(List.of("OnInterstitialAdFailedToDisplayEvent", "OnTokenCollected", "OnInterstitialLoadedEvent",
                "OnInterstitialClickedEvent", "OnInterstitialHiddenEvent"), actions());
        assertEquals("(code=\"-1\", message=\"Ad was expired\")", events().get(0).getString("error_message"));
        assertFalse(events().get(1).getString("token").isEmpty());
        // The paid event for a bid ad carries revenue -1.
        assertEquals(-1, revenue.get(0).getDouble("revenue"), 0);
        assertTrue(unit.isExpired());
    }

    @Test
    public void errorsCountAsLoadFailuresWhileLoadingAndAsDisplayFailuresAfter() throws Exception {
        MetaInterstitialAdUnit unit = (MetaInterstitialAdUnit) provider.getInterstitialAdUnit("123_456");
        // An empty payload fails the load with code 1001.
        unit.requestWithBidPayload("", false);
        idle();
        assertEquals("OnInterstitialLoadFailedEvent", last().getString("action"));
        assertTrue(last().getString("error_message").startsWith("(code=\"1001\""));
        unit.requestWithBidPayload("bid-payload", false);
        idle();
        // Once the ad has loaded, onError reports a display failure with the error's own code and
        // message, without idle().
        unit.onError(null, new AdError(2001, "render failed"));
        assertEquals("OnInterstitialAdFailedToDisplayEvent", last().getString("action"));
        assertEquals("(code=\"2001\", message=\"render failed\")", last().getString("error_message"));
    }

    @Test
    public void aRefusedShowIsReportedAtOnce() throws Exception {
        MetaInterstitialAdUnit unit = (MetaInterstitialAdUnit) provider.getInterstitialAdUnit("123_456");
        unit.requestWithBidPayload("bid-payload", false);
        idle();
        // With the activity finished, show is refused and the failure is reported synchronously.
        activity.finish();
        unit.show();
        assertEquals("(code=\"-1\", message=\"Ad failed to show\")", last().getString("error_message"));
    }

    @Test
    public void aNewRequestDestroysThePreviousAdAndSetsTestMode() throws Exception {
        MetaInterstitialAdUnit unit = (MetaInterstitialAdUnit) provider.getInterstitialAdUnit("123_456");
        // Test mode follows each request's flag: true turns it on, and the next request's false
        // turns it off.
        unit.requestWithBidPayload("first", true);
        assertTrue(AdSettings.isTestMode(activity));
        unit.requestWithBidPayload("second", false);
        assertFalse(AdSettings.isTestMode(activity));
        idle();
        // The first ad was destroyed before its load answered, so only the second one loads.
        assertEquals(List.of("OnInterstitialLoadedEvent"), actions());
    }
}
