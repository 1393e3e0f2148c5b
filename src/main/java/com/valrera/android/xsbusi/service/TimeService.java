package com.valrera.android.xsbusi.service;

/**
 * The time the services count days and expiry by.
 */
public class TimeService {
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
