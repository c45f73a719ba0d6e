/*
 * Delivers otpCode, phone number and token together, or an error.
 */
package com.app.strim.fenrelio.callback;

public interface InitiateLoginAfterReinstallCallback {
    void onOtpSent(String otpCode, String phoneNo, String token);

    void onError(Throwable error);
}
