/*
 * Carries one flag telling whether a session state change was caused by a timeout.
 */
package com.app.strim.fenrelio.model.state;

public class SessionStateChanged {
    private boolean sessionTimeout;

    public SessionStateChanged(boolean sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public boolean isSessionTimeout() {
        return sessionTimeout;
    }
}
