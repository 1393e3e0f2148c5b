package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for Adjust's AdjustConfig (v4 API): app token, environment and attribution listener.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;
    OnAttributionChangedListener onAttributionChangedListener;

    /**
     * The context is ignored in this stub, unlike Adjust, which keeps it.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }
}
