/*
 * Stand-in for the Twitter SDK's com.twitter.sdk.android.core.identity.TwitterLoginButton (the sign-in service
 * is not rebuilt here): a click signs in the Twitter account of stubs/accounts.properties (id, username),
 * makes it the active session and reports it to the callback.
 */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.io.IOException;
import java.util.Properties;

import standin.Accounts;

public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /**
     * The body is empty here, while the SDK's button passes the result on to finish its
     * authorization flow.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * A click signs in from the accounts file at once, where the SDK's button starts an
     * authorization flow.
     */
    private void signIn() {
        if (callback == null) {
            return;
        }
        TwitterSession session;
        try {
            Properties accounts = Accounts.load();
            session = new TwitterSession(Long.parseLong(accounts.getProperty("twitter.id", "").trim()),
                    accounts.getProperty("twitter.username", ""));
        } catch (IOException | NumberFormatException e) {
            callback.failure(new TwitterException("Twitter sign-in failed: " + e.getMessage()));
            return;
        }
        Twitter.getSessionManager().setActiveSession(session);
        callback.success(new Result<TwitterSession>(session));
    }
}
