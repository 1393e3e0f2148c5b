package com.valrera.android.xsbusi.utils;

import com.valrera.android.sdk.utils.IDT;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number parsing and formatting of amounts, which the server sends as text. Country ids from
 * IDT.getCountry(): "1" Indonesia (Rp, whole amounts), "2" Brazil (R$, cents).
 */
public class Utils {

    /**
     * An amount for display, grouped in thousands: "15000" gives "15.000" in Indonesia,
     * "1234.5" gives "1.234,50" in Brazil and "15,000" elsewhere. Text that is not a number is
     * returned as it is.
     */
    public static String formatNumber(String value) {
        BigDecimal number = toNumber(value);
        if (number == null) {
            return value;
        }
        String country = IDT.getCountry();
        DecimalFormat format;
        if ("1".equals(country)) {
            format = new DecimalFormat("#,##0.##", new DecimalFormatSymbols(new Locale("in", "ID")));
        } else if ("2".equals(country)) {
            format = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));
        } else {
            format = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US));
        }
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }

    /**
     * The number in the text, or 0 when there is none.
     */
    public static double getDoubleValue(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The integer in the text, or 0 when there is none.
     */
    public static int getIntValue(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Plain text of the value rounded to a whole number, without grouping: 15000.0 gives "15000",
     * 12.5 gives "13". The withdraw screen reads it with Integer.parseInt.
     */
    public static String formatDoubleStr(double value) {
        return BigDecimal.valueOf(value).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * An amount for the game in the country's precision, as plain text: whole in Indonesia
     * ("1500.4" gives "1500"), cents in Brazil ("1.5" gives "1.50"), otherwise as it is without
     * trailing zeros. Text that is not a number is returned as it is.
     */
    public static String getFormatCountryValue(String value) {
        BigDecimal number = toNumber(value);
        if (number == null) {
            return value;
        }
        String country = IDT.getCountry();
        if ("1".equals(country)) {
            return number.setScale(0, RoundingMode.HALF_UP).toPlainString();
        } else if ("2".equals(country)) {
            return number.setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
        return number.stripTrailingZeros().toPlainString();
    }

    private static BigDecimal toNumber(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (Exception e) {
            return null;
        }
    }
}
