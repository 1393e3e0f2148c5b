package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxReward: the app only receives it as a parameter.
 */
public class MaxReward {
}
