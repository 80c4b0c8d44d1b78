/*
 * Stand-in for the Twitter SDK's com.twitter.sdk.android.core.TwitterSession (the sign-in service is not
 * rebuilt here): the signed-in account.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final long userId;
    private final String userName;

    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
