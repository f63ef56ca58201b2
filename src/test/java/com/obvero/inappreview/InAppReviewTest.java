/*
 * Runs the review request twice and reads the messages logged under the "[TDSSDK]" tag. With the
 * Play Store present the flow is requested and launched. After the Play Store is removed, the
 * request fails with PLAY_STORE_NOT_FOUND.
 */
package com.obvero.inappreview;

import static org.junit.Assert.assertEquals;

import com.google.android.play.core.review.ReviewManager;
import com.obvero.AppCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class InAppReviewTest extends AppCase {
    private static List<String> logged() {
        return ShadowLog.getLogsForTag("[TDSSDK]").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void theReviewFlowIsRequestedAndLaunchedOrFailsWithoutThePlayStore() {
        new InAppReview().RequestReview();
        idle();
        removePlayStore();
        new InAppReview().RequestReview();
        idle();
        assertEquals(List.of("ReviewManager.requestReviewFlow() success", "ReviewManager.launchReviewFlow() success",
                "ReviewManager.requestReviewFlow() failed with error code " + ReviewManager.PLAY_STORE_NOT_FOUND), logged());
    }
}
