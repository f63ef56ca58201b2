/*
 * Exercises the Google ad provider's interstitial and rewarded units through the events they send
 * to the game: load, click, hide, reward, display failure and revenue. Each case uses the provider
 * configured with the receiver inherited from AdEvents. It requests an ad at a CPM floor, lets the
 * looper run with idle(), and then checks the recorded actions and revenue list. Several cases use
 * reflection on private fields, either to reach the SDK callback or to age a loaded ad. Revenue is
 * per impression, the CPM floor divided by 1000.
 */
package com.obvero.googleadprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvero.AdEvents;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.obvero.adprovider.AdUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

public class GoogleAdProviderTest extends AdEvents {
    /**
     * One unit ID per ad type; the empty ID used later is the one that triggers the invalid-ID
     * load failure.
     */
    private static final String INTERSTITIAL = "ca-app-pub-1234567890123456/1111111111";
    private static final String REWARDED = "ca-app-pub-1234567890123456/2222222222";

    private final GoogleAdProvider provider = new GoogleAdProvider();

    @Before
    public void configure() {
        // Runs before every case, with an empty JSON settings object and the recording receiver.
        provider.configure("Ads", this::received, "{}");
    }

    @Test
    public void interstitialLoadsShowsOnceAndPays() throws Exception {
        AdUnit unit = provider.getInterstitialAdUnit(INTERSTITIAL);
        unit.requestWithCpmFloor(2.5f, false);
        idle();
        JSONObject loaded = events().get(0);
        assertEquals("OnInterstitialLoadedEvent", loaded.getString("action"));
        assertEquals(INTERSTITIAL, loaded.getString("adunit_id"));
        assertEquals("AdMob Network", loaded.getString("network_name"));
        assertFalse(loaded.getString("creative_id").isEmpty());
        // A 2.5 CPM floor gives an estimated revenue of 2.5 / 1000 = 0.0025 per impression.
        assertEquals(0.0025, loaded.getDouble("revenue"), 1e-7);

        // A click comes only from the user, through the callback that the unit handed the ad.
        Field ad = GoogleInterstitialAdUnit.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        // The callback is read from the SDK's ad object itself, so the click travels the same path
        // a real one would.
        Field callback = FullScreenAd.class.getDeclaredField("fullScreenContentCallback");
        callback.setAccessible(true);
        ((FullScreenContentCallback) callback.get(ad.get(unit))).onAdClicked();
        unit.show();
        idle();
        // A second show after the ad has closed fails to display and produces no second revenue
        // event, so the ad shows once and pays once.
        unit.show();
        idle();
        assertEquals(List.of("OnInterstitialLoadedEvent", "OnInterstitialClickedEvent", "OnInterstitialHiddenEvent",
                "OnInterstitialAdFailedToDisplayEvent"), actions());
        assertEquals(1, revenue.size());
        assertEquals("OnInterstitialAdRevenuePaidEvent", revenue.get(0).getString("action"));
        assertEquals(0.0025, revenue.get(0).getDouble("revenue"), 1e-7);
    }

    @Test
    public void rewardedGrantsTheRewardOnlyWhenShown() throws Exception {
        AdUnit unit = provider.getRewardedVideoAdUnit(REWARDED);
        unit.requestWithCpmFloor(1.0f, false);
        idle();
        unit.show();
        idle();
        unit.show();
        idle();
        assertEquals(List.of("OnRewardedAdLoadedEvent", "OnRewardedAdReceivedRewardEvent", "OnRewardedAdHiddenEvent",
                "OnRewardedAdFailedToDisplayEvent"), actions());
        assertEquals("OnRewardedAdRevenuePaidEvent", revenue.get(0).getString("action"));
    }

    @Test
    public void floorIsSentInTruncatedCentsAndThePaidValueReplacesTheEstimate() throws Exception {
        AdUnit unit = provider.getInterstitialAdUnit(INTERSTITIAL);
        unit.requestWithCpmFloor(1.239f, false);
        idle();
        // 1.239 is estimated at 0.001239, while "rusd" carries 123 cents, which pays 1230 micros.
        assertEquals(0.001239, unit.revenue, 1e-8);
        unit.show();
        idle();
        // After show, the paid value replaces the estimate both on the unit and in the revenue
        // event.
        assertEquals(0.00123, unit.revenue, 1e-8);
        assertEquals(0.00123, revenue.get(0).getDouble("revenue"), 1e-8);
        // 4.2f is 4.1999998... in binary, yet its decimal value sends "420": 4200 micros, in both units.
        for (AdUnit fourTwo : List.of(provider.getInterstitialAdUnit(INTERSTITIAL), provider.getRewardedVideoAdUnit(REWARDED))) {
            fourTwo.requestWithCpmFloor(4.2f, false);
            idle();
            fourTwo.show();
            idle();
            // Checks the newest revenue event after each show, so both the interstitial and the
            // rewarded path are covered.
            assertEquals(0.0042, revenue.get(revenue.size() - 1).getDouble("revenue"), 1e-8);
        }
        // 1.2345678 gives 1.234567: the seventh digit is dropped, not rounded up to 1.234568.
        assertEquals(1.234567f, provider.roundToSixDigits(1.2345678f), 0f);
    }

    @Test
    public void aNewRequestDropsTheOldAdAndAFailedLoadIsReported() throws Exception {
        AdUnit unit = provider.getInterstitialAdUnit(INTERSTITIAL);
        unit.requestWithCpmFloor(2.5f, false);
        idle();
        assertFalse(unit.isExpired());
        // A new request expires the loaded ad at once, before any load answers, and clears
        // creativeId and revenue.
        unit.requestWithCpmFloor(3f, false);
        assertTrue(unit.isExpired());
        assertEquals("", unit.creativeId);
        assertEquals(0f, unit.revenue, 0f);

        // An empty ad unit ID fails the load, and the failure event carries the SDK's message.
        AdUnit empty = provider.getInterstitialAdUnit("");
        empty.requestWithCpmFloor(1f, false);
        idle();
        JSONObject failed = events().get(events().size() - 1);
        assertEquals("OnInterstitialLoadFailedEvent", failed.getString("action"));
        assertTrue(failed.getString("error_message").contains("Invalid ad unit ID"));
    }

    @Test
    public void aRequestFromTheGameThreadRightAfterShowStillShowsTheCheckedAd() throws Exception {
        for (AdUnit unit : List.of(provider.getInterstitialAdUnit(INTERSTITIAL), provider.getRewardedVideoAdUnit(REWARDED))) {
            unit.requestWithCpmFloor(2f, false);
            idle();
            // show and an immediate new request run together on another thread; show still uses
            // the ad checked before the request, so hidden, and for rewarded the reward, come
            // before the next loaded event.
            Thread game = new Thread(() -> {
                unit.show();
                unit.requestWithCpmFloor(2f, false);
            });
            game.start();
            game.join();
            idle();
        }
        assertEquals(List.of("OnInterstitialLoadedEvent", "OnInterstitialHiddenEvent", "OnInterstitialLoadedEvent",
                "OnRewardedAdLoadedEvent", "OnRewardedAdReceivedRewardEvent", "OnRewardedAdHiddenEvent", "OnRewardedAdLoadedEvent"), actions());
    }

    @Test
    public void anAdExpiresAfterAnHourAndAnExpiredOrMissingAdIsNotShown() throws Exception {
        AdUnit unit = provider.getRewardedVideoAdUnit(REWARDED);
        // Showing before any request reports an expired ad, which is the first event.
        unit.show();
        unit.requestWithCpmFloor(2f, false);
        idle();
        Field loadedAt = GoogleRewardedVideoAdUnit.class.getDeclaredField("loadedAtMs");
        loadedAt.setAccessible(true);
        // loadedAtMs is moved back to either side of the one-hour limit: 59 minutes is still
        // valid, 61 is expired.
        loadedAt.set(unit, System.currentTimeMillis() - Duration.ofMinutes(59).toMillis());
        assertFalse(unit.isExpired());
        loadedAt.set(unit, System.currentTimeMillis() - Duration.ofMinutes(61).toMillis());
        assertTrue(unit.isExpired());
        unit.show();
        idle();
        List<JSONObject> events = events();
        assertEquals("Ad was expired", events.get(0).getString("error_message"));
        assertEquals("OnRewardedAdLoadedEvent", events.get(1).getString("action"));
        assertEquals("Ad was expired", events.get(2).getString("error_message"));
        // No ad was ever shown, so nothing was paid.
        assertTrue(revenue.isEmpty());
    }
}
