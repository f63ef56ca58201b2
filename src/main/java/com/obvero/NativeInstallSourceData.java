/*
 * Reports which packages initiated, performed and originated this app's installation, as a JSON
 * string for the Unity side, or null if the package lookup fails. getInstallSourceData looks up
 * InstallSourceInfo for the app's own package and passes it to the builder.
 */
package com.obvero;

import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NativeInstallSourceData
{
    public static String getInstallSourceData()
    {
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        String packageName = UnityPlayer.currentActivity.getPackageName();

        try
        {
            final InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo( packageName );

            return buildInstallSourceDataJson( installSourceInfo );
        }
        catch ( final PackageManager.NameNotFoundException exception )
        {
            logError( "Failed to get InstallSourceInfo. Exception: " + exception );
            return null;
        }
    }

    private static String buildInstallSourceDataJson( final InstallSourceInfo installSourceInfo )
    {
        final String initiatingPackageName = installSourceInfo.getInitiatingPackageName();
        final String installingPackageName = installSourceInfo.getInstallingPackageName();
        final String originatingPackageName = installSourceInfo.getOriginatingPackageName();

        final StringBuilder stringBuilder = new StringBuilder();
        // A missing name is null, and StringBuilder appends it as the text null inside the quotes,
        // so readers see the string "null" rather than a JSON null.
        stringBuilder.append( "{\"initiatingPackageName\":\"" ).append( initiatingPackageName )
                     .append( "\",\"installingPackageName\":\"" ).append( installingPackageName )
                     .append( "\",\"originatingPackageName\":\"" ).append( originatingPackageName )
                     .append( "\"}" );

        return stringBuilder.toString();
    }

    private static void logError( final String message )
    {
        // Shares the [InstallData] prefix with NativeInstallData, so both classes' messages appear
        // under one log label.
        Log.e( "tdssdk", "[TDSSDK][InstallData] " + message );
    }

    private static void logWarning( final String message )
    {
        Log.w( "tdssdk", "[TDSSDK][InstallData] " + message );
    }
}
