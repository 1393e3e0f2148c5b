package com.adjust.sdk;

/**
 * Stand-in for Adjust's OnDeviceIdsRead (v4 API); the id is null when none is known.
 */
public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
