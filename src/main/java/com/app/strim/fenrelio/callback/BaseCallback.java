/*
 * Generic result callback: a typed value on success, otherwise a throwable.
 */
package com.app.strim.fenrelio.callback;

public interface BaseCallback<T> extends ErrorHandlingCallback {
    void onSuccess(T t);

    void onError(Throwable error);
}
