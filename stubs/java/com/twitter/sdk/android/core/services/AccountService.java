/*
 * Stand-in for the Twitter SDK's com.twitter.sdk.android.core.services.AccountService (the sign-in service is
 * not rebuilt here): verifyCredentials answers the signed-in account of stubs/accounts.properties, later on the
 * main thread as the SDK's does.
 */
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.io.IOException;

import standin.Accounts;

public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    /**
     * includeEntities and skipStatus are ignored, and the User holds only the profile image URL
     * from the accounts file, where the SDK answers with the account's full data.
     */
    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, final Callback<User> cb) {
        User user = null;
        String error = null;
        if (session == null) {
            error = "No session";
        } else {
            try {
                String profileImageUrl = Accounts.load().getProperty("twitter.profile_image_url", "");
                user = new User(profileImageUrl, profileImageUrl);
            } catch (IOException e) {
                error = e.getMessage();
            }
        }

        final User answer = user;
        final String message = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    cb.success(new Result<User>(answer));
                } else {
                    cb.failure(new TwitterException(message));
                }
            }
        });
    }
}
