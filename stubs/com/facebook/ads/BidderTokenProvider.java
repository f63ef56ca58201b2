// Stand-in for the Meta Audience Network SDK's BidderTokenProvider: the token is built from the
// app's package and the time.
package com.facebook.ads;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        final String source = context.getPackageName() + ":" + System.currentTimeMillis();
        return Base64.encodeToString(source.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
