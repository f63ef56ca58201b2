/*
 * Loads and shows Google rewarded videos for one ad unit id, holding at most one loaded ad and
 * reporting each lifecycle step, including the earned reward, to the owning GoogleAdProvider.
 * requestWithCpmFloor drops any held ad and resets its fields, then sends a load request on the UI
 * thread with the floor as a network extra. The load callback stores the ad, network name,
 * response id, estimated revenue and load time, and wires the paid and full-screen listeners. show
 * reads the held ad, refuses it when isExpired reports it missing or more than an hour old, and
 * otherwise shows it with a reward listener.
 */
package com.obvero.googleadprovider;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.obvero.adprovider.AdUnit;
import com.obvero.logging.TDSLog;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;

public class GoogleRewardedVideoAdUnit extends AdUnit {
    private final GoogleAdProvider adProvider;
    /**
     * Null until a load succeeds and again after the next request clears it; isExpired treats null
     * as expired.
     */
    private RewardedAd rewardedVideoAd;
    /**
     * Wall-clock time of the last successful load, read by isExpired; zero while no ad is held.
     */
    private long loadedAtMs;

    public GoogleRewardedVideoAdUnit(final GoogleAdProvider pAdProvider, final String pAdUnitId) {
        super(pAdUnitId);
        adProvider = pAdProvider;
        // Defaults for a unit with nothing loaded; requestWithCpmFloor restores the same values
        // before each new load.
        networkName = "Google AdMob";
        creativeId = "";
        revenue = 0.0f;
    }

    @Override
    public void requestWithCpmFloor(final float pCpmFloor, final boolean pAutoRetry) {
        // Clearing the held ad first means a show between this request and its load result reports
        // the ad as expired instead of showing the previous one.
        if (rewardedVideoAd != null) {
            rewardedVideoAd = null;
            networkName = "Google AdMob";
            creativeId = "";
            revenue = 0.0f;
            loadedAtMs = 0;
        }

        // The load call and its callbacks run on the Android UI thread, and this method returns
        // before the load finishes, so callers learn the outcome through the provider's loaded or
        // failed events.
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            final Bundle lRequestExtras = new Bundle();
            // The floor is sent as whole hundredths in a string: 1.25 becomes "1.25", moved two
            // places to 125, then "125". intValue drops any further digits, so 0.999 gives 99.
            lRequestExtras.putString(
                    "rusd",
                    Integer.toString(new BigDecimal(Float.toString(pCpmFloor)).movePointRight(2).intValue())
            );

            final RewardedAdLoadCallback lAdLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(final RewardedAd pRewardedVideoAd) {
                    TDSLog.info("[TDSSDK][Ads][Google] Loaded rewarded video");
                    rewardedVideoAd = pRewardedVideoAd;

                    networkName = adProvider
                            .resolveNetwork(pRewardedVideoAd.getResponseInfo());
                    creativeId = pRewardedVideoAd.getResponseInfo().getResponseId();
                    // Estimated revenue until a paid event arrives: the floor cut to six decimals,
                    // times 0.001. A floor of 2.0 gives 0.002.
                    revenue = adProvider.roundToSixDigits(pCpmFloor) * 0.001f;
                    // Starts the one-hour window that isExpired checks.
                    loadedAtMs = System.currentTimeMillis();

                    pRewardedVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(final AdValue pAdValue) {
                            TDSLog.info("[TDSSDK][Ads][Google] Paid "
                                    + pAdValue.getValueMicros()
                                    + " currencyCode "
                                    + pAdValue.getCurrencyCode()
                                    + " precision "
                                    + pAdValue.getPrecisionType()
                            );
                            // Replaces the estimate with the reported value before the provider is
                            // told. Micros are divided by a million, so 1500 micros gives 0.0015.
                            revenue = pAdValue.getValueMicros() / 1_000_000f;
                            adProvider.sendRewardedVideoRevenuePaid(GoogleRewardedVideoAdUnit.this);
                        }
                    });
                    pRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            TDSLog.info("[TDSSDK][Ads][Google] Rewarded video click");
                            adProvider.sendRewardedVideoClicked(
                                    GoogleRewardedVideoAdUnit.this
                            );
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            TDSLog.info("[TDSSDK][Ads][Google] Rewarded video closed");
                            adProvider.sendRewardedVideoClosed(
                                    GoogleRewardedVideoAdUnit.this
                            );
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(final AdError pAdError) {
                            TDSLog.info("[TDSSDK][Ads][Google] Rewarded video failed to display");
                            adProvider.sendRewardedVideoFailedToDisplay(
                                    GoogleRewardedVideoAdUnit.this,
                                    pAdError.getMessage()
                            );
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {}

                        @Override
                        public void onAdImpression() {}
                    });
                    // Sent last, after the ad, its fields and both listeners are in place, so the
                    // provider sees a ready unit.
                    adProvider.sendRewardedVideoLoaded(GoogleRewardedVideoAdUnit.this);
                }

                @Override
                public void onAdFailedToLoad(final LoadAdError pLoadAdError) {
                    TDSLog.warning("[TDSSDK][Ads][Google] Failed to load rewarded video");
                    TDSLog.warning(pLoadAdError.toString());
                    // The held ad stays null on this path, so isExpired keeps returning true and
                    // show reports a display failure.
                    adProvider.sendRewardedVideoFailedToLoad(
                            GoogleRewardedVideoAdUnit.this,
                            pLoadAdError.getMessage()
                    );
                }
            };

            final AdRequest lAdRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, lRequestExtras)
                    .build();
            RewardedAd.load(
                    UnityPlayer.currentActivity,
                    adUnitId,
                    lAdRequest,
                    lAdLoadCallback
            );
        });
    }

    @Override
    public void show() {
        TDSLog.info("[TDSSDK][Ads][Google] Show rewarded video \"" + adUnitId + "\"");

        // Taken before the check, since a request from the game thread may clear the field; the
        // check then sees it cleared, or this copy is the ad it passed.
        final RewardedAd lRewardedVideoAd = rewardedVideoAd;
        // Expired covers both no ad held and an ad loaded more than an hour ago; in either case
        // the provider gets a display failure and nothing is shown.
        if (isExpired()) {
            TDSLog.error("[TDSSDK][Ads][Google] Failed to show rewarded video \""
                    + adUnitId
                    + "\" with error: \"Ad was expired\"");
            adProvider.sendRewardedVideoFailedToDisplay(this, "Ad was expired");
            return;
        }

        // Shows the copy taken above rather than reading the field again on the UI thread.
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // This listener runs when the user earns the reward. The item's amount is used only in
            // the log line, and the provider receives the unit, not the item.
            lRewardedVideoAd.show(UnityPlayer.currentActivity, item -> {
                TDSLog.info("[TDSSDK][Ads][Google] Rewarded video reward received "
                        + item.getAmount());
                adProvider.sendRewardedVideoRewardReceived(GoogleRewardedVideoAdUnit.this);
            });
        });
    }

    @Override
    public boolean isExpired() {
        if (rewardedVideoAd == null) {
            return true;
        }
        // Strictly greater: an ad exactly 3,600,000 ms old still counts as fresh, and one
        // millisecond more makes it expired.
        return System.currentTimeMillis() - loadedAtMs > 3_600_000L;
    }
}
