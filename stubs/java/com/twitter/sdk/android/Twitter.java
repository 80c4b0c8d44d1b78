/*
 * Stand-in for the Twitter SDK's com.twitter.sdk.android.Twitter (the sign-in service is not rebuilt here):
 * holds the session the stand-in login button signs in.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {

    private static final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    public static SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
