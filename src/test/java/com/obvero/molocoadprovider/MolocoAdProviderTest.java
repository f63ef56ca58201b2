/*
 * Checks that the Moloco provider needs an app key from the configuration JSON before its adapter
 * initialises. It then loads and shows an interstitial at a floor, and builds a new adapter after
 * an initialisation failure. Loading finishes off the looper idle() drains, so cases wait with
 * idleUntil on the count of sent messages.
 */
package com.obvero.molocoadprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvero.AdEvents;
import com.obvero.adprovider.AdUnit;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class MolocoAdProviderTest extends AdEvents {
    private final MolocoAdProvider provider = new MolocoAdProvider();

    @Test
    public void interstitialInitializesTheAdapterLoadsAndShows() throws Exception {
        provider.configure("Ads", this::received, "{}");
        AdUnit unit = provider.getInterstitialAdUnit("unit");
        // With "{}" there is no android_app_key, so the request fails at once with code -1.
        unit.requestWithCpmFloor(2.5f, false);
        assertEquals("(code=\"-1\", message=\"Adapter will not initialize, app key was empty\")", last().getString("error_message"));
        // Reconfiguring with a key lets the same unit load on its next request.
        provider.configure("Ads", this::received, "{\"android_app_key\":\"key-1\"}");
        unit.requestWithCpmFloor(2.5f, false);
        idleUntil(() -> sent().size() == 2);
        JSONObject loaded = last();
        assertEquals("OnInterstitialLoadedEvent", loaded.getString("action"));
        assertFalse(loaded.getString("creative_id").isEmpty());
        // 2.5 / 1000 = 0.0025 per impression.
        assertEquals(0.0025, loaded.getDouble("revenue"), 1e-7);
        unit.show();
        idleUntil(() -> sent().size() == 3);
        assertEquals("OnInterstitialHiddenEvent", last().getString("action"));
        assertEquals(0.0025, revenue.get(0).getDouble("revenue"), 1e-7);
        assertTrue(unit.isExpired());
    }

    @Test
    public void aFailedAdapterIsReplacedOnTheNextRequest() throws Exception {
        provider.configure("Ads", this::received, "{\"android_app_key\":\"key-1\"}");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the adapter fails to initialise on the first request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdUnit unit = provider.getInterstitialAdUnit("unit");
        unit.requestWithCpmFloor(1f, false);
        idle();
        // With the network restored, the next request replaces the failed adapter and loads.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        unit.requestWithCpmFloor(1f, false);
        idleUntil(() -> sent().size() == 2);
        assertEquals(List.of("OnInterstitialLoadFailedEvent", "OnInterstitialLoadedEvent"), actions());
        assertEquals("(code=\"-1\", message=\"Adapter failed to initialize\")", events().get(0).getString("error_message"));
    }
}
