/*
 * Reports an unregistered user, a registered one with reference number, or an error.
 */
package com.app.strim.fenrelio.callback;

public interface SignUpFirstCallback {
    void onUserUnregistered();

    void onUserRegistered(String referenceNo);

    void onError(Throwable e);
}
