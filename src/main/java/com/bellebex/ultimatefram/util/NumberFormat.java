/*
 * Formats a double with two decimals through one shared DecimalFormat, mapping the bare ".00" and
 * "-.00" results to "0.00".
 */
package com.bellebex.ultimatefram.util;

import java.text.DecimalFormat;

public class NumberFormat {
    private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    public static String formatDouble(double value) {
        String resultStr = decimalFormat.format(value);
        if (resultStr.equals(".00") || resultStr.equals("-.00"))
            return "0.00";
        else
            return resultStr;
    }
}
