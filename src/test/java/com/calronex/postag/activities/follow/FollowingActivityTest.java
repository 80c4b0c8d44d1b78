/*
 * Tests the list of users that a given user follows. Each sign-up makes the new user the one whose
 * follows FollowClient records, and the follow helper relies on this to build the relations before
 * FollowingActivity opens with a "UserId" extra. One scenario views a friend's list and unfollows
 * from its button; the other has the owner unfollow someone and checks that onRefresh drops that
 * row.
 */
package com.calronex.postag.activities.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.activities.Screens;
import com.calronex.postag.clients.FetchUserClient;
import com.calronex.postag.clients.FollowClient;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowingActivityTest {

    /**
     * Reads the reply so the follow has finished before the next sign-up or screen depends on it.
     */
    private static void follow(User other) {
        Reply<String> followed = new Reply<>();
        new FollowClient(followed).followUser(other);
        followed.result();
    }

    @Test
    public void anotherUsersFollowingListUnfollowsFromItsButton() {
        User star = Reply.signUp("star");
        User friend = Reply.signUp("friend");
        // friend follows star here and me follows star below, so star appears on friend's list and
        // is also followed by the viewer.
        follow(star);
        User me = Reply.signUp("gil");
        follow(star);

        Intent intent = new Intent().putExtra("UserId", friend.userId);
        FollowingActivity activity = Robolectric.buildActivity(FollowingActivity.class, intent).setup().get();
        Screens.later(1000);
        ListView list = activity.findViewById(R.id.activity_following_listView_users);
        Reply.waitFor(() -> list.getAdapter().getCount() == 1);
        TextView name = Screens.row(list, 0).findViewById(R.id.cell_user_textView_username);
        assertEquals(star.username, name.getText().toString());
        ImageButton button = Screens.row(list, 0).findViewById(R.id.cell_user_imageButton_follow);
        // The button shows the followed state even though the list is friend's, because it
        // reflects whether the logged-in user, me, follows star.
        assertTrue(Screens.shows(button, R.drawable.btn_following_on));

        button.performClick();
        Reply.waitFor(() -> Screens.shows((ImageButton) Screens.row(list, 0).findViewById(R.id.cell_user_imageButton_follow), R.drawable.btn_following_off));
        Reply<User> starNow = new Reply<>();
        new FetchUserClient(starNow).fetchUser(star.userId);
        // A fetch made as me now reports 0 for star, so the click unfollowed on me's behalf; the
        // next line shows the logged-in user was not switched to friend.
        assertEquals(0, starNow.result().isFollowing);
        assertEquals(me.userId, UserManager.getInstance().currentUser.userId);
    }

    @Test
    public void refreshDropsAUserNoLongerFollowed() {
        User kept = Reply.signUp("kept");
        User dropped = Reply.signUp("drop");
        User me = Reply.signUp("hal");
        // hal, signed up last, follows both users, and the later unfollow of dropped is also made
        // as hal before the refresh.
        follow(kept);
        follow(dropped);
        Intent intent = new Intent().putExtra("UserId", me.userId);
        FollowingActivity activity = Robolectric.buildActivity(FollowingActivity.class, intent).setup().get();
        Screens.later(1000);
        ListView list = activity.findViewById(R.id.activity_following_listView_users);
        Reply.waitFor(() -> list.getAdapter().getCount() == 2);

        Reply<String> stopped = new Reply<>();
        new FollowClient(stopped).unFollowUser(dropped);
        stopped.result();
        activity.onRefresh();
        Reply.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(kept.username, ((TextView) Screens.row(list, 0).findViewById(R.id.cell_user_textView_username)).getText().toString());
    }
}
