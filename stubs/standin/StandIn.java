// Stand-in support: shared by the SDK stand-ins in stubs/, not part of any real SDK.
package standin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public final class StandIn {
    private StandIn() {}

    /** Delivers an SDK callback later on the main thread, as the real SDKs do. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Play Store services answer only when the Play Store app is on the device. */
    public static boolean playStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
