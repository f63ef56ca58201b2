// Stand-in for the Liftoff (Vungle) SDK's VungleAds: the bidding token is built from the app's
// package and the time.
package com.vungle.ads;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import standin.StandIn;

public class VungleAds {
    public static void getBiddingToken(Context context, BidTokenCallback callback) {
        if (context == null) {
            StandIn.post(() -> callback.onBidTokenError("Context is null"));
            return;
        }
        final String source = context.getPackageName() + ":" + System.currentTimeMillis();
        final String token = Base64.encodeToString(source.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        StandIn.post(() -> callback.onBidTokenCollected(token));
    }
}
