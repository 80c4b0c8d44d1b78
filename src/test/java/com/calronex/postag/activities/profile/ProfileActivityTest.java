/*
 * Robolectric tests of the profile screen: its grid and list views of a user's posts with paging,
 * opening it by username, mention links in comment text, and tag views when a row is reused. Each
 * test signs up a fresh user through Reply.signUp, which also signs that user in, then makes posts
 * with Screens.post and opens the activity through open with a UserId or Username extra. Loading
 * is asynchronous, so tests poll with Reply.waitFor until adapter counts or view states reach the
 * expected values. The list carries a header, so posts unwraps its adapter before a test reads
 * counts or checks whether the grid or list adapter is active.
 */
package com.calronex.postag.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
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
import com.calronex.postag.models.Comment;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.User;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Runs the activity through its whole setup with the given intent, then calls
     * Screens.later(1000) before any test reads its views.
     */
    private static ProfileActivity open(Intent intent) {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        Screens.later(1000);
        return activity;
    }

    /**
     * The profile list has a header, so getAdapter returns a HeaderViewListAdapter; the wrapped
     * adapter is the one that holds the posts and whose type shows grid or list mode.
     */
    private static ListAdapter posts(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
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
        // The first page fills four grid rows of three, which is 12 of the 13 posts; the
        // thirteenth only arrives with the next page.
        Reply.waitFor(() -> posts(list).getCount() == 4);
        assertTrue(posts(list) instanceof ProfileGridFeedArrayAdapter);
        assertEquals(me.username, text(activity, R.id.header_profile_textView_username));
        assertEquals("13", text(activity, R.id.header_profile_textView_number_posts));

        // List position 1 is the first row of posts because the header takes position 0. Posts
        // come newest first, so this row holds Page12, Page11 and Page10, and its third tile is
        // mine.get(10).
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
        // a row that showed three posts, reused for that last row, hides its third tile too
        View reused = posts(list).getView(4, Screens.row(list, 1), list);
        // The recycled row had its third tile visible, so getView has to reset visibility on a
        // convertView; otherwise the tile would stay VISIBLE.
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.cell_feed_grid_profile_imageView_thirdPost).getVisibility());

        // In list mode there is one row per post, so all 13 loaded posts are counted, not 5 rows.
        activity.findViewById(R.id.header_profile_imageButton_view_list).performClick();
        assertTrue(posts(list) instanceof FeedArrayAdapter);
        assertEquals(13, posts(list).getCount());
        assertTrue(Screens.shows((ImageButton) activity.findViewById(R.id.header_profile_imageButton_view_list), R.drawable.btn_view_list_on));
        TextView firstTitle = Screens.row(list, 1).findViewById(R.id.cell_feed_textView_post_title);
        // Position 1 is again the first post row, and it holds the newest post, Page12.
        assertEquals("Page12 look", firstTitle.getText().toString());

        activity.findViewById(R.id.header_profile_imageButton_view_grid).performClick();
        assertTrue(posts(list) instanceof ProfileGridFeedArrayAdapter);
        assertTrue(Screens.shows((ImageButton) activity.findViewById(R.id.header_profile_imageButton_view_grid), R.drawable.btn_view_grid_on));
    }

    @Test
    public void profileOpenedByUsernameShowsThatUser() {
        // The post is made while olga is signed in; the later sign-up leaves visitor signed in, so
        // the screen shows another user's profile.
        User owner = Reply.signUp("olga");
        Screens.post("Named", "");
        Reply.signUp("visitor");

        ProfileActivity activity = open(new Intent().putExtra("Username", owner.username));
        ListView list = activity.findViewById(R.id.activity_profile_listView);
        Reply.waitFor(() -> posts(list).getCount() == 1);
        assertEquals(owner.username, text(activity, R.id.header_profile_textView_username));
        assertEquals("1", text(activity, R.id.header_profile_textView_number_posts));
        // For a profile that is not the signed-in user's, the follow button is shown and
        // find-users is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_profile_imageButton_follow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.header_profile_button_find_users).getVisibility());
    }

    /** The profile's list of posts (as its list button shows them) for these posts; names tapped in comments go to names. */
    private static FeedArrayAdapter feed(ProfileActivity activity, List<String> names, Post... posts) {
        // The posts are copied into a new ArrayList, so the adapter gets a list of its own rather
        // than the fixed-size one from Arrays.asList.
        FeedArrayAdapter adapter = new FeedArrayAdapter(activity, R.layout.cell_feed, new ArrayList<>(Arrays.asList(posts)));
        // A dynamic proxy stands in for the click listener: every method returns null and does
        // nothing, except onUserInCommentClicked, which appends its first argument to names.
        adapter.setOnPostClickListener((FeedArrayAdapter.OnPostClickListener) Proxy.newProxyInstance(
                FeedArrayAdapter.class.getClassLoader(), new Class<?>[]{FeedArrayAdapter.OnPostClickListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onUserInCommentClicked")) names.add((String) args[0]);
                    return null;
                }));
        return adapter;
    }

    @Test
    public void mentionInACommentGivesTheNameWithoutTheAtSign() {
        User me = Reply.signUp("mia");
        Post post = Screens.post("Mention", "");
        // postEpoch is in seconds, so now minus 5 * 60 is five minutes ago, which the row renders
        // as "5m".
        post.postEpoch = System.currentTimeMillis() / 1000 - 5 * 60;
        Comment comment = new Comment();
        comment.user = me;
        comment.commentText = "see @bob";
        post.comments.add(comment);
        post.numComments = 1;
        ProfileActivity activity = open(new Intent().putExtra("UserId", me.userId));
        List<String> names = new ArrayList<>();
        ListView list = activity.findViewById(R.id.activity_profile_listView);

        // A null convertView makes the adapter inflate a new row. The adapter is built here rather
        // than taken from the screen, so the row shows exactly this post.
        View row = feed(activity, names, post).getView(0, null, list);
        assertEquals("5m", ((TextView) row.findViewById(R.id.cell_feed_textView_post_time)).getText().toString());
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.cell_feed_textView_first_comment)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The comment text holds more than one clickable span; index 1 is the @bob mention, and
        // its click has to pass the name without the @ sign.
        links[1].onClick(row);
        assertEquals(Arrays.asList("bob"), names);
    }

    @Test
    public void rowReusedForAPostWhoseImageFailsDropsTheLastPostsTags() {
        User me = Reply.signUp("tess");
        Post shown = Screens.post("Tagged", "");
        // With showingTags set, the row for this post is expected to draw one tag view.
        shown.showingTags = true;
        Post broken = Screens.post("Broken", "");
        // nanoTime makes the image name unique, so no earlier image can answer for it and its load
        // fails.
        broken.postImage = "missing" + System.nanoTime() + ".jpg";
        ProfileActivity activity = open(new Intent().putExtra("UserId", me.userId));
        ListView list = activity.findViewById(R.id.activity_profile_listView);
        FeedArrayAdapter adapter = feed(activity, new ArrayList<>(), shown, broken);

        View row = adapter.getView(0, null, list);
        ViewGroup tags = row.findViewById(R.id.cell_feed_relativeLayout_tags);
        // the image loader hands its answers on in batches a moment apart
        Reply.waitFor(() -> {
            Screens.later(250);
            return tags.getChildCount() == 1;
        });
        // Reusing the tagged row for the broken post has to remove the old tag view and hide the
        // tag layout, even though no image ever arrives for the new post.
        adapter.getView(1, row, list);
        Reply.waitFor(() -> {
            Screens.later(250);
            return tags.getChildCount() == 0 && tags.getVisibility() == View.GONE;
        });
    }
}
