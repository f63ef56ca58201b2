/*
 * Plugs InMobi into AdProvider: readiness follows the InMobi SDK, and each interstitial request
 * gets a fresh unit bound to this provider.
 */
package com.obvero.inmobiadprovider;

import com.inmobi.sdk.InMobiSdk;
import com.obvero.adprovider.AdProvider;
import com.obvero.adprovider.AdUnit;

public class InMobiAdProvider extends AdProvider {
    @Override
    public boolean isInitialized() {
        return InMobiSdk.isSDKInitialized();
    }

    @Override
    public AdUnit getInterstitialAdUnit(String adUnitId) {
        return new InMobiInterstitialAdUnit(this, adUnitId);
    }
}
