// Stand-in for the InMobi SDK's InMobiAdRequestStatus.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    /**
     * Holds only four of the InMobi SDK's status codes.
     */
    public enum StatusCode {
        NO_ERROR,
        NETWORK_UNREACHABLE,
        NO_FILL,
        REQUEST_INVALID,
    }

    private final StatusCode statusCode;
    private final String message;

    public InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
