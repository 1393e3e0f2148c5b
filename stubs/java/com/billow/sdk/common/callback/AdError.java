package com.billow.sdk.common.callback;

/**
 * Stand-in for the Billow SDK's AdError: carries only the error code (the message is passed
 * beside it to onAdError).
 */
public class AdError {
    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
