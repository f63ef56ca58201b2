/*
 * Reports memory figures in bytes: free system memory through ActivityManager, and this process's
 * own use by adding the VmRSS and VmSwap values read from /proc/self/status. Both public methods
 * log any exception and return -1, so callers must treat -1 as a failed query rather than a size.
 * The ActivityManager and MemoryInfo are fetched once and kept in static fields for later calls.
 */
package com.obvero.telemetry;

import android.app.ActivityManager;
import android.content.Context;

import com.obvero.logging.TDSLog;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;

public class AndroidMemory
{
    /**
     * Set together with memoryInfo on the first available-memory query and reused after that, so
     * every query overwrites the same MemoryInfo object in place.
     */
    private static ActivityManager activityManager;
    private static ActivityManager.MemoryInfo memoryInfo;

    public static long getAvailableMemoryInBytes()
    {
        try
        {
            if (activityManager == null)
            {
                Context context = UnityPlayer.currentActivity.getApplicationContext();
                activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                memoryInfo = new ActivityManager.MemoryInfo();
            }

            activityManager.getMemoryInfo(memoryInfo);
            TDSLog.verbose("[TDSSDK][Telemetry] Queried available memory as: " + memoryInfo.availMem + "B");
            return memoryInfo.availMem;
        }
        catch (Exception e)
        {
            TDSLog.error("[TDSSDK][Telemetry] Error querying available memory: " + e.getMessage());
            return -1;
        }
    }

    public static long getUsedMemoryInBytes()
    {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/self/status")))
        {
            // The flags make sure each field is read only once and let the loop stop as soon as
            // both have been seen. If a line is missing, its value stays 0 and the sum is still
            // returned, so a status file without VmSwap reports RSS alone.
            boolean foundRSS = false;
            boolean foundSwap = false;
            long rssBytes  = 0L;
            long swapBytes = 0L;

            String line;
            while ((line = br.readLine()) != null)
            {
                if (!foundRSS && line.startsWith("VmRSS:"))
                {
                    rssBytes = parseKbLine(line);
                    foundRSS = true;
                }
                else if (!foundSwap && line.startsWith("VmSwap:"))
                {
                    swapBytes = parseKbLine(line);
                    foundSwap = true;
                }
                
                if (foundRSS && foundSwap)
                {
                    break;
                }
            }

            long result = rssBytes + swapBytes;
            TDSLog.verbose("[TDSSDK][Telemetry] Queried used memory as: " + result + "B");
            return result;
        }
        catch (Exception e)
        {
            TDSLog.error("[TDSSDK][Telemetry] Error querying used memory: " + e.getMessage());
            return -1;
        }
    }
    
    private static long parseKbLine(String line) 
    {
        // e.g. "VmRSS:   15136 kB"
        int colon = line.indexOf(':');
        // The last 'k' marks the unit, and with no 'k' the number runs to the end of the line. For
        // "VmRSS:   15136 kB" the trimmed slice is "15136", giving 15136 * 1024 = 15499264 bytes.
        // A slice that is not a number throws NumberFormatException, which reaches the caller's
        // catch and makes it return -1.
        int kbIdx = line.lastIndexOf('k');
        
        String numStr = line.substring(colon + 1, kbIdx < 0 ? line.length() : kbIdx).trim();
        long kb = Long.parseLong(numStr);
        
        return kb * 1024;
    }
}
