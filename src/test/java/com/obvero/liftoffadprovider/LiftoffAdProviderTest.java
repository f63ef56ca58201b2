/*
 * Covers the Liftoff provider's bidding path: collecting a token, loading from a bid payload,
 * showing, and reporting errors. Actions are compared in order, so the expired show made before
 * loading comes first and the token event second.
 */
package com.obvero.liftoffadprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvero.AdEvents;
import com.obvero.adprovider.AdUnit;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class LiftoffAdProviderTest extends AdEvents {
    private final LiftoffAdProvider provider = new LiftoffAdProvider();

    @Before
    public void configure() {
        provider.configure("Ads", this::received, "{}");
    }

    @Test
    public void interstitialCollectsATokenLoadsTheBidAndPlaysToTheEnd() throws Exception {
        AdUnit unit = provider.getInterstitialAdUnit("PLACEMENT");
        unit.show();
        unit.requestBiddingToken();
        idle();
        // Index 1 is the token event, after the failed show at index 0.
        assertFalse(events().get(1).getString("token").isEmpty());
        unit.requestWithBidPayload("bid-payload", false);
        idle();
        assertFalse(unit.isExpired());
        ((LiftoffInterstitialAdUnit) unit).onAdClicked(null);
        unit.show();
        idle();
        assertEquals(List.of("OnInterstitialAdFailedToDisplayEvent", "OnTokenCollected", "OnInterstitialLoadedEvent",
                "OnInterstitialClickedEvent", "OnInterstitialHiddenEvent"), actions());
        assertEquals("(code=\"-1\", message=\"Ad was expired\")", events().get(0).getString("error_message"));
        assertFalse(events().get(2).getString("creative_id").isEmpty());
        // The paid event carries revenue -1 for a bid load, where the floor-based providers report
        // CPM / 1000.
        assertEquals(-1, revenue.get(0).getDouble("revenue"), 0);
        assertTrue(unit.isExpired());
    }

    @Test
    public void aTokenErrorAndAnEmptyPayloadAreReported() throws Exception {
        AdUnit unit = provider.getInterstitialAdUnit("PLACEMENT");
        // With UnityPlayer.currentContext cleared, token collection fails with "Context is null".
        UnityPlayer.currentContext = null;
        unit.requestBiddingToken();
        idle();
        assertEquals("OnTokenFailedToCollect", last().getString("action"));
        assertEquals("Context is null", last().getString("error_message"));
        // An empty payload fails the load with code 1.
        unit.requestWithBidPayload("", false);
        idle();
        assertEquals("OnInterstitialLoadFailedEvent", last().getString("action"));
        assertTrue(last().getString("error_message").startsWith("(code=\"1\", message="));
    }
}
