/*
 * Tests the follow and user-search clients against the backend. After the signed-in user follows
 * another, the follow appears in both the following and followers lists, and the followed user
 * gets a follow alert. A search by part of a username finds only that user. The signed-in user is
 * set by Reply.signUp and, for the alert check, switched with UserManager.
 */
package com.calronex.postag.clients;

import static org.junit.Assert.assertEquals;

import com.calronex.postag.MyApp;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.Alert;
import com.calronex.postag.models.AlertType;
import com.calronex.postag.models.User;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class SocialClientsTest {

    @Test
    public void followShowsInBothListsAndMakesAnAlert() {
        User followed = Reply.signUp("jo");
        // kim signs up last and is signed in, so FollowClient makes kim follow jo.
        User follower = Reply.signUp("kim");

        Reply<String> follow = new Reply<>();
        new FollowClient(follow).followUser(followed);
        follow.result();
        Reply<ArrayList<User>> following = new Reply<>();
        new FetchUsersClient(following).fetchUsersFollowedByUser(follower, 0);
        Reply<ArrayList<User>> followers = new Reply<>();
        new FetchUsersClient(followers).fetchUsersFollowingUser(followed, 0);

        assertEquals(followed.userId, following.result().get(0).userId);
        assertEquals(1, following.result().get(0).isFollowing);
        assertEquals(follower.userId, followers.result().get(0).userId);

        // Alerts are fetched for the signed-in user, so the session switches to the followed user
        // before asking for page 0.
        UserManager.getInstance().loggedInUser(followed);
        Reply<ArrayList<Alert>> alerts = new Reply<>();
        new FetchAlertsClient(alerts).fetchAlertsPage(0);
        Alert alert = alerts.result().get(0);
        assertEquals(AlertType.ALERT_FOLLOW, alert.alertType);
        assertEquals(follower.userId, alert.user.userId);
    }

    @Test
    public void searchFindsUsersByText() {
        User user = Reply.signUp("carol");
        Reply.signUp("dave");

        Reply<ArrayList<User>> found = new Reply<>();
        // substring(2) drops the first two letters, as in "carol123…" to "rol123…". That middle
        // part still contains carol's unique nanoTime suffix, so dave cannot match it.
        new FetchUsersClient(found).fetchUserSearch(user, user.username.substring(2), 0);

        assertEquals(1, found.result().size());
        assertEquals(user.userId, found.result().get(0).userId);
    }
}
