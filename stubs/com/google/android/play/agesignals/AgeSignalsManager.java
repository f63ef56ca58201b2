// Stand-in for Play Age Signals' AgeSignalsManager. With the Play Store installed it reports no
// data (a null userStatus) unless a next result or failure was set here, as Play's own test fake
// allows; without the Play Store it fails with PLAY_STORE_NOT_FOUND.
package com.google.android.play.agesignals;

import android.content.Context;

import com.google.android.gms.tasks.Task;

import standin.StandIn;

public class AgeSignalsManager {
    /** The error code of a device without the Play Store. */
    public static final int PLAY_STORE_NOT_FOUND = -2;

    private static AgeSignalsResult nextResult;
    private static AgeSignalsException nextException;

    private final Context context;

    AgeSignalsManager(Context context) {
        this.context = context;
    }

    /** The next check answers with this result, once. */
    public static synchronized void setNextAgeSignalsResult(AgeSignalsResult result) {
        nextResult = result;
        nextException = null;
    }

    /** The next check fails with this exception, once. */
    public static synchronized void setNextAgeSignalsException(AgeSignalsException exception) {
        nextException = exception;
        nextResult = null;
    }

    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        if (!StandIn.playStoreInstalled(context)) {
            return Task.forException(new AgeSignalsException(PLAY_STORE_NOT_FOUND));
        }
        synchronized (AgeSignalsManager.class) {
            AgeSignalsResult result = nextResult;
            AgeSignalsException exception = nextException;
            nextResult = null;
            nextException = null;
            if (exception != null) {
                return Task.forException(exception);
            }
            return Task.forResult(result != null ? result : AgeSignalsResult.builder().build());
        }
    }
}
