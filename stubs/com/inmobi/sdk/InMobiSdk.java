// Stand-in for the InMobi SDK's InMobiSdk: init, which the host calls, succeeds for a non-empty
// account id.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

import standin.StandIn;

public class InMobiSdk {
    private static volatile boolean initialized;

    public static void init(Context context, String accountId, JSONObject consentObject, SdkInitializationListener listener) {
        final Error error = (accountId == null || accountId.isEmpty()) ? new Error("Account id cannot be empty") : null;
        initialized = error == null;
        StandIn.post(() -> listener.onInitializationComplete(error));
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }
}
