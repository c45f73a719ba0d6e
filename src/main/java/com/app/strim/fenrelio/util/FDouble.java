/*
 * Static helpers for Double values: formatting that truncates toward negative infinity, parsing
 * that falls back to 0 or null on bad text, a null default, and comparisons chosen by operator
 * strings such as "<" or ">=". Formatting and parsing both go through NumberFormat for the given
 * or default locale, so grouping and decimal separators follow that locale.
 */
package com.app.strim.fenrelio.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class FDouble {

    /**
     * -0.0 also counts as zero, since -0.0 == 0 is true for primitive doubles.
     */
    public static boolean isNullOrZero(Double value) {
        return (value == null || value.doubleValue() == 0);
    }

    public static String formatToString(Double value, int maximumFractionDigits, Locale locale) {
        String result = "";
        DecimalFormat decimalformat = (DecimalFormat) NumberFormat.getInstance(locale);
        decimalformat.setMaximumFractionDigits(maximumFractionDigits);
        // FLOOR rounds toward negative infinity, so with 2 digits 1.239 gives "1.23" but -1.231
        // gives "-1.24"; grouping follows the locale, so 1234.5 in Locale.US is "1,234.5".
        decimalformat.setRoundingMode(RoundingMode.FLOOR);
        try {
            // A null value makes format throw IllegalArgumentException, which is swallowed, so the
            // result is the empty string.
            result = decimalformat.format(value);
        } catch (Exception e) {
        }
        return result;
    }

    public static String formatToString(Double value, int maximumFractionDigits) {
        return formatToString(value, maximumFractionDigits, Locale.getDefault());
    }

    public static String formatToStringNA(Double value, int maximumFractionDigits) {
        String result;
        if (value == null) {
            result = "N/A";
        } else {
            result = formatToString(value, maximumFractionDigits, Locale.getDefault());
        }
        return result;
    }

    public static String toStringCustomMsg(Double value, int maximumFractionDigits, String customMsg) {
        // Both null and zero give customMsg; any other value is formatted with FLOOR rounding in
        // the default locale, as formatToString does.
        String result = customMsg;
        if ((value != null) && (value.doubleValue() != 0)) {
            DecimalFormat decimalformat = (DecimalFormat) NumberFormat.getInstance();
            decimalformat.setMaximumFractionDigits(maximumFractionDigits);
            decimalformat.setRoundingMode(RoundingMode.FLOOR);
            result = decimalformat.format(value);
        }
        return result;
    }

    public static double round(Double value,int decimal){
        // String.format and stringTodouble both follow the default locale, so the decimal
        // separator written is the one parsed; round(3.14159, 2) formats "3.14" and returns 3.14.
        // A null value formats as "null", which fails to parse, so the result is 0.
        String v = String.format("%." + decimal + "f", value);
        return stringTodouble(v);
    }

    public static double stringTodouble(String value,Locale locale) {
        NumberFormat nf_in = NumberFormat.getInstance(locale);
        double result = 0;
        try {
            // parse reads the longest numeric prefix and ignores the rest, so "12abc" gives 12;
            // text with no leading number prints a stack trace and leaves 0.
            result = nf_in.parse(value).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static double stringTodouble(String value) {
        return stringTodouble(value,Locale.getDefault());
    }


    public static Double stringToDoubleNullable(String value,Locale locale) {
        NumberFormat nf_in = NumberFormat.getInstance(locale);
        try {
            // Same prefix parsing as stringTodouble, but unparseable text gives null instead of 0.
            return nf_in.parse(value).doubleValue();
        } catch (ParseException e) {
          return null;
        }
    }

    public static Double stringToDoubleNullable(String value) {
        return stringToDoubleNullable(value,Locale.getDefault());
    }



    /**
     * The reference is the left operand, so the test is "ref operator value": value 5, ref 3 and
     * "<" give true because 3 < 5. An unrecognised operator gives false; with a recognised one, a
     * null value or ref throws NullPointerException.
     */
    public static boolean comparator1RefValue(Double value, Double ref, String operator) {
        boolean result = false;
        if (operator.equals("<")) if (ref.compareTo(value) < 0) result = true;
        if (operator.equals("<=")) if (ref.compareTo(value) <= 0) result = true;
        if (operator.equals("=")) if (ref.compareTo(value) == 0) result = true;
        if (operator.equals(">")) if (ref.compareTo(value) > 0) result = true;
        if (operator.equals(">=")) if (ref.compareTo(value) >= 0) result = true;
        return result;
    }
    /**
     * Here value is the left operand: the result is true only when "value operator1 ref1" and
     * "value operator2 ref2" both hold, so value 5 with ">" 3 and "<=" 10 gives true. The second
     * test runs only if the first passes.
     */
    public static boolean comparator2RefValue(Double value, Double ref1, String operator1, Double ref2, String operator2) {
        boolean result = false;
        if (operator1.equals("<")) if (value.compareTo(ref1) < 0) result = true;
        if (operator1.equals("<=")) if (value.compareTo(ref1) <= 0) result = true;
        if (operator1.equals("=")) if (value.compareTo(ref1) == 0) result = true;
        if (operator1.equals(">")) if (value.compareTo(ref1) > 0) result = true;
        if (operator1.equals(">=")) if (value.compareTo(ref1) >= 0) result = true;

        if (result) {
            result = false;
            if (operator2.equals("<")) if (value.compareTo(ref2) < 0) result = true;
            if (operator2.equals("<=")) if (value.compareTo(ref2) <= 0) result = true;
            if (operator2.equals("=")) if (value.compareTo(ref2) == 0) result = true;
            if (operator2.equals(">")) if (value.compareTo(ref2) > 0) result = true;
            if (operator2.equals(">=")) if (value.compareTo(ref2) >= 0) result = true;;
        }

        return  result;
    }

    public static Double nvl(Double value, Double ifNull) {
        return (value == null) ? ifNull : value;
    }

}
