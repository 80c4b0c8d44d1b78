/*
 * Stand-in for the Facebook SDK's com.facebook.SessionState (the sign-in service is not rebuilt here):
 * only the states and members the app uses.
 */
package com.facebook;

public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
