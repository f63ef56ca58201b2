// Stand-in for the Meta Audience Network SDK's AdSettings: the process-wide test mode.
package com.facebook.ads;

import android.content.Context;

public class AdSettings {
    private static volatile boolean testMode;

    public static void setTestMode(boolean testMode) {
        AdSettings.testMode = testMode;
    }

    public static boolean isTestMode(Context context) {
        return testMode;
    }
}
