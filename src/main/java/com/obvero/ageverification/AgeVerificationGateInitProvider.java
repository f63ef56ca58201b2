package com.obvero.ageverification;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Content provider whose {@code onCreate} starts the native age-verification
 * gate when the application starts.
 *
 * <p>The start call is wrapped in try/catch(Throwable) so a failure is only
 * logged and never breaks the host app's startup.
 */
public final class AgeVerificationGateInitProvider extends ContentProvider {
    private static final String TAG = "AgeVerification";

    @Override
    public boolean onCreate() {
        Log.i(TAG, "native gate: AgeVerificationGateInitProvider.onCreate \u2014 kicking native gate");
        try {
            AgeVerificationGateNative.start(getContext());
        } catch (Throwable t) {
            Log.e(TAG, "native gate: provider onCreate threw", t);
        }
        // Returns true even when start failed, so the provider still counts as loaded.
        return true;
    }

    // ContentProvider boilerplate — none of these are used.
    @Override public Cursor query(Uri u, String[] p, String s, String[] sa, String so) { return null; }
    @Override public Uri insert(Uri u, ContentValues cv) { return null; }
    @Override public int delete(Uri u, String s, String[] sa) { return 0; }
    @Override public int update(Uri u, ContentValues cv, String s, String[] sa) { return 0; }
    @Override public String getType(Uri u) { return null; }
}
