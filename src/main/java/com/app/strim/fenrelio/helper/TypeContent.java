/*
 * Converts service-type codes to enum constants and back, so other code can compare constants
 * instead of strings. getTypeContent and getString hold the same twelve code-to-constant pairs in
 * separate branch chains, so a new constant needs a branch in both or the round trip breaks.
 */
package com.app.strim.fenrelio.helper;

public enum TypeContent {
    PHONE_PREPAID, PHONE_POSTPAID, PHONE_DATA,
    PLN_PREPAID, PLN_POSTPAID, MULTI_FINANCE,
    TELKOM_PAY, PDAM, TV_POSTPAID, TV_PREPAID, BPJS, TAX;

    /**
     * Matching ignores case, so "service_pdam" gives PDAM, and getString(PDAM) then returns the
     * upper-case "SERVICE_PDAM" rather than the input. An unmatched code returns null, which
     * callers must check before use, and a null argument throws NullPointerException at the first
     * comparison because the method is called on it.
     */
    public static TypeContent getTypeContent(String tipe_layanan) {
        if (tipe_layanan.equalsIgnoreCase("SERVICE_TELCO_PREPAID")) {
            return TypeContent.PHONE_PREPAID;
        } else if (tipe_layanan.equalsIgnoreCase("SERVICE_TELCO_POSTPAID")) {
            return TypeContent.PHONE_POSTPAID;
        } else if (tipe_layanan.equalsIgnoreCase("SERVICE_TELCO_DATA")) {
            return TypeContent.PHONE_DATA;
        } else if (tipe_layanan.equalsIgnoreCase("SERVICE_PLN_PREPAID")) {
            return TypeContent.PLN_PREPAID;
        } else if (tipe_layanan.equalsIgnoreCase("SERVICE_PLN_POSTPAID")) {
            return TypeContent.PLN_POSTPAID;
        } else if (tipe_layanan.equalsIgnoreCase("SERVICE_MULTIFINANCE")) {
            return TypeContent.MULTI_FINANCE;
        } else if (tipe_layanan.equalsIgnoreCase("SERVICE_TELKOM")) {
            return TypeContent.TELKOM_PAY;
        } else if (tipe_layanan.equalsIgnoreCase("SERVICE_PDAM")) {
            return TypeContent.PDAM;
        } else if (tipe_layanan.equalsIgnoreCase("SERVICE_PAYTV_POSTPAID")) {
            return TypeContent.TV_POSTPAID;
        } else if (tipe_layanan.equalsIgnoreCase("SERVICE_PAYTV_PREPAID")) {
            return TypeContent.TV_PREPAID;
        } else if (tipe_layanan.equalsIgnoreCase("SERVICE_BPJS")) {
            return TypeContent.BPJS;
        } else if (tipe_layanan.equalsIgnoreCase("SERVICE_TAX")) {
            return TypeContent.TAX;
        } else {
            return null;
        }
    }

    /**
     * Compares by identity; every constant has a branch, so null comes back only for a null
     * argument.
     */
    public static String getString(TypeContent type) {
        if (type == TypeContent.PHONE_PREPAID) {
            return "SERVICE_TELCO_PREPAID";
        } else if (type == TypeContent.PHONE_POSTPAID) {
            return "SERVICE_TELCO_POSTPAID";
        } else if (type == TypeContent.PHONE_DATA) {
            return "SERVICE_TELCO_DATA";
        } else if (type == TypeContent.PLN_PREPAID) {
            return "SERVICE_PLN_PREPAID";
        } else if (type == TypeContent.PLN_POSTPAID) {
            return "SERVICE_PLN_POSTPAID";
        } else if (type == TypeContent.MULTI_FINANCE) {
            return "SERVICE_MULTIFINANCE";
        } else if (type == TypeContent.TELKOM_PAY) {
            return "SERVICE_TELKOM";
        } else if (type == TypeContent.PDAM) {
            return "SERVICE_PDAM";
        } else if (type == TypeContent.TV_POSTPAID) {
            return "SERVICE_PAYTV_POSTPAID";
        } else if (type == TypeContent.TV_PREPAID) {
            return "SERVICE_PAYTV_PREPAID";
        } else if (type == TypeContent.BPJS) {
            return "SERVICE_BPJS";
        } else if (type == TypeContent.TAX) {
            return "SERVICE_TAX";
        } else {
            return null;
        }
    }
}
