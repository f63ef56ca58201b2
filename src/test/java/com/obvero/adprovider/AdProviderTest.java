/*
 * Checks the JSON that the ad provider sends to Unity and how MolocoAdProvider keeps its settings.
 * unit() builds an AdUnit whose show() does nothing, with fixed network, creative and revenue
 * values that the messages must carry. Messages are read from captured output with sent(), so the
 * key order of the JSON matters.
 */
package com.obvero.adprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obvero.AppCase;
import com.obvero.molocoadprovider.MolocoAdProvider;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class AdProviderTest extends AppCase {
    private static AdUnit unit(String id) {
        // show() is overridden as a no-op because these tests only serialize the unit.
        AdUnit unit = new AdUnit(id) {
            @Override
            public void show() {}
        };
        unit.networkName = "net";
        unit.creativeId = "c1";
        unit.revenue = 0.5f;
        return unit;
    }

    @Test
    public void messagesUseUnitysFieldNamesAndLeaveOutANullError() throws Exception {
        JSONObject loaded = new JSONObject(new Message("OnInterstitialLoadedEvent", unit("u1")).toJson());
        assertEquals("u1", loaded.getString("adunit_id"));
        assertEquals("net", loaded.getString("network_name"));
        assertEquals("c1", loaded.getString("creative_id"));
        // 0.5 converts exactly from float to double, so a delta of 0 holds.
        assertEquals(0.5, loaded.getDouble("revenue"), 0);
        // A message built without an error leaves error_message out instead of writing null.
        assertFalse(loaded.has("error_message"));
        assertEquals("boom", new JSONObject(new Message("A", unit("u1"), "boom").toJson()).getString("error_message"));
    }

    @Test
    public void tokenMessagesCarryTheTokenOrTheError() {
        AdProvider provider = new AdProvider();
        // The first argument, "Ads", becomes the object name in each sent call.
        provider.configure("Ads", null, null);
        provider.sendTokenCollected(unit("u1"), "tok");
        provider.sendTokenFailedToCollect(unit("u2"), "no token");
        assertEquals(List.of(
                "Ads.MessageFromNative({\"action\":\"OnTokenCollected\",\"adunit_id\":\"u1\",\"token\":\"tok\"})",
                "Ads.MessageFromNative({\"action\":\"OnTokenFailedToCollect\",\"adunit_id\":\"u2\",\"error_message\":\"no token\"})"),
                sent());
    }

    @Test
    public void malformedSettingsKeepThePreviousOnes() {
        MolocoAdProvider provider = new MolocoAdProvider();
        provider.configure("Ads", null, "{\"android_app_key\":\"key-1\"}");
        // Broken JSON and an empty string both keep the key from the first configuration.
        provider.configure("Ads", null, "{broken");
        provider.configure("Ads", null, "");
        assertEquals("key-1", provider.getAppKey());
    }
}
