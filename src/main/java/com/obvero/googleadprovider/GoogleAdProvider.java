/*
 * Google Mobile Ads side of the ad provider: it creates the interstitial and rewarded video units,
 * each keeping this provider so its load and display callbacks can report back through it. It also
 * gives them two helpers: one names the network that served an ad, and one cuts a price to six
 * decimals.
 */
package com.obvero.googleadprovider;

import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.obvero.adprovider.AdProvider;
import com.obvero.adprovider.AdUnit;

public class GoogleAdProvider extends AdProvider {
    public String resolveNetwork(final ResponseInfo pResponseInfo) {
        if (pResponseInfo != null) {
            final AdapterResponseInfo lAdapterResponseInfo = pResponseInfo
                    .getLoadedAdapterResponseInfo();
            if (lAdapterResponseInfo != null) {
                return lAdapterResponseInfo.getAdSourceName();
            }

        }
        // Used when there is no response info or no adapter that loaded the ad.
        return "Google AdMob";
    }

    /**
     * Truncates toward zero rather than rounding: 1.2345678 gives 1234567.8, cut to 1234567, then
     * 1.234567. Above about 2147.48 the int cast saturates at Integer.MAX_VALUE.
     */
    public float roundToSixDigits(final float pValue) {
        return (int) (pValue * 1_000_000) / 1_000_000f;
    }

    @Override
    public AdUnit getInterstitialAdUnit(final String pAdUnitId) {
        return new GoogleInterstitialAdUnit(this, pAdUnitId);
    }

    @Override
    public AdUnit getRewardedVideoAdUnit(final String pAdUnitId) {
        return new GoogleRewardedVideoAdUnit(this, pAdUnitId);
    }
}
