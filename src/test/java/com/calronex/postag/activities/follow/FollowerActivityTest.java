/*
 * Tests the logged-in user's own followers list. Each scenario signs users up and has them follow
 * the owner through FollowClient. It then switches the logged-in user back to the owner with
 * UserManager and opens FollowerActivity with the owner's id under "UserId". One scenario follows
 * a fan back from its row and opens that fan's profile; the other has a follower stop following
 * and checks that onRefresh removes the row.
 */
package com.calronex.postag.activities.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.activities.Screens;
import com.calronex.postag.activities.profile.ProfileActivity;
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
public class FollowerActivityTest {

    @Test
    public void ownFollowersListFollowsBackAndOpensTheirProfile() {
        User me = Reply.signUp("fern");
        User fan = Reply.signUp("fan");
        Reply<String> followed = new Reply<>();
        // The follow is made as fan, the user signed up most recently, so fan becomes a follower
        // of me; the next line waits for it so the list already holds fan when it loads.
        new FollowClient(followed).followUser(me);
        followed.result();
        // From here on the list is viewed as its owner, so the row's button reflects whether me
        // follows fan; it starts off because me does not.
        UserManager.getInstance().loggedInUser(me);

        Intent intent = new Intent().putExtra("UserId", me.userId);
        FollowerActivity activity = Robolectric.buildActivity(FollowerActivity.class, intent).setup().get();
        Screens.later(1000);
        ListView list = activity.findViewById(R.id.activity_follower_listView_users);
        Reply.waitFor(() -> list.getAdapter().getCount() == 1);
        ImageButton follow = Screens.row(list, 0).findViewById(R.id.cell_user_imageButton_follow);
        assertTrue(Screens.shows(follow, R.drawable.btn_following_off));

        follow.performClick();
        // The row and its button are looked up again on each poll instead of reusing follow, since
        // the list may redraw its rows when the state changes.
        Reply.waitFor(() -> Screens.shows((ImageButton) Screens.row(list, 0).findViewById(R.id.cell_user_imageButton_follow), R.drawable.btn_following_on));
        Reply<User> fanNow = new Reply<>();
        new FetchUserClient(fanNow).fetchUser(fan.userId);
        // A fetch of fan made as me reports isFollowing as 1, which is how the click's follow-back
        // is confirmed on the server.
        assertEquals(1, fanNow.result().isFollowing);

        Screens.row(list, 0).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // A tapped row starts ProfileActivity with the tapped user's id, not the list owner's.
        assertEquals(fan.userId, profile.getIntExtra("UserId", -1));
    }

    @Test
    public void refreshDropsAFollowerWhoStopped() {
        // stays and then leaves each follow me right after signing up, and each reply is read so
        // both follows exist before the list loads.
        User me = Reply.signUp("fay");
        User stays = Reply.signUp("stay");
        Reply<String> followed = new Reply<>();
        new FollowClient(followed).followUser(me);
        followed.result();
        User leaves = Reply.signUp("leave");
        Reply<String> again = new Reply<>();
        new FollowClient(again).followUser(me);
        again.result();
        UserManager.getInstance().loggedInUser(me);
        Intent intent = new Intent().putExtra("UserId", me.userId);
        FollowerActivity activity = Robolectric.buildActivity(FollowerActivity.class, intent).setup().get();
        Screens.later(1000);
        ListView list = activity.findViewById(R.id.activity_follower_listView_users);
        Reply.waitFor(() -> list.getAdapter().getCount() == 2);

        // The unfollow has to be made as leaves, so the logged-in user is switched to leaves and
        // then back to me around it.
        UserManager.getInstance().loggedInUser(leaves);
        Reply<String> stopped = new Reply<>();
        new FollowClient(stopped).unFollowUser(me);
        stopped.result();
        UserManager.getInstance().loggedInUser(me);
        activity.onRefresh();
        Reply.waitFor(() -> list.getAdapter().getCount() == 1);
        // The remaining row is stays, which shows the refresh removed the follower who stopped and
        // not just any row.
        assertEquals(stays.username, ((TextView) Screens.row(list, 0).findViewById(R.id.cell_user_textView_username)).getText().toString());
    }
}
