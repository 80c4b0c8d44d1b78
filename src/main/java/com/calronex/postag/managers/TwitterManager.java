/*
 * Drives the Twitter login flow from code and reports the outcome through a listener. The manager
 * owns a login button that it never shows; requestTwitterAuth simulates a tap on it. On success
 * the user id and name come from the SDK's active session, and a second request fetches the
 * profile image URL, enlarges it and hands all three to the listener. A failure at either step
 * goes to onTwitterRequestFailure. The listener lives on the instance, and getInstance replaces
 * the instance whenever the foreground activity changes, so a listener must be set again after a
 * screen change.
 */
package com.calronex.postag.managers;

import android.content.Context;

import com.calronex.postag.MyApp;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

public class TwitterManager extends BaseManager {

    private static TwitterManager instance = null;

    public static TwitterManager getInstance() {
        // the login button belongs to the screen in front; a new screen gets a new one
        if (instance == null || instance.twitterLoginButton.getContext() != MyApp.getInstance().getCurrentActivity()) {
            instance = new TwitterManager(MyApp.getInstance().getCurrentActivity());
        }
        return instance;
    }

    /******************************
     * Properties
     *******************************/
    private TwitterLoginButton twitterLoginButton;

    public void requestTwitterAuth() {
        // Starts the flow with whatever listener is already set. With none, every callback below
        // checks for null, so the result is dropped.
        twitterLoginButton.performClick();
    }

    public void requestTwitterAuth(TwitterListener twitterListener) {
        // The listener is stored before the click so that the callbacks report to it.
        this.twitterListener = twitterListener;
        twitterLoginButton.performClick();
    }

    public TwitterLoginButton getTwitterLoginButton() {
        return twitterLoginButton;
    }

    private TwitterListener twitterListener;

    /******************************
     * Interfaces
     *******************************/
    public interface TwitterListener {
        public void onTwitterLoggedIn(String twitterId, String twitterUsername, String twitterProfileImageUrl);

        public void onTwitterRequestFailure(String message);
    }

    /******************************
     * Constructor
     *******************************/
    private TwitterManager(Context context) {
        twitterLoginButton = new TwitterLoginButton(context);
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // Reads the id and name from the SDK's active session. The long user id becomes
                // its decimal string, so 12345L gives "12345".
                final TwitterSession session = Twitter.getSessionManager().getActiveSession();
                final String username = session.getUserName();
                final String userId = Long.toString(session.getUserId());

                TwitterApiClient twitterApiClient = new TwitterApiClient(session);
                // A second request fetches the full user record. It is needed only for the profile
                // image URL, and its failure is reported the same way as a login failure.
                twitterApiClient.getAccountService().verifyCredentials(false, false, new Callback<User>() {
                    @Override
                    public void success(Result<User> result) {
                        // Prefers the HTTPS image URL, falls back to the plain one, and otherwise
                        // reports an empty string. Only the first matching size tag is rewritten:
                        // ".../a_normal.jpg" becomes ".../a_bigger.jpg", and a URL with neither
                        // "_normal" nor "_mini" passes unchanged. replace swaps every occurrence
                        // of the tag.
                        if (result.data.profileImageUrlHttps != null && result.data.profileImageUrlHttps.length() > 0) {
                            if (twitterListener != null) {
                                String url = result.data.profileImageUrlHttps;
                                if (url.contains("_normal")) {
                                    url = url.replace("_normal", "_bigger");
                                } else if (url.contains("_mini")) {
                                    url = url.replace("_mini", "_bigger");
                                }
                                twitterListener.onTwitterLoggedIn(userId, username, url);
                            }
                        } else if (result.data.profileImageUrl != null && result.data.profileImageUrl.length() > 0) {
                            String url = result.data.profileImageUrl;
                            if (url.contains("_normal")) {
                                url = url.replace("_normal", "_bigger");
                            } else if (url.contains("_mini")) {
                                url = url.replace("_mini", "_bigger");
                            }

                            if (twitterListener != null) {
                                twitterListener.onTwitterLoggedIn(userId, username, url);
                            }
                        } else if (twitterListener != null) {
                            // No image URL at all still counts as a login, with an empty image
                            // string.
                            twitterListener.onTwitterLoggedIn(userId, username, "");
                        }
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        if (twitterListener != null) {
                            twitterListener.onTwitterRequestFailure(exception.getMessage());
                        }
                    }
                });
            }

            @Override
            public void failure(TwitterException exception) {
                // The login step itself failed, so no session or profile request follows.
                if (twitterListener != null) {
                    twitterListener.onTwitterRequestFailure(exception.getMessage());
                }
            }
        });
    }

    public void setTwitterListener(TwitterListener twitterListener) {
        // Replaces the listener on this instance only; a later getInstance on another screen
        // starts with none.
        this.twitterListener = twitterListener;
    }
}
