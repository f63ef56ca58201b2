// Stand-in for the Liftoff (Vungle) SDK's VungleError.
package com.vungle.ads;

/**
 * Does not extend Exception, unlike the Liftoff SDK's VungleError.
 */
public class VungleError {
    public static final int INVALID_ADUNIT_BID_PAYLOAD = 1;
    public static final int AD_NOT_LOADED = 2;

    private final int code;
    private final String errorMessage;

    VungleError(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
