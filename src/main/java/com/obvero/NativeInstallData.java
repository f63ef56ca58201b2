/*
 * Reports how and from where the app was installed, as JSON strings for the Unity side.
 * getDeviceInstallData and getPlayStoreAvailableData answer at once: the first reads this
 * package's install location and install and update times, the second checks whether a
 * store-details link can be opened. requestReferrerInstallData is asynchronous: it opens an
 * InstallReferrerClient connection and passes the result to an InstallReferrerCallback when the
 * listener fires, closing the connection first. Every timestamp goes through convertEpochTime, so
 * all dates share one UTC text format.
 */
package com.obvero;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NativeInstallData
{
    // region Installed App Data
    public static String getDeviceInstallData()
    {
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        String packageName = UnityPlayer.currentActivity.getPackageName();

        try
        {
            // Flags 0 asks for the basic PackageInfo fields only, which already include the
            // install location and both timestamps.
            final PackageInfo packageInfo = packageManager.getPackageInfo( packageName, 0 );
            return buildDeviceInstallDataJson( packageInfo );
        }
        catch ( final PackageManager.NameNotFoundException exception )
        {
            // On failure the caller gets null instead of JSON, and the error is only logged.
            logError( "Failed to get PackageInfo. Exception: " + exception );
            return null;
        }
    }

    private static String buildDeviceInstallDataJson( final PackageInfo packageInfo )
    {
        final int installLocation = packageInfo.installLocation;
        final long firstInstallTime = packageInfo.firstInstallTime;
        final long lastUpdateTime = packageInfo.lastUpdateTime;

        final String firstInstallTimeConverted = convertEpochTime( firstInstallTime );
        final String lastUpdateTimeConverted = convertEpochTime( lastUpdateTime );

        final StringBuilder stringBuilder = new StringBuilder();

        // install_location is the only unquoted value here, so it reaches JSON as a number, while
        // both times are formatted UTC strings.
        stringBuilder.append( "{\"install_location\":" ).append( installLocation )
                     .append( ",\"first_install_time\":\"" ).append( firstInstallTimeConverted )
                     .append( "\",\"last_update_time\":\"" ).append( lastUpdateTimeConverted )
                     .append( "\"}" );

        return stringBuilder.toString();
    }

    public static String getPlayStoreAvailableData()
    {
        try
        {
            final Intent intent = new Intent( Intent.ACTION_VIEW );
            final Context context = UnityPlayer.currentActivity.getApplicationContext();
            intent.setData( Uri.parse( "market://details?id=com.android.vending" ) );

            // MATCH_DEFAULT_ONLY limits the match to activities that accept implicit intents,
            // which is what a normal startActivity call would reach.
            final boolean canConnect = context.getPackageManager().resolveActivity( intent, PackageManager.MATCH_DEFAULT_ONLY ) != null;
            return buildGooglePlayStoreAvailableJson( canConnect );
        }
        catch ( final Exception exception )
        {
            exception.printStackTrace();
            logError( "Failed to connect to Play Store. Exception: " + exception );
            return null;
        }
    }

    private static String buildGooglePlayStoreAvailableJson( final boolean canConnect )
    {
        final StringBuilder stringBuilder = new StringBuilder();

        // The boolean is written quoted, so it arrives as the string "true" or "false", unlike
        // google_play_instant in the referrer JSON.
        stringBuilder.append( "{\"can_connect\":\"" ).append( canConnect )
                     .append( "\"}" );

        return stringBuilder.toString();
    }
    // endregion Installed App Data

    // region Install Referrer Data
    public static void requestReferrerInstallData( final InstallReferrerCallback callback )
    {
        // A client is built per request and closed in both listener methods, so each call opens
        // and releases its own connection.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder( UnityPlayer.currentActivity ).build();
        referrerClient.startConnection( new InstallReferrerStateListener()
        {
            @Override
            public void onInstallReferrerSetupFinished( final int installReferrerResponse )
            {
                String referrerJson = null;
                // Set only for SERVICE_UNAVAILABLE; response codes without a case fall through
                // with null JSON and this flag false.
                boolean playStoreUnavailable = false;

                switch ( installReferrerResponse )
                {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                    {
                        try
                        {
                            final ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                            // If reading or formatting the details throws, referrerJson stays null
                            // while the OK code is still passed to the callback.
                            referrerJson = buildReferrerInstallationDataJson( referrerDetails );
                        }
                        catch ( final Exception exception )
                        {
                            logError( "Failed to get install referrer data after successful response. Exception: " + exception );
                        }
                        break;
                    }
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    {
                        logWarning( "Failed to get install referrer data - API not available on the current Play Store app." );
                        break;
                    }
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    {
                        playStoreUnavailable = true;
                        logWarning( "Failed to get install referrer data - Connection couldn't be established." );
                        break;
                    }
                }

                // The connection is closed before the callback runs, so the callback cannot read
                // more details from this client.
                referrerClient.endConnection();

                callback.onCompleted( referrerJson, installReferrerResponse, playStoreUnavailable );
            }

            @Override
            public void onInstallReferrerServiceDisconnected()
            {
                logWarning( "Failed to get install referrer data - Service disconnected." );

                referrerClient.endConnection();

                // Reports a null referrer with code -1 and the unavailable flag set, so callers
                // handle a dropped connection like an unreachable store.
                callback.onCompleted( null, -1, true );
            }
        } );
    }

    private static String buildReferrerInstallationDataJson( final ReferrerDetails referrerDetails )
    {
        final String installReferrer = referrerDetails.getInstallReferrer();

        // The referrer API gives seconds while convertEpochTime expects milliseconds; e.g. 90
        // seconds becomes 90000 ms before formatting.
        final long referrerClickTimestampMillis = referrerDetails.getReferrerClickTimestampSeconds() * 1000;
        final long installBeginTimestampMillis = referrerDetails.getInstallBeginTimestampSeconds() * 1000;
        final long referrerClickTimestampServerMillis = referrerDetails.getReferrerClickTimestampServerSeconds() * 1000;
        final long installBeginTimestampServerMillis = referrerDetails.getInstallBeginTimestampServerSeconds() * 1000;

        // Despite the _seconds key names, these values are written as formatted UTC date strings,
        // not numbers.
        final String referrerClickTimestampConverted = convertEpochTime( referrerClickTimestampMillis );
        final String installBeginTimestampConverted = convertEpochTime( installBeginTimestampMillis );
        final String referrerClickTimestampServerConverted = convertEpochTime( referrerClickTimestampServerMillis );
        final String installBeginTimestampServerConverted = convertEpochTime( installBeginTimestampServerMillis );

        final String installVersion = referrerDetails.getInstallVersion();
        final boolean googlePlayInstantParam = referrerDetails.getGooglePlayInstantParam();

        final StringBuilder stringBuilder = new StringBuilder();

        // google_play_instant is an unquoted JSON boolean, unlike the quoted fields before it.
        // The referrer comes from a campaign link, so it is escaped as a JSON string.
        stringBuilder.append( "{\"install_referrer\":" ).append( JSONObject.quote( String.valueOf( installReferrer ) ) )
                     .append( ",\"referrer_click_timestamp_seconds\":\"" ).append( referrerClickTimestampConverted )
                     .append( "\",\"install_begin_timestamp_seconds\":\"" ).append( installBeginTimestampConverted )
                     .append( "\",\"referrer_click_timestamp_server_seconds\":\"" ).append( referrerClickTimestampServerConverted )
                     .append( "\",\"install_begin_timestamp_server_seconds\":\"" ).append( installBeginTimestampServerConverted )
                     .append( "\",\"install_version\":\"" ).append( installVersion )
                     .append( "\",\"google_play_instant\":" ).append( googlePlayInstantParam )
                     .append( "}" );

        return stringBuilder.toString();
    }
    // endregion Install Referrer Data

    // region Utilities
    private static String convertEpochTime( final long epochMillis )
    {
        final Date date = new Date( epochMillis );
        // A new formatter is built on each call, so no formatter state is shared between calls
        // from different threads.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        // Fixed to UTC so the text does not depend on the device's time zone; a value of 0 formats
        // as midnight at the Unix epoch.
        simpleDateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );

        return simpleDateFormat.format( date );
    }

    private static void logError( final String message )
    {
        Log.e( "tdssdk", "[TDSSDK][InstallData] " + message );
    }

    private static void logWarning( final String message )
    {
        Log.w( "tdssdk", "[TDSSDK][InstallData] " + message );
    }
    // endregion Utilities
}
