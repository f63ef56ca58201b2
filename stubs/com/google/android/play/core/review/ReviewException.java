// Stand-in for Play In-App Review's ReviewException.
package com.google.android.play.core.review;

/**
 * Extends Exception, where Play's ReviewException extends ApiException.
 */
public class ReviewException extends Exception {
    private final int errorCode;

    public ReviewException(int errorCode) {
        super("Review error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
