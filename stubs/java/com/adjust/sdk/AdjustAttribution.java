package com.adjust.sdk;

/**
 * Stand-in for Adjust's AdjustAttribution: the three fields the app reads.
 */
public class AdjustAttribution {
    public String adid;
    public String campaign;
    public String network;
}
