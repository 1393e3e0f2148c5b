package com.valrera.android.xsbusi.utils;

import java.math.BigDecimal;

/**
 * Decimal arithmetic on doubles without binary rounding errors.
 */
public class BigDecimalUtil {
    /**
     * v1 - v2; 0.3 - 0.1 gives 0.2.
     */
    public static double sub(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }
}
