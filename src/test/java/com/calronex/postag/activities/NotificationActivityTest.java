/*
 * Tests NotificationActivity for a user who has two alerts, made through the real clients.
 * openWithAlerts signs up an owner who posts, then signs up a second user who comments on that
 * post and follows the owner, and makes the owner current again before opening the screen. The
 * fields keep both users and the post, so the tests can match each alert row to the profile or
 * post it opens. Row 0 is the follow and row 1 the comment, newest first.
 */
package com.calronex.postag.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.calronex.postag.R;
import com.calronex.postag.activities.feed.FeedDetailActivity;
import com.calronex.postag.activities.profile.ProfileActivity;
import com.calronex.postag.clients.CommentClient;
import com.calronex.postag.clients.FetchAlertsClient;
import com.calronex.postag.clients.FollowClient;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.Alert;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.User;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /**
     * Set by openWithAlerts, which every test calls first.
     */
    private User owner, other;
    private Post post;

    /** Another user comments on the signed-in user's post and follows them: two alerts, latest (the follow) first. */
    private NotificationActivity openWithAlerts() {
        // Signing up makes that user current, so the post belongs to the owner.
        owner = Reply.signUp("nora");
        post = Screens.post("Prada", "");
        other = Reply.signUp("otto");
        Reply<Object> commented = new Reply<>();
        new CommentClient(commented).addComment(other, post.postId, "Nice shoes", "c" + System.nanoTime(), "");
        // result() blocks until the comment is stored, so the alert exists before the screen
        // loads.
        commented.result();
        Reply<String> followed = new Reply<>();
        // followUser runs while the second user is current, so that user follows the owner.
        new FollowClient(followed).followUser(owner);
        followed.result();
        // Switches back to the owner, whose alerts the screen shows.
        UserManager.getInstance().loggedInUser(owner);

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        Screens.later(1000);
        ListView list = activity.findViewById(R.id.activity_notification_listView_notifications);
        // Waits until both alerts are listed, so the tests can rely on their order.
        Reply.waitFor(() -> list.getAdapter().getCount() == 2);
        return activity;
    }

    @Test
    public void openingAlertsLeadsToTheFollowerAndThePost() {
        NotificationActivity activity = openWithAlerts();
        ListView list = activity.findViewById(R.id.activity_notification_listView_notifications);

        // Tapping the follow alert opens the follower's profile, with their id passed as UserId.
        Screens.row(list, 0).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.userId, profile.getIntExtra("UserId", -1));

        // Tapping the comment alert opens the commented post in FeedDetailActivity.
        Screens.row(list, 1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(post.postId, detail.getIntExtra("PostId", -1));
    }

    @Test
    public void listDraggedWhileRefreshingHoldsTogether() {
        NotificationActivity activity = openWithAlerts();
        ListView list = activity.findViewById(R.id.activity_notification_listView_notifications);
        Screens.window(list);

        // onRefresh is called directly and the list is dragged before the fetch completes; the
        // wait then checks that both alerts come back.
        activity.onRefresh();
        Screens.drag(list); // while the fetch runs
        Reply.waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void longPressThenOkDeletesTheAlert() {
        NotificationActivity activity = openWithAlerts();
        ListView list = activity.findViewById(R.id.activity_notification_listView_notifications);

        // Long-pressing the follow alert asks for confirmation; OK removes it from the list.
        Screens.row(list, 0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Remove the notification?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Reply.waitFor(() -> list.getAdapter().getCount() == 1);

        Reply<ArrayList<Alert>> left = new Reply<>();
        // Fetching page 0 from the server again confirms that only one alert is left there too.
        new FetchAlertsClient(left).fetchAlertsPage(0);
        assertEquals(1, left.result().size());
    }
}
