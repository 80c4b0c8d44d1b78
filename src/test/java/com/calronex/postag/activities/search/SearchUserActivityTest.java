/*
 * Robolectric tests of the user search screen: typing a username narrows the list, following from
 * a row changes its button and the stored follow state, and tapping a row opens that user's
 * profile. Two further tests type while the list is being dragged and replace the text before the
 * first answer returns. Each test signs up the users it needs; the last sign-up is the signed-in
 * user. Every test waits for the initial list to fill before it types, so the counts checked
 * afterwards belong to the search.
 */
package com.calronex.postag.activities.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.activities.Screens;
import com.calronex.postag.activities.profile.ProfileActivity;
import com.calronex.postag.clients.FetchUserClient;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchUserActivityTest {

    @Test
    public void typedNameFindsTheUserToFollowAndOpen() {
        User wanted = Reply.signUp("wanda");
        // seeker signs up last and so is the signed-in user who follows wanted.
        Reply.signUp("seeker");

        SearchUserActivity activity = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        Screens.later(1000);
        ListView list = activity.findViewById(R.id.activity_search_user_listView_users);
        Reply.waitFor(() -> list.getAdapter().getCount() > 0);
        EditText search = activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_custom_view_search_user_editText);
        search.setText(wanted.username);
        Reply.waitFor(() -> list.getAdapter().getCount() == 1
                && ((TextView) Screens.row(list, 0).findViewById(R.id.cell_user_textView_username)).getText().toString().equals(wanted.username));
        ImageButton follow = Screens.row(list, 0).findViewById(R.id.cell_user_imageButton_follow);
        assertTrue(Screens.shows(follow, R.drawable.btn_following_off));

        follow.performClick();
        Reply.waitFor(() -> Screens.shows((ImageButton) Screens.row(list, 0).findViewById(R.id.cell_user_imageButton_follow), R.drawable.btn_following_on));
        Reply<User> wantedNow = new Reply<>();
        // Fetching wanted from the server again shows the follow was stored, not just drawn:
        // isFollowing is 1 for the signed-in seeker.
        new FetchUserClient(wantedNow).fetchUser(wanted.userId);
        assertEquals(1, wantedNow.result().isFollowing);

        Screens.row(list, 0).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(wanted.userId, profile.getIntExtra("UserId", -1));
    }

    /**
     * The opening steps shared by the later tests: settle the screen and wait until the unfiltered
     * list has rows.
     */
    private static ListView openWithResults(SearchUserActivity activity) {
        Screens.later(1000);
        ListView list = activity.findViewById(R.id.activity_search_user_listView_users);
        Reply.waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static EditText search(SearchUserActivity activity) {
        return activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_custom_view_search_user_editText);
    }

    @Test
    public void listDraggedWhileTheEditedTextsResultsComeHoldsTogether() {
        User wanted = Reply.signUp("walt");
        Reply.signUp("wynn");
        SearchUserActivity activity = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        ListView list = openWithResults(activity);
        Screens.window(list);

        search(activity).setText(wanted.username);
        Screens.drag(list); // while the fetch runs
        Reply.waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void quickEditsShowOnlyTheLastTextsResults() {
        User first = Reply.signUp("kim");
        User last = Reply.signUp("kit");
        SearchUserActivity activity = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        ListView list = openWithResults(activity);

        search(activity).setText(first.username);
        search(activity).setText(last.username); // before the first text's answer
        // Usernames carry different nanoTime suffixes, so "kim…" and "kit…" each match only their
        // own user. An answer for the first text that landed after the second's would leave kim
        // listed and fail this wait.
        Reply.waitFor(() -> list.getAdapter().getCount() == 1
                && ((TextView) Screens.row(list, 0).findViewById(R.id.cell_user_textView_username)).getText().toString().equals(last.username));
    }
}
