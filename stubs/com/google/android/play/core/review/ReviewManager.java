// Stand-in for Play In-App Review's ReviewManager: the flow is granted while the Play Store is
// installed, and fails with PLAY_STORE_NOT_FOUND otherwise. No dialog is drawn.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;

import standin.StandIn;

public class ReviewManager {
    /** The error code of a device without the Play Store. */
    public static final int PLAY_STORE_NOT_FOUND = -1;

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        if (!StandIn.playStoreInstalled(context)) {
            return Task.forException(new ReviewException(PLAY_STORE_NOT_FOUND));
        }
        return Task.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.forResult(null);
    }
}
