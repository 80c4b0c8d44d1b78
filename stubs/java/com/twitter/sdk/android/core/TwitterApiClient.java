/*
 * Stand-in for the Twitter SDK's com.twitter.sdk.android.core.TwitterApiClient (the sign-in service is not
 * rebuilt here).
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService(session);
    }
}
