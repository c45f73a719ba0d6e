/*
 * OCR outcome: success, failure with a status string, or error.
 */
package com.app.strim.fenrelio.callback;

public interface OcrCallback extends ErrorHandlingCallback{
    void onOcrSuccess();

    void OnOcrFailed(String status);

    void onError(Throwable error);
}
