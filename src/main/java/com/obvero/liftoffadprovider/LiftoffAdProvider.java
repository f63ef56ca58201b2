/*
 * Plugs Liftoff into AdProvider by handing out a new interstitial unit bound to this provider for
 * each request.
 */
package com.obvero.liftoffadprovider;

import com.obvero.adprovider.AdProvider;
import com.obvero.adprovider.AdUnit;

public class LiftoffAdProvider extends AdProvider {
    @Override
    public AdUnit getInterstitialAdUnit(String adUnitId) {
        return new LiftoffInterstitialAdUnit(this, adUnitId);
    }
}
