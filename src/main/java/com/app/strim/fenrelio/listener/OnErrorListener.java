/*
 * Error callback carrying an integer code, typed as a UI listener.
 */
package com.app.strim.fenrelio.listener;

public interface OnErrorListener extends BaseUIListener {
    void onError(int errorCode);
}
