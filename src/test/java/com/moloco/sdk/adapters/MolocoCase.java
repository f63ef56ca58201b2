/*
 * Gives Moloco adapter tests one listener for every callback interface. It records each callback
 * into shared lists that tests read and wait on. It also has helpers that clear the SDK's static
 * appKey and appContext for one test and put them back afterwards, and one that takes the network
 * away.
 */
package com.moloco.sdk.adapters;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.InterstitialAdShowListener;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoAdapterBannerListener;
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener;
import com.obvero.AppCase;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records every Moloco callback as "event" or "event:detail", with the thread it came on; restores
 * the Moloco SDK stand-in's state after a test that forgets it.
 */
public abstract class MolocoCase extends AppCase {
    /**
     * Copy-on-write lists, because callbacks can be recorded on threads other than the one reading
     * them.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * threads holds, at each index, the name of the thread that delivered the event at the same
     * index of events.
     */
    protected final List<String> threads = new CopyOnWriteArrayList<>();
    protected final Listener listener = new Listener();
    /**
     * Null unless forgetSdk ran; it then holds the saved appKey and appContext values, in that
     * order.
     */
    private Object[] forgotten;

    @After
    public void restoreSdk() throws Exception {
        // A test that never called forgetSdk leaves the fields untouched.
        if (forgotten != null) {
            field("appKey").set(null, forgotten[0]);
            field("appContext").set(null, forgotten[1]);
        }
    }

    /** The Moloco SDK as before its first initialize, until the test ends. */
    protected void forgetSdk() throws Exception {
        // The current values are saved before the fields are cleared, so restoreSdk can put them
        // back after the test.
        forgotten = new Object[] {field("appKey").get(null), field("appContext").get(null)};
        field("appKey").set(null, null);
        field("appContext").set(null, null);
    }

    private static Field field(String name) throws Exception {
        // Both fields are read and written with a null receiver, which reflection allows only for
        // static fields.
        Field field = Moloco.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected void networkOff() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /**
     * Passes idleUntil a condition that holds once at least count events are recorded, counted
     * from the start of the test, not from this call.
     */
    protected void awaitEvents(int count) throws InterruptedException {
        idleUntil(() -> events.size() >= count);
    }

    protected class Listener implements AdLoad.Listener, InterstitialAdShowListener, RewardedInterstitialAdShowListener,
            MolocoAdapterBannerListener, MolocoAdapterInitializationListener {
        private void record(String event) {
            // The thread is added before the event, so a waiter that sees count events also finds
            // count thread names.
            threads.add(Thread.currentThread().getName());
            events.add(event);
        }

        /**
         * e.g. "status:INITIALIZED".
         */
        @Override public void onAdapterInitializationStatus(MolocoAdapterStatus status) { record("status:" + status); }
        @Override public void onAdLoadSuccess(MolocoAd ad) { record("loaded:" + ad.getRevenue()); }
        /**
         * Failures record the error type, e.g. "loadFailed:AD_LOAD_FAILED_SDK_NOT_INIT", while
         * load successes record the ad's revenue.
         */
        @Override public void onAdLoadFailed(MolocoAdError error) { record("loadFailed:" + error.getErrorType()); }
        @Override public void onAdLoaded(MolocoAd ad, Banner view) { record("bannerLoaded:" + ad.getRevenue()); }
        @Override public void onAdShowSuccess(MolocoAd ad) { record("shown"); }
        @Override public void onAdShowFailed(MolocoAdError error) { record("showFailed:" + error.getErrorType()); }
        @Override public void onAdHidden(MolocoAd ad) { record("hidden"); }
        @Override public void onAdClicked(MolocoAd ad) { record("clicked"); }
        @Override public void onUserRewarded(MolocoAd ad) { record("rewarded"); }
        @Override public void onRewardedVideoStarted(MolocoAd ad) { record("started"); }
        @Override public void onRewardedVideoCompleted(MolocoAd ad) { record("completed"); }
    }
}
