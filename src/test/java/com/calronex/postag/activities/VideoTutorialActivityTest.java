/*
 * Signs one new user in twice through the email form, each time on a fresh LoginActivity. The
 * first sign-in starts VideoTutorialActivity, and the second starts FeedActivity. Between the two,
 * the tutorial is built from the first intent and its video's completion listener is fired by
 * hand. That completion starts the feed and stores ShowTutorialVideo as false in the app's private
 * preferences, which is what sends the second sign-in straight to the feed.
 */
package com.calronex.postag.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.VideoView;

import com.calronex.postag.R;
import com.calronex.postag.activities.feed.FeedActivity;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tutorial video after the first sign-in on the device, then the feed; later sign-ins go straight to the feed. */
@RunWith(RobolectricTestRunner.class)
public class VideoTutorialActivityTest {

    /** Signs in with email and password on a new sign-in screen and gives the screen it opens. */
    private static Intent signIn(User user) {
        // Signing out first lets the same user be signed in again on the second call.
        UserManager.getInstance().loggedOutUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_editText_email)).setText(user.email);
        ((EditText) login.findViewById(R.id.activity_login_editText_password)).setText("secret");
        login.onSignInClicked(null);
        // The sign-in goes on only after the positive button of the dialog it opens is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login screen finishing marks the sign-in as done, so the intent it started can be
        // read.
        Reply.waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void firstSignInPlaysTheTutorialThenTheFeedLaterOnesGoToTheFeed() {
        User user = Reply.signUp("vera");

        Intent first = signIn(user);
        assertEquals(VideoTutorialActivity.class.getName(), first.getComponent().getClassName());
        VideoTutorialActivity tutorial = Robolectric.buildActivity(VideoTutorialActivity.class, first).setup().get();
        VideoView video = tutorial.findViewById(R.id.activity_video_tutorial_videoView);
        assertEquals("android.resource://com.calronex.postag/" + R.raw.appvideo, shadowOf(video).getVideoURIString());
        // The video is never played here, so its end is simulated by calling the completion
        // listener with a null player, and the looper is then idled to run what that queued.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(FeedActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        // True is only the default for a missing key, so false proves the tutorial wrote the flag.
        assertFalse(tutorial.getSharedPreferences("com.calronex.postag", Activity.MODE_PRIVATE).getBoolean("ShowTutorialVideo", true));

        // A second sign-in of the same user on a new login screen, now with the flag stored.
        Intent second = signIn(user);
        assertEquals(FeedActivity.class.getName(), second.getComponent().getClassName());
    }
}
