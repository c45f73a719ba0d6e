package com.app.strim.fenrelio.util;

public class FString {

    /**
     * Null or zero length counts as empty; a string of spaces does not.
     */
    public static boolean isEmptyOrNull(String str) {
        if (str == null) {
            return true;
        }
        return str.length() <= 0;
    }

    public static boolean isNotEmptyOrNull(String str) {
        return !isEmptyOrNull(str);
    }

    public static String nvl(String str, String val) {
        if (isEmptyOrNull(str)) {
            return val;
        }
        return str;
    }

    /**
     * Appends fillStr once per missing character, so a longer fill overshoots. leftPad("7","0",3)
     * gives "007", but leftPad("7","ab",3) gives "abab7". Null input returns null.
     */
    public static String leftPad(String inputStr, String fillStr, int length) {
        StringBuilder strBuilder = new StringBuilder();
        if (inputStr == null) {
            return null;
        }
        int diff = length - inputStr.length();
        if (diff <= 0) {
            return inputStr;
        }
        for (int i = 0; i < diff; ++i) {
            strBuilder.append(fillStr);
        }
        return strBuilder.append(inputStr).toString();
    }
}
