// Stand-in for the Liftoff (Vungle) SDK's BaseAdListener.
package com.vungle.ads;

public interface BaseAdListener {
    void onAdLoaded(BaseAd ad);

    void onAdStart(BaseAd ad);

    void onAdFailedToLoad(BaseAd ad, VungleError adError);

    void onAdImpression(BaseAd ad);

    void onAdFailedToPlay(BaseAd ad, VungleError adError);

    void onAdClicked(BaseAd ad);

    void onAdLeftApplication(BaseAd ad);

    void onAdEnd(BaseAd ad);
}
