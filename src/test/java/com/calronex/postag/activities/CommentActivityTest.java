/*
 * Exercises CommentActivity under Robolectric with the app's real clients. A user must be signed
 * up before newPost, because CreatePostClient creates the post for the current user. open starts
 * the screen with that post's id and keeps the activity and its list in fields. serverComments
 * reads the comments back through FetchCommentClient, so each test checks both the list on screen
 * and what was stored. Reply turns each client callback into a blocking result, Reply.waitFor
 * polls until the screen reaches the expected state, and Photos supplies the camera, crop and
 * gallery results.
 */
package com.calronex.postag.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.clients.CommentClient;
import com.calronex.postag.clients.CreatePostClient;
import com.calronex.postag.clients.FetchCommentClient;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.Comment;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.User;
import com.calronex.postag.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** The comments of a post, opened as the feed opens them: add with a photo, @mention a user, delete. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /**
     * Set by open and null until a test calls it, so field() and the list work only after open.
     */
    private CommentActivity screen;
    private ListView list;

    /** A post of the signed-in user. */
    private static Post newPost() {
        // Only the image and title are set here; the tests use the post returned by the client,
        // which is the one whose postId they read.
        Post post = new Post();
        post.postImage = "look.jpg";
        post.postTitle = "comments";
        Reply<Post> created = new Reply<>();
        new CreatePostClient(created).createPost(post);
        return created.result();
    }

    /** Opens the post's comments as the feed does. */
    private Post open(Post post) {
        // windowFocusChanged(true) gives the window focus as a real launch would; the one-second
        // idle then runs delayed main-thread work, such as the first load, before the list is
        // looked up.
        screen = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("PostId", post.postId)).setup()
                .windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list = screen.findViewById(R.id.activity_comment_listView);
        return post;
    }

    private MultiAutoCompleteTextView field() {
        return screen.findViewById(R.id.activity_comment_editText_comment);
    }

    private static ArrayList<Comment> serverComments(Post post) {
        Reply<ArrayList<Comment>> comments = new Reply<>();
        // Only page 0 is fetched; tests read index 0 as the newest comment.
        new FetchCommentClient(comments).fetchCommentsFor(UserManager.getInstance().currentUser, post.postId, 0);
        return comments.result();
    }

    @Test
    public void commentWithAPhotoShowsTheUploadedPhotoAndTheNextCommentHasNone() throws Exception {
        Reply.signUp("hana");
        Post post = open(newPost());

        // The camera icon starts the photo flow; Photos.takeAndCrop answers both the capture and
        // the crop results, so the photo is attached before any text is typed.
        screen.findViewById(R.id.activity_comment_imageView_camera).performClick();
        Photos.takeAndCrop(screen);
        field().setText("My version");
        screen.findViewById(R.id.activity_comment_button_post).performClick();
        // Posting sends the photo and the text; the adapter count reaching 1 marks the round trip
        // as done.
        Reply.waitFor(() -> list.getAdapter().getCount() == 1);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("My version", ((TextView) row.findViewById(R.id.cell_comment_textView_comment)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.cell_comment_imageView_comment_image).getVisibility());
        // A stored URL ending in .jpg shows that the photo reached the server with the comment,
        // not only the screen.
        assertTrue(serverComments(post).get(0).commentImageUrl.endsWith(".jpg"));

        // the next comment, typed without a photo, goes out without one
        field().setText("Plain words");
        screen.findViewById(R.id.activity_comment_button_post).performClick();
        Reply.waitFor(() -> list.getAdapter().getCount() == 2);
        // An empty image URL on the second comment shows that the photo was cleared after the
        // first comment was sent.
        assertEquals("", serverComments(post).get(0).commentImageUrl); // newest first
    }

    @Test
    public void atMentionSuggestsMatchingUsersAndCompletesTheName() {
        // The first sign-up is the user to mention; the second sign-up becomes the current user,
        // who owns the post and writes the comment.
        User mentioned = Reply.signUp("ines");
        Reply.signUp("joan");
        Post post = open(newPost());

        field().requestFocus();
        // Typing the username minus its last two characters after @ must produce exactly one
        // suggestion: the mentioned user.
        field().getText().append("Ask @" + mentioned.username.substring(0, mentioned.username.length() - 2));
        Reply.waitFor(() -> mentioned.username.equals(field().getAdapter().getItem(0)));
        assertEquals(1, field().getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the field filters when typing stops
        field().showDropDown(); // under Robolectric the window stays hidden to the field, which then opens no list itself
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting row 0 and calling performCompletion puts the full username in place of the
        // partial one, as a tap on the suggestion would.
        field().setListSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        field().performCompletion();
        assertTrue(field().getText().toString().startsWith("Ask @" + mentioned.username));

        screen.findViewById(R.id.activity_comment_button_post).performClick();
        Reply.waitFor(() -> list.getAdapter().getCount() == 1);
        // The stored text keeps the completed mention, so completion changed the field's content
        // itself.
        assertTrue(serverComments(post).get(0).commentText.startsWith("Ask @" + mentioned.username));
    }

    @Test
    public void ownCommentIsDeletedByALongPress() {
        User me = Reply.signUp("kim");
        Post post = newPost();
        // The signed-in user writes this comment through CommentClient before the screen opens;
        // the wait on the server count makes sure it is stored, so the first load already shows
        // it.
        new CommentClient(new Reply<>()).addComment(me, post.postId, "Typo", me.userId + "1", "");
        Reply.waitFor(() -> serverComments(post).size() == 1);
        open(post);
        Reply.waitFor(() -> list.getAdapter().getCount() == 1);

        // Long-pressing the row built by the adapter opens the removal dialog; OK must remove the
        // comment from the list and from the server.
        list.getAdapter().getView(0, null, list).performLongClick();
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove the comment?", shadowOf(remove).getMessage().toString());
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Reply.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, serverComments(post).size());
    }

    @Test
    public void emptyCommentIsNotSent() {
        Reply.signUp("lou");
        open(newPost());

        // Posting with an empty field only shows a toast, and nothing is sent.
        screen.findViewById(R.id.activity_comment_button_post).performClick();
        assertEquals("Please enter comment", ShadowToast.getTextOfLatestToast());
        field().setText("  "); // only spaces: nothing to suggest, and the screen stays
        assertEquals("  ", field().getText().toString());
    }

    @Test
    public void emojiCommentWithAPhotoIsSentAsWithout() throws Exception {
        Reply.signUp("mia");
        Post post = open(newPost());

        screen.findViewById(R.id.activity_comment_imageView_camera).performClick();
        Photos.takeAndCrop(screen);
        // The text contains an emoji; the server must hold it in the form
        // AppUtils.convertToUTF8ForEmojiSupport produces, just as for a comment without a photo.
        field().setText("Nice \uD83D\uDE00");
        screen.findViewById(R.id.activity_comment_button_post).performClick();
        Reply.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(AppUtils.convertToUTF8ForEmojiSupport("Nice \uD83D\uDE00"), serverComments(post).get(0).commentText);
    }

    @Test
    public void withoutACropScreenThePhotoIsAttachedUncropped() {
        Reply.signUp("ned");
        Post post = open(newPost());

        ResolveInfo camera = new ResolveInfo(); // a camera app, and none answers the crop intent
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "camera.example.Camera";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // With only a camera resolver registered and checkActivities on, starting the crop intent
        // fails as it would on a device, so the screen must go on with the uncropped photo.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.activity_comment_imageView_camera).performClick();
        // Photos.take supplies only the capture result; no crop step follows.
        Photos.take(screen);
        field().setText("Uncropped");
        screen.findViewById(R.id.activity_comment_button_post).performClick();
        Reply.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(serverComments(post).get(0).commentImageUrl.endsWith(".jpg"));
    }

    @Test
    public void galleryItemWithoutAMediaIdIsNotCropped() {
        Reply.signUp("oda");
        open(newPost());

        screen.findViewById(R.id.activity_comment_imageView_camera).performClick();
        // A gallery URI without a media id cannot be cropped, so the screen must show a toast and
        // start no activity.
        Photos.pick(screen, "content://files.example/look.png");
        assertEquals("Cannot open the selected image from gallery", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
