/*
 * Fetches the device's advertising ID and limit-ad-tracking flag on a background thread and
 * reports them to a Unity game object. getIDFA supplies the current Unity activity as the context.
 * The worker thread stores the result in cachedResult before sending OnSuccess, so getCachedIDFA
 * returns it from then on. Any exception is logged and sent as OnError with an empty string.
 */
package com.obvero.idfaplugin;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class IDFAPlugin
{
    static String gameObjectName = "IDFAPluginAndroidCallback";
    /**
     * Stays null until a lookup succeeds; a failed lookup leaves any earlier value in place.
     */
    static String cachedResult = null;

    public static String getCachedIDFA()
    {
        return cachedResult;
    }

    public static void getIDFA()
    {
        getIDFAWithContext(com.unity3d.player.UnityPlayer.currentActivity);
    }

    public static void getIDFAWithContext(final Context context)
    {
        try
        {
            // The lookup runs on its own thread because getAdvertisingIdInfo blocks and may not be
            // called on the main thread; the result comes back only through UnitySendMessage.
            Thread getIdThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        String idfa = null;

                        if (adInfo != null)
                        {
                            idfa = adInfo.getId();
                        }

                        boolean isLAT = false;

                        if (adInfo != null)
                        {
                            isLAT = adInfo.isLimitAdTrackingEnabled();
                        }

                        // Format: [idfa];[isLAT]
                        cachedResult = String.format("%s;%s", idfa, isLAT);

                        // With a null Info the message is "null;false", since %s prints a null
                        // reference as the word null.
                        com.unity3d.player.UnityPlayer.UnitySendMessage(gameObjectName, "OnSuccess", cachedResult);
                    }
                    catch (Exception e)
                    {
                        Log.e("Unity","[IDFAPlugin] IDFAPlugin.getIDFA()" + Log.getStackTraceString(e));
                        com.unity3d.player.UnityPlayer.UnitySendMessage(gameObjectName, "OnError", "");
                    }
                }
            });

            getIdThread.start();
        }
        catch(Exception e)
        {
            Log.e("Unity","[IDFAPlugin] IDFAPlugin.getIDFA()" + Log.getStackTraceString(e));
            com.unity3d.player.UnityPlayer.UnitySendMessage(gameObjectName, "OnError", "");
        }
    }
}
