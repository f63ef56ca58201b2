/*
 * Supplies Moloco interstitial units and exposes the app key from this provider's settings.
 */
package com.obvero.molocoadprovider;

import com.obvero.adprovider.AdProvider;
import com.obvero.adprovider.AdUnit;

public class MolocoAdProvider extends AdProvider
{
    @Override
    public AdUnit getInterstitialAdUnit(String adUnitId) {
        return new MolocoInterstitialAdUnit(this, adUnitId);
    }

    public String getAppKey() {
        // A missing key yields "", which the ad unit treats as a load failure.
        return settings.optString("android_app_key", "");
    }
}
