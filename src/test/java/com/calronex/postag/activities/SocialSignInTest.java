/*
 * Drives the sign-in screen through its two social sign-in buttons and its premium sign-up form.
 * Each path ends in the terms dialog, then the test checks which screen is started next and which
 * user UserManager holds. Every test starts from a freshly built LoginActivity with the user
 * signed out. NewAccounts is reset afterwards, so the account data a test sets up through
 * NewAccounts.use does not carry into the next test. The friends test also signs a second user in
 * directly through LoginClient, then polls FetchUsersClient for up to ten seconds, because the
 * friends list is synced only after the sign-in.
 */
package com.calronex.postag.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.calronex.postag.R;
import com.calronex.postag.activities.feed.FeedActivity;
import com.calronex.postag.clients.FetchUsersClient;
import com.calronex.postag.clients.LoginClient;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.User;

import java.util.ArrayList;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Signing in through Facebook and Twitter (the stand-ins) and the premium sign-up, from the sign-in screen on. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    /**
     * Rebuilt before every test; the tests call its click handlers directly with a null View.
     */
    private LoginActivity activity;

    @Before
    public void openSignInScreen() {
        // Clears any user an earlier test left signed in, so the user read after the flow is the
        // one these steps signed in.
        UserManager.getInstance().loggedOutUser();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void standardAccounts() {
        // JUnit runs this after each test even when it fails, so account data set through
        // NewAccounts.use never leaks into the next test.
        NewAccounts.reset();
    }

    private static void agreeToTerms() {
        // The title is checked before confirming, so a different dialog is never accepted by
        // mistake.
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Terms of Service", shadowOf(terms).getTitle().toString());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the work queued by the click runs before the caller goes on to
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen signed the user in and opened the app (the tutorial on a first sign-in). */
    private User waitForTheApp() {
        // The screen finishing is taken as the end of the sign-in; the next started activity is
        // read only after that.
        Reply.waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTutorialActivity.class.getName(), next.getComponent().getClassName());
        return UserManager.getInstance().currentUser;
    }

    @Test
    public void facebookSignInOpensTheAppAndFindsFriendsOnIt() throws Exception {
        // This friend signs in through LoginClient first, so they are already a user of the app
        // when the test user's friends are synced.
        String friendOnApp = NewAccounts.newFacebookId();
        Reply<User> friend = new Reply<>();
        new LoginClient(friend).loginWithFacebook(friendOnApp, "friend" + System.nanoTime(), "Friend", "male", "");
        String fbId = NewAccounts.newFacebookId();
        // The test account gets two friend ids, and only the first belongs to a user of the app,
        // so exactly one match is expected.
        Properties account = NewAccounts.use(fbId, friendOnApp, NewAccounts.newFacebookId());

        activity.onFacebookLoginClicked(null);
        agreeToTerms();
        User user = waitForTheApp();
        assertEquals(fbId, user.fbId);
        assertEquals(account.getProperty("facebook.username"), user.username);

        // the friends list is synced after the sign-in: of the two friends, the one on the app is found
        long end = System.currentTimeMillis() + 10000;
        ArrayList<User> found;
        // Repeats the fetch until it returns someone or ten seconds pass; an empty result after
        // the deadline falls through to the size check and fails there.
        do {
            Reply<ArrayList<User>> friends = new Reply<>();
            new FetchUsersClient(friends).fetchUserFacebook(user, 0);
            found = friends.result();
        } while (found.isEmpty() && System.currentTimeMillis() < end);
        // Exactly one match, because the second friend id never signed in and must not be found.
        assertEquals(1, found.size());
        assertEquals(friend.result().userId, found.get(0).userId);
    }

    @Test
    public void twitterSignInOpensTheApp() throws Exception {
        // The expected Twitter id, username and image address are read back from the returned
        // properties rather than written in the test.
        Properties account = NewAccounts.use(NewAccounts.newFacebookId());

        activity.onTwitterLoginClicked(null);
        agreeToTerms();
        User user = waitForTheApp();
        assertEquals(account.getProperty("twitter.id"), user.twitterId);
        assertEquals(account.getProperty("twitter.username"), user.username);
        // The stored image is the account's image address with "_normal" replaced by "_bigger";
        // for example, one ending in pic_normal.png is expected to end in pic_bigger.png.
        assertEquals(account.getProperty("twitter.profile_image_url").replace("_normal", "_bigger"), user.profileImage);
    }

    @Test
    public void premiumSignUpOpensTheSubscriptionPageThenTheFeed() {
        // not the first sign-in here, so the feed follows straight away
        activity.getSharedPreferences("com.calronex.postag", Activity.MODE_PRIVATE).edit().putBoolean("ShowTutorialVideo", false).commit();
        // Clearing ShowTutorialVideo just before this means that, once the subscription page
        // returns, the feed is started rather than the tutorial.
        activity.onCreatePremiumAccountClicked(null);
        shadowOf(Looper.getMainLooper()).idle();
        // After the click and an idle looper, the sign-up dialog is the screen's first fragment,
        // and its fields are found through the fragment's view.
        View form = ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getView();
        // The nanoTime suffix keeps the name and email unique on a server that keeps accounts
        // between runs.
        String name = "prem" + System.nanoTime();
        ((EditText) form.findViewById(R.id.fragment_sign_up_editText_username)).setText(name);
        ((EditText) form.findViewById(R.id.fragment_sign_up_editText_email)).setText(name + "@example.com");
        ((EditText) form.findViewById(R.id.fragment_sign_up_editText_password)).setText("pw");
        ((EditText) form.findViewById(R.id.fragment_sign_up_editText_password_again)).setText("pw");
        // Next submits the four fields, and the terms dialog that follows is accepted as in the
        // social sign-ins.
        form.findViewById(R.id.fragment_sign_up_textView_next).performClick();
        agreeToTerms();

        // A current user in UserManager marks the account as created, and by then the subscription
        // page has been started.
        Reply.waitFor(() -> UserManager.getInstance().currentUser != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://server.example/Postag/sub.php", page.getDataString());
        assertEquals(name, UserManager.getInstance().currentUser.username);
        assertEquals(0, UserManager.getInstance().currentUser.hasPremiumAccount); // the page takes no payment here

        // The page comes back with RESULT_CANCELED and null data, yet the screen must still start
        // the feed and finish.
        shadowOf(activity).receiveResult(page, Activity.RESULT_CANCELED, null);
        Intent feed = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedActivity.class.getName(), feed.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
