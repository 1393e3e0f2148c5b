package com.adjust.sdk;

/**
 * Stand-in for Adjust's OnAttributionChangedListener (v4 API).
 */
public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
