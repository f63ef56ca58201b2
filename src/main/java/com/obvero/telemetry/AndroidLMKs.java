package com.obvero.telemetry;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class AndroidLMKs
{
    private static final String TAG = "Unity";
    
    /**
     * Returns the wall-clock time in milliseconds of the most recent exit, but only if that exit
     * was a low-memory kill. It returns 0 in every other case, including unsupported versions or
     * devices and errors, so callers cannot tell those cases apart.
     */
    public static long getLastLowMemoryExitTimestamp()
    {
        try
        {
            // ApplicationExitInfo requires Android 11 or above.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            {
                Log.w(TAG, "[TDSSDK][Telemetry] ApplicationExitInfo API not supported on this Android version.");
                return 0;
            }

            // Checks if the device specifically supports low memory kill reports.
            if(!ActivityManager.isLowMemoryKillReportSupported())
            {
                Log.w(TAG, "[TDSSDK][Telemetry] ApplicationExitInfo API not supported on this device.");
                return 0;
            }

            // Gets Android activity manager information to be able to query for termination reasons.
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // Retrieves the reasons why the app died. Only 1 entry is requested since only the most recent
            // reason is of interest.
            int maxEventsToRetrieve = 1;
            // Pid 0 asks for exits of any process of this package, not only the current one.
            List<ApplicationExitInfo> infos = activityManager.getHistoricalProcessExitReasons(context.getPackageName(),
                    0, maxEventsToRetrieve);
            
            // No recorded termination reason.
            if(infos.isEmpty())
            {
                return 0;
            }

            // Checks the first (and only entry, most recent) and checks if the termination reason was because
            // of the LMKs.
            ApplicationExitInfo firstInfo = infos.get(0);
            int reason = firstInfo.getReason();
            // Only the latest exit is checked, so an older low-memory kill hidden behind a newer
            // exit of another kind is never reported.
            if(reason != ApplicationExitInfo.REASON_LOW_MEMORY)
            {
                return 0;
            }
            
            // At this point the app was terminated by the LMKs, so we can get when it happened.
            return firstInfo.getTimestamp();
        }
        catch (Exception e)
        {
            Log.e(TAG, "[TDSSDK][Telemetry] Error checking LMK exit reason: " + e.getMessage());
            return 0;
        }
    }
}
