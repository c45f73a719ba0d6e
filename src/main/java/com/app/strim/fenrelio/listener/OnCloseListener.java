/*
 * No-argument close callback, typed as a manager interface through BaseManagerInterface.
 */
package com.app.strim.fenrelio.listener;

public interface OnCloseListener extends BaseManagerInterface {
    void onClose();
}
