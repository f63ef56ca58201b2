package com.obvero;

import android.app.ActivityManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class MemoryPlugin
{
    /**
     * The device's memory figures, in bytes, as the activity manager reports them now.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo()
    {
        final Context context = UnityPlayer.currentActivity.getApplicationContext();
        final ActivityManager activityManager = ( ActivityManager ) context.getSystemService( Context.ACTIVITY_SERVICE );
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo( memoryInfo );
        return memoryInfo;
    }
}
