/*
 * Stand-in for the Twitter SDK's com.twitter.sdk.android.core.SessionManager (the sign-in service is not
 * rebuilt here): keeps the active session.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        this.activeSession = session;
    }
}
