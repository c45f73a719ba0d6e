/*
 * Signals login success with no payload, or the failure's throwable.
 */
package com.app.strim.fenrelio.callback;

public interface LoginCallback {
    void onLoginSuccess();

    void onError(Throwable e);
}
