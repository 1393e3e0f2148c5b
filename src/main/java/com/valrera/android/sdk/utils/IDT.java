package com.valrera.android.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.xsbusi.database.DataCenter;

import java.util.Locale;

/**
 * The user's country id and attribution channel. Country ids: "1" Indonesia, "2" Brazil.
 */
public class IDT {

    public static String getCountry() {
        return DataCenter.getString(StatisticsHelper.KEY_COUNTRY, "");
    }

    /**
     * Stores the country id for an ISO country code; codes of other countries are not stored.
     */
    public static void putCountry(String countryCode) {
        if ("ID".equalsIgnoreCase(countryCode)) {
            DataCenter.putString(StatisticsHelper.KEY_COUNTRY, "1");
        } else if ("BR".equalsIgnoreCase(countryCode)) {
            DataCenter.putString(StatisticsHelper.KEY_COUNTRY, "2");
        }
    }

    /**
     * Gives the screens the locale of the stored country; with none stored the context is kept.
     */
    public static Context attachBaseContext(Context base) {
        Locale locale;
        String country = getCountry();
        if ("1".equals(country)) {
            locale = new Locale("in", "ID");
        } else if ("2".equals(country)) {
            locale = new Locale("pt", "BR");
        } else {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    /**
     * The Adjust network stored by AdjustAttrManager, or "" before attribution.
     */
    public static String getChannelAttr() {
        return DataCenter.getString(StatisticsHelper.KEY_ATTRIBUTION_ADJUST, "");
    }
}
