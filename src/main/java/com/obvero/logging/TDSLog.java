/*
 * Filters messages to Android's log under one tag by a numeric level: 0 error, 1 warning, 2 info,
 * 3 verbose, where each method prints only when the level is at least its own. Every public method
 * except setLogLevel first calls init. Once a Unity activity exists, init runs its body a single
 * time and reads a "tdsloglevel" string extra from that activity's intent. A recognized value sets
 * the level and marks the override active, while an unknown value is logged and ignored. The level
 * starts at 0, so only errors print until something raises it.
 */
package com.obvero.logging;

import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class TDSLog {
    private static final String TAG = "Unity";

    private static int logLevel;
    private static boolean isLogLevelOverrideActive;
    private static boolean initialized;

    private static synchronized void init() {
        // Returning before the flag is set when there is no activity lets a later call retry once
        // Unity has one.
        if (initialized || UnityPlayer.currentActivity == null) return;
        initialized = true;

        final Intent intent = UnityPlayer.currentActivity.getIntent();
        if (intent == null) return;

        final String args = intent.getStringExtra("tdsloglevel");
        if (args == null) return;

        switch(args){
            case "error" :{
                logLevel = 0;
                break;
            }
            case "warning" :{
                logLevel = 1;
                break;
            }
            case "info" :{
                logLevel = 2;
                break;
            }
            case "verbose" :{
                logLevel = 3;
                break;
            }
            default: {
                Log.i(TAG, "[TDSSDK] Unknown --tdsloglevel argument \"" + args + "\"");
                return;
            }
        }

        isLogLevelOverrideActive = true;
        Log.i(TAG, "[TDSSDK] Using --tdsloglevel override \"" + args + "\"");
    }

    /**
     * This skips init, so if the intent override is read on a later logging call it replaces this
     * value.
     */
    public static void setLogLevel(int newLogLevel) {
        logLevel = newLogLevel;
    }

    /**
     * Returns -1 unless the intent held a recognized level; otherwise returns the current level,
     * which setLogLevel may have changed since.
     */
    public static int getLogLevelOverride() {
        init();
        return isLogLevelOverrideActive ? logLevel : -1;
    }

    public static void error(String message) {
        init();

        if (logLevel >= 0)
            Log.e(TAG, message);
    }

    public static void error(String message, Throwable logException) {
        init();

        if (logLevel >= 0)
            Log.e(TAG, message, logException);
    }

    public static void warning(String message) {
        init();

        if (logLevel >= 1)
            Log.w(TAG, message);
    }

    public static void warning(String message, Throwable logException) {
        init();

        if (logLevel >= 1)
            Log.w(TAG, message, logException);
    }

    public static void info(String message) {
        init();

        if (logLevel >= 2)
            Log.i(TAG, message);
    }

    public static void info(String message, Throwable logException) {
        init();

        if (logLevel >= 2)
            Log.i(TAG, message, logException);
    }

    public static void verbose(String message) {
        init();

        if (logLevel >= 3)
            Log.v(TAG, message);
    }

    public static void verbose(String message, Throwable logException) {
        init();

        if (logLevel >= 3)
            Log.v(TAG, message, logException);
    }
}
