/*
 * Holds string constants, each equal to its own name, for scan modes, scan result, result type and
 * error info.
 */
package com.app.strim.fenrelio.main;

public interface ZBarConstants {

    public final static String SCAN_MODES = "SCAN_MODES";
    public final static String SCAN_RESULT = "SCAN_RESULT";
    public final static String ERROR_INFO = "ERROR_INFO";
    public final static String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
    
}
