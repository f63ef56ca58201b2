/*
 * Asks Google Play to show its in-app review dialog over the current Unity activity.
 * requestReviewFlow first fetches a ReviewInfo, and only when that succeeds is it passed to
 * launchReviewFlow. Each outcome is only logged under the tag; nothing is reported back to Unity.
 */
package com.obvero.inappreview;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

public class InAppReview {
    private static final String TAG = "[TDSSDK]";

    public InAppReview() {        
    }

    public void RequestReview() {
        // A new manager is created on every call, so repeated calls start independent request
        // chains.
        ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();

        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.i(TAG, "ReviewManager.requestReviewFlow() success");
                ReviewInfo reviewInfo = task.getResult();

                // The same manager and activity must be used for the launch, with the ReviewInfo
                // obtained from that manager's request.
                Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                flow.addOnCompleteListener(innerTask -> {
                    if (innerTask.isSuccessful()) {
                        Log.i(TAG, "ReviewManager.launchReviewFlow() success");
                    } else {
                        Log.i(TAG, "ReviewManager.launchReviewFlow() failed with exception " + innerTask.getException());
                    }
                });
            } else {
                Exception e = task.getException();
                // Play review failures carry a numeric error code, which is logged in place of the
                // exception text.
                if (e instanceof ReviewException) {
                    Log.i(TAG, "ReviewManager.requestReviewFlow() failed with error code " + ((ReviewException)e).getErrorCode());
                } else {
                    Log.i(TAG, "ReviewManager.requestReviewFlow() failed with exception " + e);
                }
            }
        });
    }
    
}
