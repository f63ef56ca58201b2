/*
 * Receives the gate result once for each getResult call, either immediately or when the gate
 * finishes.
 */
package com.obvero.ageverification;

public interface AgeVerificationGateResultCallback
{
    void onResult(
        boolean available,
        String jurisdiction,
        int outcome,
        int httpStatus,
        int errClass,
        long jurisdictionMs,
        long gateMs,
        String treatmentsJson
    );
}
