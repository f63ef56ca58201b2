package com.obvero.ageverification;

/**
 * Receives an HTTP status and an avResp value, both plain ints.
 */
public interface EligibilityProbeCallback
{
    void onResult(int httpStatus, int avResp);
}
