package com.obvero.ageverification;

/**
 * Receives a mapped age-signals result as primitives plus an optional
 * nullable install id. {@code -1} for {@code lower}/{@code upper} means the
 * field was null on Play's side.
 */
public interface AgeSignalsCallback {
    /**
     * errorCode is 0 unless the call failed. mostRecentApprovalMs is 0 when there is no approval
     * date.
     */
    void onResult(
            int ageStatus,
            int declaration,
            int supervised,
            int lower,
            int upper,
            String installId,
            long mostRecentApprovalMs,
            int errorCode);
}
