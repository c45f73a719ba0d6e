/*
 * Single-method callback that runs a back action through doBack.
 */
package com.app.strim.fenrelio.util;

public interface OnBackPressedListener {

    void doBack();
}
