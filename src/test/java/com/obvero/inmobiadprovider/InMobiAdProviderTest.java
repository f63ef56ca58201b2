/*
 * Checks the InMobi provider's interstitial flow and the errors it reports for bad placement IDs.
 * Expiry tracks whether an ad is ready: the unit is expired before loading, valid after the load,
 * and expired again once shown. Errors reach the game as a "(code=..., message=...)" string.
 */
package com.obvero.inmobiadprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.inmobi.sdk.InMobiSdk;
import com.obvero.AdEvents;
import com.obvero.adprovider.AdUnit;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class InMobiAdProviderTest extends AdEvents {
    private final InMobiAdProvider provider = new InMobiAdProvider();

    @Test
    public void interstitialLoadsAtTheFloorPaysAtImpressionAndCloses() throws Exception {
        provider.configure("Ads", this::received, "{}");
        InMobiSdk.init(activity, "account", null, error -> {});
        // isInitialized turns true right after the SDK init call against the shared activity.
        assertTrue(provider.isInitialized());
        AdUnit unit = provider.getInterstitialAdUnit("1234567890");
        assertTrue(unit.isExpired());
        unit.requestWithCpmFloor(4.5f, false);
        idle();
        assertFalse(unit.isExpired());
        JSONObject loaded = events().get(0);
        assertEquals("inmobi", loaded.getString("network_name"));
        assertFalse(loaded.getString("creative_id").isEmpty());
        // The floor travels as "floor_price", which the stand-in bids: 4.5 per thousand.
        assertEquals(0.0045, loaded.getDouble("revenue"), 1e-7);
        unit.show();
        idle();
        assertTrue(unit.isExpired());
        // The second show finds no ad and reports the fixed expired code -1.
        unit.show();
        idle();
        assertEquals(List.of("OnInterstitialLoadedEvent", "OnInterstitialHiddenEvent", "OnInterstitialAdFailedToDisplayEvent"), actions());
        assertEquals("(code=\"-1\", message=\"Ad was expired\")", last().getString("error_message"));
        // The paid revenue equals the load-time estimate, 4.5 / 1000.
        assertEquals(0.0045, revenue.get(0).getDouble("revenue"), 1e-7);
    }

    @Test
    public void badPlacementIdsFailTheLoadWithTheirCode() throws Exception {
        provider.configure("Ads", this::received, "{}");
        // A non-numeric ID fails on the calling thread, without idle(), with code -1 and the ID
        // quoted in the message.
        provider.getInterstitialAdUnit("abc").requestWithCpmFloor(1f, false);
        assertEquals("(code=\"-1\", message=\"Given ad unit id: \"abc\" was not in the correct format\")",
                last().getString("error_message"));
        AdUnit zero = provider.getInterstitialAdUnit("0");
        // "0" is numeric, so it passes the format check and fails only when the request is
        // answered after idle().
        zero.requestWithCpmFloor(1f, false);
        idle();
        assertEquals("OnInterstitialLoadFailedEvent", last().getString("action"));
        // The code is the status's ordinal: REQUEST_INVALID is the fourth.
        assertEquals("(code=\"3\", message=\"Invalid placement id 0\")", last().getString("error_message"));
        assertTrue(zero.isExpired());
    }
}
