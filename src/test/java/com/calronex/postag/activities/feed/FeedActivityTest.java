/*
 * Tests FeedActivity against posts made through the app's clients. Each test signs up one or more
 * users with Reply.signUp, makes posts as whichever user is signed in at the time, then opens the
 * feed. Each post's row is found by building adapter views and matching titles. The feed counts as
 * loaded once its ViewFlipper shows child 1 and the swipe layout is not refreshing. Clicks go to
 * views of adapter rows, and their effect is checked on freshly built rows and, where it matters,
 * on the server's copy fetched through FetchPostClient.
 */
package com.calronex.postag.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calronex.postag.R;
import com.calronex.postag.activities.CommentActivity;
import com.calronex.postag.activities.LikerActivity;
import com.calronex.postag.activities.Screens;
import com.calronex.postag.clients.CreatePostClient;
import com.calronex.postag.clients.FetchPostClient;
import com.calronex.postag.clients.FollowClient;
import com.calronex.postag.clients.LikeClient;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The feed as a signed-in user uses it: newest and following, refresh, like, comments, likers, share, report, delete. */
@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {

    /**
     * Set by openFeed; every row lookup and click goes through it.
     */
    private FeedActivity feed;

    /** A post of the signed-in user, made as the create-post screens make it. */
    static Post post(String title) {
        Post post = new Post();
        post.postImage = "look.jpg";
        // The nanoTime suffix lets row() tell this post apart from every other post on a shared
        // server, even from earlier runs.
        post.postTitle = title + System.nanoTime();
        Reply<Post> created = new Reply<>();
        new CreatePostClient(created).createPost(post);
        return created.result();
    }

    /** Opens the feed and waits for its first page. */
    private void openFeed() {
        feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // Moves the looper one second on so the feed's delayed start runs before waiting for the
        // first page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForFeed();
    }

    private void waitForFeed() {
        SwipeRefreshLayout swipe = feed.findViewById(R.id.activity_feed_swipeRefreshLayout);
        ViewFlipper flipper = feed.findViewById(R.id.viewFlipper);
        // Both must hold, so a refresh still under way is never mistaken for a loaded feed.
        Reply.waitFor(() -> flipper.getDisplayedChild() == 1 && !swipe.isRefreshing());
    }

    /** The feed's row of the post, or null when the feed does not hold it. */
    private View row(Post post) {
        ListView list = feed.findViewById(R.id.activity_feed_listView_feed);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each position gets a new view with no convertView, so rows need no layout and
            // reflect the adapter's current data.
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.cell_feed_textView_post_title).equals(post.postTitle)) {
                return row;
            }
        }
        // Null lets tests assert absence, as after a delete or under the following filter.
        return null;
    }

    private static Post fetch(Post post) {
        Reply<Post> fetched = new Reply<>();
        // The server's current copy confirms a click reached the server and did not only change
        // the row.
        new FetchPostClient(fetched).fetchPost(post.postId);
        return fetched.result();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int likeImage(View row) {
        // The resource the like icon was made from, compared against icon_like_on and
        // icon_like_off.
        return shadowOf(((ImageView) row.findViewById(R.id.cell_feed_imageView_like)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void newestFeedShowsEveryonesPosts() {
        Reply.signUp("rex");
        Post other = post("other");
        // sam signs up after rex and stays signed in, so the newest feed must also hold rex's
        // post.
        Reply.signUp("sam");
        Post mine = post("mine");
        openFeed();

        assertNotNull(row(other));
        assertEquals(UserManager.getInstance().currentUser.username, text(row(mine), R.id.cell_feed_textView_header_username));
    }

    @Test
    public void followingFeedShowsOnlyOwnAndFollowedUsersPosts() {
        User followed = Reply.signUp("tom");
        Post followedPost = post("followed");
        Reply.signUp("una");
        Post strangerPost = post("stranger");
        Reply.signUp("vic");
        Post mine = post("mine");
        Reply<String> following = new Reply<>();
        // vic follows tom, and result() waits for the follow to be stored before the feed opens.
        new FollowClient(following).followUser(followed);
        following.result();
        openFeed();
        // The default newest feed shows the stranger's post, which the Following button must then
        // drop.
        assertNotNull(row(strangerPost));

        feed.findViewById(R.id.radioBtnFollowing).performClick();
        waitForFeed();
        assertNotNull(row(followedPost));
        assertNotNull(row(mine));
        assertNull(row(strangerPost));
    }

    @Test
    public void refreshBringsInAPostMadeMeanwhile() {
        Reply.signUp("wes");
        openFeed();
        // Made after the first page loaded, so it is absent until a refresh.
        Post later = post("later");
        assertNull(row(later));

        feed.onRefresh(); // what the swipe-down calls
        Reply.waitFor(() -> row(later) != null);
    }

    @Test
    public void listDraggedWhileRefreshingHoldsTogether() {
        Reply.signUp("gus");
        post("older");
        Post post = post("shown");
        openFeed();
        ListView list = feed.findViewById(R.id.activity_feed_listView_feed);
        // A 100 px window gives the list something to scroll past.
        Screens.window(list);

        feed.onRefresh();
        // Fifty steps of 99 px, 4950 px in all, start right after onRefresh so they land while the
        // fetch runs.
        Screens.drag(list); // while the fetch runs
        // The dragged list must end with zero children, not with rows built from stale positions.
        assertEquals(0, list.getChildCount()); // no rows for posts the list no longer holds
        Reply.waitFor(() -> row(post) != null);
    }

    @Test
    public void likeTurnsTheLikeOnAndOffWithItsCount() {
        Reply.signUp("xan");
        Post post = post("like");
        openFeed();

        View row = row(post);
        row.findViewById(R.id.cell_feed_relativeLayout_like).performClick();
        // The row changes at once from 0 to 1 like, before the server confirms; the server check
        // follows.
        assertEquals("1", text(row, R.id.cell_feed_textView_number_likes));
        assertEquals(R.drawable.icon_like_on, likeImage(row));
        Reply.waitFor(() -> fetch(post).hasLiked == 1);

        // A newly built row still shows the like, so the adapter's data was updated and not only
        // the old view.
        View again = row(post);
        assertEquals(R.drawable.icon_like_on, likeImage(again));
        again.findViewById(R.id.cell_feed_relativeLayout_like).performClick();
        assertEquals("0", text(again, R.id.cell_feed_textView_number_likes));
        assertEquals(R.drawable.icon_like_off, likeImage(again));
        // A second click unlikes, with the count back to 0 both in the row and on the server.
        Reply.waitFor(() -> fetch(post).numLikes == 0);
    }

    @Test
    public void commentAddedFromTheFeedShowsInItsRow() {
        Reply.signUp("yul");
        Post post = post("comment");
        openFeed();

        row(post).findViewById(R.id.cell_feed_relativeLayout_comment).performClick();
        // The comment screen is started for a result, so its intent comes from the for-result
        // list.
        Intent toComments = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals(CommentActivity.class.getName(), toComments.getComponent().getClassName());
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, toComments).setup().get();
        ((EditText) comments.findViewById(R.id.activity_comment_editText_comment)).setText("Nice coat");
        comments.findViewById(R.id.activity_comment_button_post).performClick();
        ListView list = comments.findViewById(R.id.activity_comment_listView);
        Reply.waitFor(() -> list.getAdapter().getCount() == 1);

        comments.finish();
        // The comment screen is closed and the feed is handed RESULT_CANCELED by hand; the row's
        // comment count must still update.
        shadowOf(feed).receiveResult(toComments, Activity.RESULT_CANCELED, null);
        Reply.waitFor(() -> "1".equals(text(row(post), R.id.cell_feed_textView_number_comments)));
        // Only the end of the first-comment line is checked, the comment text after a space.
        assertTrue(text(row(post), R.id.cell_feed_textView_first_comment).endsWith(" Nice coat"));
    }

    @Test
    public void likersOpenFromTheFeedAndCanBeFollowed() {
        Reply.signUp("zed");
        Post post = post("likers");
        // abe likes zed's post through LikeClient, and bea then signs up and opens the feed, so
        // the likers list holds abe alone.
        User liker = Reply.signUp("abe");
        Reply<String> liked = new Reply<>();
        new LikeClient(liked).addLike(liker, post.postId);
        liked.result();
        Reply.signUp("bea");
        openFeed();

        row(post).findViewById(R.id.cell_feed_imageButton_more).performClick();
        Intent toLikers = shadowOf(feed).getNextStartedActivity();
        assertEquals(LikerActivity.class.getName(), toLikers.getComponent().getClassName());
        LikerActivity likers = Robolectric.buildActivity(LikerActivity.class, toLikers).setup().get();
        // Lets the likers screen's delayed start run before waiting for its list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = likers.findViewById(R.id.activity_liker_listView);
        Reply.waitFor(() -> list.getAdapter().getCount() == 1);

        View likerRow = list.getAdapter().getView(0, null, list);
        assertEquals(liker.username, text(likerRow, R.id.cell_liker_textView_username));
        likerRow.findViewById(R.id.cell_liker_imageButton_follow).performClick();
        // A fresh view of row 0 shows btn_following_on once the follow is stored.
        Reply.waitFor(() -> shadowOf(((ImageView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.cell_liker_imageButton_follow)).getDrawable()).getCreatedFromResId() == R.drawable.btn_following_on);
    }

    @Test
    public void shareOpensAChooserWithTheTextAndTheImageLink() {
        Reply.signUp("cal");
        Post post = post("share");
        openFeed();

        row(post).findViewById(R.id.cell_feed_imageButton_share).performClick();
        Intent chooser = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(feed.getString(R.string.sharing_message)));
        // The text is the message, so a failure prints the whole share text.
        assertTrue(text, text.contains("Get the app: http"));
        // The text ends with the image path built from the post's postImage, look.jpg.
        assertTrue(text.endsWith("/images/look.jpg"));
    }

    @Test
    public void reportOfAnotherUsersPostIsSent() {
        Reply.signUp("dan");
        Post post = post("report");
        Reply.signUp("eve");
        openFeed();

        // On another user's post, settings opens the Report dialog; on the user's own post,
        // ownPostIsDeleted shows it opens Delete Post.
        row(post).findViewById(R.id.cell_feed_imageButton_settings).performClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Report?", shadowOf(report).getTitle().toString());
        ((EditText) shadowOf(report).getView()).setText("Not a photo of clothes");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Reply.waitFor(() -> ShadowToast.showedToast("Report Sent"));
    }

    @Test
    public void reportOf800CharactersIsRefused() {
        Reply.signUp("ema");
        Post post = post("long");
        Reply.signUp("flo");
        openFeed();

        row(post).findViewById(R.id.cell_feed_imageButton_settings).performClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(report).getView()).setText(new String(new char[800]).replace('\0', 'a'));
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal comes back as a toast queued on the main looper, so the looper is idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Text too long", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownPostIsDeleted() {
        Reply.signUp("fox");
        Post post = post("delete");
        openFeed();

        row(post).findViewById(R.id.cell_feed_imageButton_settings).performClick();
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Post?", shadowOf(delete).getTitle().toString());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row leaves the feed first; then the server is asked for the post by id and must
        // answer with its not-found error.
        Reply.waitFor(() -> row(post) == null);

        Reply<Post> gone = new Reply<>();
        new FetchPostClient(gone).fetchPost(post.postId);
        assertEquals("Post not found", gone.error()); // gone from the server too
    }
}
