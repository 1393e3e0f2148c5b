package com.applovin.sdk;

/**
 * Stand-in for AppLovin's AppLovinSdkConfiguration: holds only the country code.
 */
public class AppLovinSdkConfiguration {
    private final String countryCode;

    public AppLovinSdkConfiguration(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
