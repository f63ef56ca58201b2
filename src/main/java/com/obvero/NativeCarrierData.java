/*
 * Builds a small JSON string describing the mobile carrier and data state for the Unity side, or
 * returns null when the device lacks the telephony feature. getCarrierData checks the feature,
 * then passes the TelephonyManager to the builder.
 */
package com.obvero;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NativeCarrierData
{
    public static String getCarrierData()
    {
        final Context context = UnityPlayer.currentActivity.getApplicationContext();
        final PackageManager packageManager = context.getPackageManager();

        if ( packageManager.hasSystemFeature( PackageManager.FEATURE_TELEPHONY ) == false )
        {
            logWarning( "Failed to get carrier data - device does not implement FEATURE_TELEPHONY." );
            return null;
        }

        final TelephonyManager telephonyManager = ( TelephonyManager ) context.getSystemService( Context.TELEPHONY_SERVICE );

        return buildCarrierDataJson( telephonyManager );
    }


    private static String buildCarrierDataJson( final TelephonyManager telephonyManager )
    {
        final StringBuilder stringBuilder = new StringBuilder();

        // Each value is written inside quotes as raw text, so the numeric data state arrives as a
        // string such as "0", and a null operator name appears as the text null.
        stringBuilder.append( "{\"networkOperatorName\":\"" ).append( telephonyManager.getNetworkOperatorName() )
                     .append( "\",\"simOperatorName\":\"" ).append( telephonyManager.getSimOperatorName() )
                     .append( "\",\"dataState\":\"" ).append( telephonyManager.getDataState() )
                     .append( "\"}" );

        return stringBuilder.toString();
    }


    private static void logWarning( final String message )
    {
        Log.w( "tdssdk", "[TDSSDK][CarrierData] " + message );
    }
}
