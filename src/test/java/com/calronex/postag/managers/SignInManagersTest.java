/*
 * Exercises the Facebook and Twitter sign-in managers under Robolectric, checking their results
 * against the accounts described in stubs/accounts.properties. Each test registers a listener that
 * writes every callback into a plain list, starts the sign-in, waits with Reply.waitFor until a
 * condition on that list holds, and compares the lists with the properties. The managers are
 * reached through getInstance and shared between tests, so setUp clears the stored user through
 * UserManager and builds a fresh activity before each test.
 */
package com.calronex.postag.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.calronex.postag.MyApp;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.models.FacebookMethodType;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class SignInManagersTest {

    /**
     * Expected account values under facebook.* and twitter.* keys, loaded again in each setUp.
     */
    private final Properties accounts = new Properties();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The path is resolved against the working directory of the test run, and
        // try-with-resources closes the stream even when load throws.
        try (FileInputStream in = new FileInputStream("stubs/accounts.properties")) {
            accounts.load(in);
        }
        // Clears any user an earlier test left signed in, so each sign-in starts from a signed-out
        // state.
        UserManager.getInstance().loggedOutUser();
        // setup() takes the activity through its creation lifecycle so the sign-in flows have a
        // live screen to use.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void facebookLoginReachesTheListenerWithTheAccountAndItsFriends() {
        // A failure is recorded into this same list as a "failure: " entry, so the final
        // comparison shows the failure message.
        final List<String> loggedIn = new ArrayList<>();
        final List<String> friends = new ArrayList<>();
        FacebookManager.getInstance().setFacebookListener(new FacebookManager.FacebookListener() {
            public void onFacebookLoggedIn(String id, String email, String name, String username, String gender) {
                // The five values are kept in callback order, which is also the order of the keys
                // in the expected list.
                loggedIn.addAll(Arrays.asList(id, email, name, username, gender));
            }
            public void onFacebookFriendsLoaded(ArrayList<String> facebookIds) {
                friends.addAll(facebookIds);
            }
            // The sync callbacks are not part of the login flow and are ignored.
            public void onFacebookFriendsSyncSuccess() {}
            public void onFacebookFriendsSyncFailure(String message) {}
            public void onFacebookRequestFailure(String message) {
                loggedIn.add("failure: " + message);
            }
        });

        FacebookManager.getInstance().openFacebookSession(activity, FacebookMethodType.LOGIN);
        // Waiting on friends alone relies on the login callback arriving before the friends
        // callback.
        Reply.waitFor(() -> !friends.isEmpty());

        assertEquals(Arrays.asList(accounts.getProperty("facebook.id"), accounts.getProperty("facebook.email"),
                accounts.getProperty("facebook.name"), accounts.getProperty("facebook.username"),
                accounts.getProperty("facebook.gender")), loggedIn);
        // facebook.friends holds the expected ids comma-separated, in the order the callback
        // delivers them.
        assertEquals(Arrays.asList(accounts.getProperty("facebook.friends").split(",")), friends);
    }

    @Test
    public void twitterLoginReachesTheListenerWithTheAccount() {
        final List<String> loggedIn = new ArrayList<>();
        TwitterManager.getInstance().requestTwitterAuth(new TwitterManager.TwitterListener() {
            public void onTwitterLoggedIn(String twitterId, String twitterUsername, String twitterProfileImageUrl) {
                loggedIn.addAll(Arrays.asList(twitterId, twitterUsername, twitterProfileImageUrl));
            }
            public void onTwitterRequestFailure(String message) {
                loggedIn.add("failure: " + message);
            }
        });
        // Either callback makes the list non-empty, so the wait ends on success or on failure. For
        // example, a stored pic_normal.jpg is expected as pic_bigger.jpg.
        Reply.waitFor(() -> !loggedIn.isEmpty());

        // the larger picture is asked for, as the manager does
        assertEquals(Arrays.asList(accounts.getProperty("twitter.id"), accounts.getProperty("twitter.username"),
                accounts.getProperty("twitter.profile_image_url").replace("_normal", "_bigger")), loggedIn);
    }

    @Test
    public void facebookFriendsThatCannotBeHadReachTheFailure() {
        // Records callbacks in arrival order; exactly the login followed by the failure is
        // expected, with no friends entry.
        final List<String> got = new ArrayList<>();
        FacebookManager.getInstance().setFacebookListener(new FacebookManager.FacebookListener() {
            public void onFacebookLoggedIn(String id, String email, String name, String username, String gender) {
                got.add("logged in");
                FacebookManager.getInstance().logout(activity); // the session ends before the friends are asked for
            }
            public void onFacebookFriendsLoaded(ArrayList<String> facebookIds) {
                got.add("friends");
            }
            public void onFacebookFriendsSyncSuccess() {}
            public void onFacebookFriendsSyncFailure(String message) {}
            public void onFacebookRequestFailure(String message) {
                got.add("failure: " + message);
            }
        });

        FacebookManager.getInstance().openFacebookSession(activity, FacebookMethodType.LOGIN);
        // Two entries end the wait whichever callbacks arrive, so an unexpected friends entry
        // still ends it and shows up in the assertion.
        Reply.waitFor(() -> got.size() == 2);

        // The fixed text is the message the manager is expected to report when the friends request
        // cannot run.
        assertEquals(Arrays.asList("logged in", "failure: Couldn't get friends"), got);
    }

    @Test
    public void twitterLoginButtonBelongsToTheScreenInFront() {
        // The first call creates the manager while the setUp activity is in front, so the
        // assertion checks that the button follows the newer activity rather than the one present
        // at creation.
        TwitterManager.getInstance();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();

        assertSame(next, TwitterManager.getInstance().getTwitterLoginButton().getContext());
    }
}
