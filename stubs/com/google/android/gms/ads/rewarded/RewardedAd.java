// Stand-in for Google Mobile Ads' RewardedAd (see FullScreenAd): the reward is one item.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(AdRequest adRequest) {
        super(adRequest);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        answerLoad(adUnitId, new RewardedAd(adRequest), callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    /**
     * Ignores the activity; the reward is fixed at one, not the ad unit's configured amount.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showOnce(() -> listener.onUserEarnedReward(new RewardItem(1)));
    }
}
