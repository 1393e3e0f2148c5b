package com.valrera.android.sdk.yinsi;

import android.content.Context;

public class DensityUtils {

    /**
     * Width of the screen in pixels, from the context's display metrics.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
