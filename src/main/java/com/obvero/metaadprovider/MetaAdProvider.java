/*
 * Hands out a MetaInterstitialAdUnit bound to this provider for each requested interstitial ad
 * unit ID.
 */
package com.obvero.metaadprovider;

import com.obvero.adprovider.AdProvider;
import com.obvero.adprovider.AdUnit;

public class MetaAdProvider extends AdProvider
{
    @Override
    public AdUnit getInterstitialAdUnit(String adUnitId) {
        return new MetaInterstitialAdUnit(this, adUnitId);
    }
}
