/*
 * Two callbacks that separate a broken server from a missing connection.
 */
package com.app.strim.fenrelio.callback;

public interface ErrorHandlingCallback {
    void onServerBroken();

    void onNoConnection();
}
