/*
 * Collects memory, screen and build details into one flat JSON string for the Unity side.
 * getDeviceData takes memory info from MemoryPlugin and display metrics from the application
 * context, and the builder reads the Build fields itself.
 */
package com.obvero;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.unity3d.player.UnityPlayer;

public class NativeDeviceData
{
    public static String getDeviceData()
    {
        ActivityManager.MemoryInfo memoryInfo = MemoryPlugin.getMemoryInfo();
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        return buildDeviceDataJson( memoryInfo, displayMetrics );
    }

    private static String buildDeviceDataJson( final ActivityManager.MemoryInfo memoryInfo, final DisplayMetrics displayMetrics )
    {
        long totalMemory = memoryInfo.totalMem;
        long memoryFree = memoryInfo.availMem;
        // Allocated memory is derived as total minus available; e.g. a total of 4,000,000,000
        // bytes with 1,500,000,000 available gives 2,500,000,000.
        long memoryAllocated = totalMemory - memoryInfo.availMem;

        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // densityDpi and density describe the same thing in two forms: density is densityDpi
        // divided by 160, e.g. 440 dpi gives 2.75.
        int screenDensityDPI = displayMetrics.densityDpi;
        float screenDensity = displayMetrics.density;

        String buildDevice = Build.DEVICE;
        String buildModel = Build.MODEL;
        String buildProduct = Build.PRODUCT;
        // Stays "unknown" below API 31, where these Build fields do not exist, so the JSON always
        // carries both keys.
        String buildSKU = "unknown";
        String buildODMSKU = "unknown";
        String buildManufacturer = Build.MANUFACTURER;

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
        {
            // Build.ODM_SKU and Build.SKU require API 31
            buildODMSKU = Build.ODM_SKU;
            buildSKU = Build.SKU;
        }

        StringBuilder stringBuilder = new StringBuilder();

        // Every value, including the integers and the float density, is written as a quoted
        // string, so readers must parse the numbers themselves; e.g. a density of 2.75 appears as
        // "2.75".
        stringBuilder.append( "{\"memoryTotal\":\"" ).append( totalMemory )
                     .append( "\",\"memoryAllocated\":\"" ).append( memoryAllocated )
                     .append( "\",\"memoryFree\":\"" ).append( memoryFree )
                     .append( "\",\"screenWidth\":\"" ).append( screenWidth )
                     .append( "\",\"screenHeight\":\"" ).append( screenHeight )
                     .append( "\",\"screenDensityDPI\":\"" ).append( screenDensityDPI )
                     .append( "\",\"screenDensity\":\"" ).append( screenDensity )
                     .append( "\",\"buildDevice\":\"" ).append( buildDevice )
                     .append( "\",\"buildModel\":\"" ).append( buildModel )
                     .append( "\",\"buildProduct\":\"" ).append( buildProduct )
                     .append( "\",\"buildSKU\":\"" ).append( buildSKU )
                     .append( "\",\"buildODMSKU\":\"" ).append( buildODMSKU )
                     .append( "\",\"buildManufacturer\":\"" ).append( buildManufacturer )
                     .append( "\"}" );

        return stringBuilder.toString();
    }
}
