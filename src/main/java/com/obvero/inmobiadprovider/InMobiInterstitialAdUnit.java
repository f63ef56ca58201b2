/*
 * Wraps one InMobi interstitial placement as an AdUnit. requestWithCpmFloor builds a new
 * InMobiInterstitial with the floor passed as extras and loads it. The inner listener turns InMobi
 * callbacks into provider events, filling in creativeId and revenue on load. show plays the ad
 * only while isExpired is false; otherwise it reports a display failure.
 */
package com.obvero.inmobiadprovider;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.obvero.adprovider.AdUnit;
import com.obvero.logging.TDSLog;

import java.util.Map;

public class InMobiInterstitialAdUnit extends AdUnit {
    private final InMobiAdProvider adProvider;
    /**
     * One listener instance is reused for every InMobiInterstitial this unit creates.
     */
    private final InMobiListener listener;
    private InMobiInterstitial interstitialAd;
    private float cpmFloor;

    public InMobiInterstitialAdUnit(InMobiAdProvider adProvider, String adUnitId) {
        super(adUnitId);
        this.adProvider = adProvider;
        this.listener = new InMobiListener();
        this.networkName = "inmobi";
        this.creativeId = "";
        this.revenue = 0.0f;
    }

    @Override
    public void requestWithCpmFloor(float cpmFloor, boolean autoReload) {
        TDSLog.info("[TDSSDK][Ads][InMobi] Loading interstitial \"" + this.adUnitId + "\" with floor: \"" + cpmFloor + "\"");

        this.cpmFloor = cpmFloor;

        // drop the previous ad and recreate it

        if (this.interstitialAd != null) {
            // The old ad object is dropped rather than reused, and creativeId and revenue are
            // cleared so stale values from the last load are not reported.
            this.interstitialAd = null;
            this.creativeId = "";
            this.revenue = 0.0f;
        }

        long adUnitIdLong;

        try {
            // The ID must be a decimal long such as "1234"; "abc" reports a load failure with code
            // -1, creates no ad, and leaves isExpired true.
            adUnitIdLong = Long.parseLong(this.adUnitId);
        } catch (NumberFormatException e) {
            String error = getErrorString(-1, "Given ad unit id: \"" + this.adUnitId + "\" was not in the correct format");
            TDSLog.error("[TDSSDK][Ads][InMobi] Failed to load interstitial \"" + this.adUnitId + "\" with error: \"" + error + "\"");
            this.adProvider.sendInterstitialFailedToLoad(this, error);
            return;
        }

        // Callbacks for this load arrive on the shared listener, which reports them for this unit.
        this.interstitialAd = new InMobiInterstitial(com.unity3d.player.UnityPlayer.currentContext, adUnitIdLong, this.listener);
        // The floor is sent as its string form, so 1.5f becomes "1.5".
        this.interstitialAd.setExtras(Map.of("floor_price", String.valueOf(cpmFloor), "auction_type", "2"));
        this.interstitialAd.load();
    }

    @Override
    public void show() {
        TDSLog.info("[TDSSDK][Ads][InMobi] Show interstitial \"" + this.adUnitId + "\"");

        if (this.isExpired()) {
            String error = getErrorString(-1, "Ad was expired");
            TDSLog.error("[TDSSDK][Ads][InMobi] Failed to show interstitial \"" + this.adUnitId + "\" with error: \"" + error + "\"");
            this.adProvider.sendInterstitialFailedToDisplay(this, error);
        } else {
            this.interstitialAd.show();
        }
    }

    @Override
    public boolean isExpired() {
        // True both before any load and after the SDK says the ad can no longer be shown.
        return this.interstitialAd == null || !this.interstitialAd.isReady();
    }

    private String getErrorString(InMobiAdRequestStatus error) {
        // The code is the status enum's ordinal, i.e. its position in the enum, not a server error
        // number.
        return getErrorString(error.getStatusCode().ordinal(), error.getMessage());
    }

    private String getErrorString(int code, String message) {
        return "(code=\"" + code + "\", message=\"" + message + "\")";
    }

    private class InMobiListener extends InterstitialAdEventListener {
        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
            TDSLog.info("[TDSSDK][Ads][InMobi] Loaded interstitial \"" + InMobiInterstitialAdUnit.this.adUnitId + "\"");
            InMobiInterstitialAdUnit.this.creativeId = info.getCreativeID();
            // The bid is divided by 1000, so a bid of 2.5 becomes a revenue of 0.0025.
            InMobiInterstitialAdUnit.this.revenue = (float) (info.getBid() / 1000.0);
            InMobiInterstitialAdUnit.this.adProvider.sendInterstitialLoaded(InMobiInterstitialAdUnit.this);
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial ad, @NonNull InMobiAdRequestStatus status) {
            String error = getErrorString(status);
            TDSLog.warning("[TDSSDK][Ads][InMobi] Failed to load interstitial \"" + InMobiInterstitialAdUnit.this.adUnitId + "\" with error: \"" + error + "\"");
            InMobiInterstitialAdUnit.this.adProvider.sendInterstitialFailedToLoad(InMobiInterstitialAdUnit.this, error);
        }

        @Override
        public void onAdImpression(@NonNull InMobiInterstitial ad) {
            TDSLog.info("[TDSSDK][Ads][InMobi] Interstitial impression \"" + InMobiInterstitialAdUnit.this.adUnitId + "\"");
            // Revenue is reported on impression using the value stored at load time.
            InMobiInterstitialAdUnit.this.adProvider.sendInterstitialRevenuePaid(InMobiInterstitialAdUnit.this);
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial ad) {
            String error = getErrorString(-1, "Unknown error - Ad probably expired");
            TDSLog.error("[TDSSDK][Ads][InMobi] Failed to show interstitial \"" + InMobiInterstitialAdUnit.this.adUnitId + "\" with error: \"" + error + "\"");
            InMobiInterstitialAdUnit.this.adProvider.sendInterstitialFailedToDisplay(InMobiInterstitialAdUnit.this, error);
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial ad, @NonNull Map<Object, Object> map) {
            TDSLog.info("[TDSSDK][Ads][InMobi] Interstitial clicked \"" + InMobiInterstitialAdUnit.this.adUnitId + "\"");
            InMobiInterstitialAdUnit.this.adProvider.sendInterstitialClicked(InMobiInterstitialAdUnit.this);
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial ad) {
            TDSLog.info("[TDSSDK][Ads][InMobi] Interstitial closed \"" + InMobiInterstitialAdUnit.this.adUnitId + "\"");
            InMobiInterstitialAdUnit.this.adProvider.sendInterstitialClosed(InMobiInterstitialAdUnit.this);
        }
    }
}
