package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxError: carries only the error code.
 */
public class MaxError {
    private final int code;

    public MaxError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
