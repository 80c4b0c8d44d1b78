package com.calronex.postag.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.activities.Screens;
import com.calronex.postag.activities.feed.FeedDetailActivity;
import com.calronex.postag.adapters.FeedArrayAdapter;
import com.calronex.postag.adapters.ProfileGridFeedArrayAdapter;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private static ProfileActivity open(Intent intent) {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        Screens.later(1000);
        return activity;
    }

    private static ListAdapter posts(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void postsShowThreeARowInTheGridAndInTheListWithPaging() {
        User me = Reply.signUp("paula");
        List<Post> mine = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            mine.add(Screens.post("Page" + i, ""));
        }
        ProfileActivity activity = open(new Intent().putExtra("UserId", me.userId));
        ListView list = activity.findViewById(R.id.activity_profile_listView);
        Reply.waitFor(() -> posts(list).getCount() == 4);
        assertTrue(posts(list) instanceof ProfileGridFeedArrayAdapter);
        assertEquals(me.username, text(activity, R.id.header_profile_textView_username));
        assertEquals("13", text(activity, R.id.header_profile_textView_number_posts));

        Screens.row(list, 1).findViewById(R.id.cell_feed_grid_profile_imageView_thirdPost).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(mine.get(10).postId, detail.getIntExtra("PostId", -1));

        // dragging at the end of the posts loads the next page: the oldest post alone in a fifth row
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        Reply.waitFor(() -> posts(list).getCount() == 5);
        View last = Screens.row(list, 5);
        assertEquals(View.VISIBLE, last.findViewById(R.id.cell_feed_grid_profile_imageView_firstPost).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.cell_feed_grid_profile_imageView_secondPost).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.cell_feed_grid_profile_imageView_thirdPost).getVisibility());

        activity.findViewById(R.id.header_profile_imageButton_view_list).performClick();
        assertTrue(posts(list) instanceof FeedArrayAdapter);
        assertEquals(13, posts(list).getCount());
        assertTrue(Screens.shows((ImageButton) activity.findViewById(R.id.header_profile_imageButton_view_list), R.drawable.btn_view_list_on));
        TextView firstTitle = Screens.row(list, 1).findViewById(R.id.cell_feed_textView_post_title);
        assertEquals("Page12 look", firstTitle.getText().toString());

        activity.findViewById(R.id.header_profile_imageButton_view_grid).performClick();
        assertTrue(posts(list) instanceof ProfileGridFeedArrayAdapter);
        assertTrue(Screens.shows((ImageButton) activity.findViewById(R.id.header_profile_imageButton_view_grid), R.drawable.btn_view_grid_on));
    }

    @Test
    public void profileOpenedByUsernameShowsThatUser() {
        User owner = Reply.signUp("olga");
        Screens.post("Named", "");
        Reply.signUp("visitor");

        ProfileActivity activity = open(new Intent().putExtra("Username", owner.username));
        ListView list = activity.findViewById(R.id.activity_profile_listView);
        Reply.waitFor(() -> posts(list).getCount() == 1);
        assertEquals(owner.username, text(activity, R.id.header_profile_textView_username));
        assertEquals("1", text(activity, R.id.header_profile_textView_number_posts));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_profile_imageButton_follow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.header_profile_button_find_users).getVisibility());
    }
}
