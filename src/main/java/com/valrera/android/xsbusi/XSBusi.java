package com.valrera.android.xsbusi;

import android.content.Context;

/**
 * Holds the application context for the business layer; set when the application starts.
 */
public class XSBusi {
    public static Context context;
}
