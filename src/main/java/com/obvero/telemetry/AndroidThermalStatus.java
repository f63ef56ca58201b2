/*
 * Wraps Android's PowerManager thermal-status API for Unity telemetry. The constructor gets the
 * PowerManager from the current Unity activity on Android 10 or above. Every other method logs and
 * returns early when the OS is older or no manager was obtained, and getThermalStatus then returns
 * -1. One wrapper object forwards OS callbacks to a ThermalStatusListener: addStatusListener
 * creates and registers it, and removeStatusListener unregisters and clears it. Errors the OS
 * raises during registration are caught and logged at debug level.
 */
package com.obvero.telemetry;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidThermalStatus
{
    private static final String TAG = "Unity";

    private PowerManager powerManager = null;
    /**
     * The one forwarder registered with the OS by this instance, or null when none is registered.
     */
    private ThermalStatusListenerWrapper thermalListenerWrapper = null;

    public AndroidThermalStatus()
    {
        // The thermal status methods require Android 10 or above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            Log.w(TAG, "[TDSSDK][Telemetry] ThermalStatus API not supported on this Android version.");
            return;
        }

        Context context = UnityPlayer.currentActivity.getApplicationContext();
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public void addStatusListener(ThermalStatusListener listener)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            Log.w(TAG, "[TDSSDK][Telemetry] ThermalStatus API not supported on this Android version.");
            return;
        }
        
        if (powerManager == null)
        {
            Log.w(TAG, "[TDSSDK][Telemetry] Adding Thermal Status Listener: powerManager is null, abort...");
            return;
        }

        try
        {
            // Once a wrapper exists it is reused, so the listener passed to a later add is ignored
            // until removeStatusListener clears the wrapper.
            if (thermalListenerWrapper == null)
            {
                thermalListenerWrapper = new ThermalStatusListenerWrapper(listener);
            }

            powerManager.addThermalStatusListener(thermalListenerWrapper);
        }
        catch (IllegalArgumentException e)
        {
            // Thrown when the listener is already registered; only logged.
            Log.d(TAG, "[TDSSDK][Telemetry] ThermalStatusListener was already registered");
        }
    }

    /**
     * The listener argument is not used here; removal always targets the stored wrapper.
     */
    public void removeStatusListener(ThermalStatusListener listener)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            Log.w(TAG, "[TDSSDK][Telemetry] ThermalStatus API not supported on this Android version.");
            return;
        }
        
        if (powerManager == null || thermalListenerWrapper == null)
        {
            Log.w(TAG, "[TDSSDK][Telemetry] Removing ThermalStatusListener: powerManager or wrapper is null, abort...");
            return;
        }

        try
        {
            powerManager.removeThermalStatusListener(thermalListenerWrapper);
            // Cleared only after a successful removal, so the next add builds a wrapper around
            // whatever listener it is given then.
            thermalListenerWrapper = null;
        }
        catch (IllegalArgumentException e)
        {
            // Thrown when the listener was not registered; only logged.
            Log.d(TAG, "[TDSSDK][Telemetry] ThermalStatusListener was not previously registered");
        }
    }

    public int getThermalStatus()
    {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            Log.w(TAG, "[TDSSDK][Telemetry] ThermalStatus API not supported on this Android version.");
            return -1;
        }
        
        if (powerManager == null)
        {
            Log.w(TAG, "[TDSSDK][Telemetry] Retrieving ThermalStatus: powerManager is null, abort...");
            return -1;
        }

        // Returns one of PowerManager's THERMAL_STATUS_* values; the -1 returned above means the
        // status could not be read.
        return powerManager.getCurrentThermalStatus();
    }

    // Forwards the OS thermal status callbacks to a ThermalStatusListener.
    private class ThermalStatusListenerWrapper implements PowerManager.OnThermalStatusChangedListener
    {
        private final ThermalStatusListener wrapped;

        ThermalStatusListenerWrapper(ThermalStatusListener wrapped)
        {
            this.wrapped = wrapped;
        }

        @Override
        public void onThermalStatusChanged(int status)
        {
            wrapped.onThermalStatusChanged(status);
        }
    }
}
