package com.adjust.sdk;

/**
 * Stand-in for Adjust's AdjustEvent: only the event token.
 */
public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
