package com.obvero.ageverification;

/**
 * Receives the eligibility outcome and an error code, which is 0 unless the check failed.
 */
public interface EligibilityProbeCallback
{
    void onResult(int outcome, int errorCode);
}
