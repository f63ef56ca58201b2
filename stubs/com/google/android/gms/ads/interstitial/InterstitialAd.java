// Stand-in for Google Mobile Ads' InterstitialAd (see FullScreenAd).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd(AdRequest adRequest) {
        super(adRequest);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        answerLoad(adUnitId, new InterstitialAd(adRequest), callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    /**
     * The activity is ignored; nothing is drawn, only the callbacks run.
     */
    public void show(Activity activity) {
        showOnce(() -> {});
    }
}
