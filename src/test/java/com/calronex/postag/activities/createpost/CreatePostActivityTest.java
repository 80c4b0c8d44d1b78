/*
 * Drives CreatePostActivity as a signed-in user would. A photo arrives through camera and crop
 * results faked with Robolectric shadows, and the upload is waited for by watching the latest
 * dialog close. Tags are added by touching the image and answering the clothing-type and
 * gender-season dialogs. The main test opens the screen from the feed's camera menu item, sends
 * two tags to CreatePostDescriptionActivity, posts, and checks that the restarted feed shows the
 * new post first. The other tests cover a gallery address with no media id, an uncropped second
 * photo, an upload that cannot reach the server, and a typed product link.
 */
package com.calronex.postag.activities.createpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.activities.BaseActivity;
import com.calronex.postag.activities.Screens;
import com.calronex.postag.activities.feed.FeedActivity;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.customViews.EditableTagLayout;
import com.calronex.postag.fragments.ClothingTypeFragment;
import com.calronex.postag.fragments.GenderSeasonTypeFragment;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.ClothingType;
import com.calronex.postag.models.Post;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating a post from the feed: photo, two tags, the description screen, and the new post on top of the feed. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostActivityTest {

    /**
     * Set by each test before any helper runs; every helper reaches views and shadows through it.
     */
    private CreatePostActivity createPost;

    private void touchImage(int x, int y) {
        // The down time and the event time share the current uptime, so the image sees a single
        // fresh touch at view coordinates x and y.
        long now = SystemClock.uptimeMillis();
        createPost.findViewById(R.id.activity_create_post_imageView_post)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lets the dialog shown in answer to the touch be added and shown before the caller looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View dialog(Class<? extends DialogFragment> type) {
        // Only a visible fragment of the type counts, so an earlier dismissed dialog of the same
        // type that the manager still holds is skipped.
        for (Fragment fragment : createPost.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return fragment.getView();
            }
        }
        // Naming the type makes a missing dialog plain in the failure message.
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** A tag where the photo is touched: shoes, then the gender and season dialog's OK, then the brand typed. */
    private void tag(int x, int y, String brand) {
        touchImage(x, y);
        // Every tag made here is a shoe, which the main test later asserts on the second tag.
        dialog(ClothingTypeFragment.class).findViewById(R.id.fragment_clothing_type_imageButton_shoe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(GenderSeasonTypeFragment.class).findViewById(R.id.fragment_gender_season_type_imageButton_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest tag is the last child of the tag layout, so the brand goes into the tag just
        // added.
        RelativeLayout tags = createPost.findViewById(R.id.activity_create_post_relativeLayout_tag);
        ((EditableTagLayout) tags.getChildAt(tags.getChildCount() - 1)).getActiveEditText().setText(brand);
    }

    /** The camera's photo, then the crop screen's file. */
    private void takePhoto() throws Exception {
        // A plain transparent fill, with the crop answered; tests that check the colour pass their
        // own.
        takePhoto(Color.TRANSPARENT, true);
    }

    /** The camera's photo in this colour, then the crop screen's file, or no answer from it. */
    private void takePhoto(int color, boolean answered) throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The same PNG bytes serve as the camera's output and, when the crop is answered, as the
        // cropped file, so the screen's image is this colour either way.
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        createPost.onCameraButtonClicked(null);
        Intent camera = shadowOf(createPost).getNextStartedActivity();
        // The screen told the camera to write to this Uri, so registering a supplier there makes
        // the screen's read of it return the PNG.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(createPost.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(createPost).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(createPost).getNextStartedActivity();
        // An unanswered crop still returns RESULT_OK but with no data Uri, so the screen has no
        // cropped file and must keep the camera's photo.
        if (!answered) {
            shadowOf(createPost).receiveResult(crop, Activity.RESULT_OK, new Intent());
            return;
        }
        // The crop result is handed back as a file Uri, so the PNG is written to a real temporary
        // file.
        File cropped = File.createTempFile("crop", ".png");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(png.toByteArray());
        }
        shadowOf(createPost).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
    }

    /** The screen opened by a new user, with a photo uploaded; gives the tags' layout. */
    private RelativeLayout openWithPhoto(String name) throws Exception {
        // Each caller gets its own freshly signed-up user, so tags and posts never mix between
        // tests.
        Reply.signUp(name);
        createPost = Robolectric.buildActivity(CreatePostActivity.class).setup().get();
        takePhoto();
        // The latest dialog closing marks the end of the upload; the first test shows that tagging
        // is refused until then.
        Reply.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return createPost.findViewById(R.id.activity_create_post_relativeLayout_tag);
    }

    @Test
    public void postWithTwoTagsGoesThroughTheDescriptionAndLeadsTheFeed() throws Exception {
        Reply.signUp("cora");
        ActivityController<FeedActivity> feed = Robolectric.buildActivity(FeedActivity.class).setup();
        // Runs the feed's delayed starts one second ahead before its menu is used.
        Screens.later(1000);
        shadowOf(feed.get()).clickMenuItem(R.id.menu_universal_camera);
        Intent open = shadowOf(feed.get()).getNextStartedActivity();
        // Paused and stopped as if behind the new screen, so the feed can be restarted and resumed
        // at the end.
        feed.pause().stop();
        createPost = Robolectric.buildActivity(CreatePostActivity.class, open).setup().get();

        // no image yet, and none until its upload has come back
        touchImage(100, 100);
        assertEquals("Please add an image first", ShadowToast.getTextOfLatestToast());
        takePhoto();
        // A photo taken but not yet uploaded still refuses tags, and the tag layout stays empty.
        touchImage(100, 100);
        assertEquals("Please add an image first", ShadowToast.getTextOfLatestToast());
        RelativeLayout tags = createPost.findViewById(R.id.activity_create_post_relativeLayout_tag);
        assertEquals(0, tags.getChildCount());
        Reply.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // a tag without a brand is no tag
        tag(100, 100, "");
        // The tag with an empty brand does not count, so Next is refused until a brand is typed
        // into it.
        createPost.onNextButtonClicked(null);
        assertEquals("Please add at least one tag!", ShadowToast.getTextOfLatestToast());
        ((EditableTagLayout) tags.getChildAt(0)).getActiveEditText().setText("Nike");
        tag(200, 150, "Adidas");
        createPost.onNextButtonClicked(null);

        // back from the description screen with Up, then Next again: still the same two tags
        shadowOf(createPost).receiveResult(shadowOf(createPost).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED from the description screen keeps this screen open with its tags, so
        // Next can be pressed again.
        assertFalse(createPost.isFinishing());
        createPost.onNextButtonClicked(null);
        Intent next = shadowOf(createPost).getNextStartedActivity();
        assertEquals(CreatePostDescriptionActivity.class.getName(), next.getComponent().getClassName());
        // Next fills the static CURRENT_POST, and it must hold both tags in the order they were
        // made.
        Post post = CreatePostDescriptionActivity.CURRENT_POST;
        assertEquals(2, post.tags.size());
        // Index 1 is the Adidas tag, made through the same shoe choice as the first.
        assertEquals(ClothingType.CLOTHING_TYPE_SHOE, post.tags.get(1).clothingType);
        CreatePostDescriptionActivity description = Robolectric.buildActivity(CreatePostDescriptionActivity.class, next).setup().get();
        String title = "Two tags " + System.nanoTime();
        ((EditText) description.findViewById(R.id.activity_create_post_description_editText_title)).setText(title);
        description.findViewById(R.id.activity_create_post_description_button_post).performClick();
        // The description screen finishing means the post request has come back.
        Reply.waitFor(description::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(description).getResultCode());
        // A positive newPostId shows the post was created; the feed later resets it to -1, which
        // is checked below.
        int newPostId = BaseActivity.newPostId;
        assertTrue(newPostId > 0);
        // The description screen's RESULT_OK is passed back by hand because activities do not
        // deliver results to each other here; with it this screen finishes.
        shadowOf(createPost).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(createPost.isFinishing());

        // back on the feed, the new post is on top
        feed.restart().resume();
        ListView list = feed.get().findViewById(R.id.activity_feed_listView_feed);
        // The feed resetting newPostId to -1 and its adapter holding rows together mean row 0 is
        // ready to check.
        Reply.waitFor(() -> BaseActivity.newPostId == -1 && list.getAdapter().getCount() > 0);
        // Row 0 is built straight from the adapter, so no layout pass is needed.
        View top = list.getAdapter().getView(0, null, list);
        assertEquals(title, ((TextView) top.findViewById(R.id.cell_feed_textView_post_title)).getText().toString());
    }

    @Test
    public void galleryItemWithoutAMediaIdIsNotCropped() {
        Reply.signUp("dana");
        createPost = Robolectric.buildActivity(CreatePostActivity.class).setup().get();
        createPost.onPhotoLibraryButtonClicked(null);
        shadowOf(createPost).receiveResult(shadowOf(createPost).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://files.example/look.png")));
        // A content Uri with no media id cannot be opened, so the screen shows this toast and
        // starts no crop screen.
        assertEquals("Cannot open the selected image from gallery", ShadowToast.getTextOfLatestToast());
        // Null means no crop screen or any other screen was started after the gallery result.
        assertNull(shadowOf(createPost).getNextStartedActivity());
    }

    @Test
    public void aNewPhotoLeftUncroppedIsTheOneUsed() throws Exception {
        openWithPhoto("eve");
        // The second photo is red and its crop gets no answer, so the description screen's bitmap
        // must be the red camera photo and not the first transparent one.
        takePhoto(Color.RED, false);
        Reply.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tag(100, 100, "Nike");
        createPost.onNextButtonClicked(null);
        assertEquals(Color.RED, CreatePostDescriptionActivity.POST_IMAGE_BITMAP.getPixel(0, 0));
    }

    @Test
    public void aNewPhotoWhoseUploadFailsTakesTheOldTagsAway() throws Exception {
        RelativeLayout tags = openWithPhoto("fay");
        tag(100, 100, "Nike");
        int port;
        // Binding port 0 takes a free port, and closing it at once leaves that port with nothing
        // listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // Pointing the JVM's HTTPS proxy at the closed port makes the upload's connection fail.
        System.setProperty("https.proxyHost", "127.0.0.1"); // the upload can't reach the server
        System.setProperty("https.proxyPort", Integer.toString(port));
        try {
            takePhoto();
            Reply.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The properties are cleared in finally so later tests reach the server again even if
            // this one fails.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // The failed upload of the new photo removes the tags made on the old one and hides Next,
        // so nothing is posted with stale tags.
        assertEquals(0, tags.getChildCount());
        assertEquals(View.GONE, createPost.findViewById(R.id.activity_create_post_imageButton_next).getVisibility());
    }

    @Test
    public void secureProductLinkIsKeptAsTyped() throws Exception {
        RelativeLayout tags = openWithPhoto("gia");
        UserManager.getInstance().currentUser.hasPremiumAccount = 1; // the shopping bag is for premium accounts
        tag(100, 100, "Nike");
        EditableTagLayout tag = (EditableTagLayout) tags.getChildAt(0);
        tag.findViewById(R.id.editable_tag_right_relativeLayout_shoppingBag).performClick();
        AlertDialog link = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(link).getView()).setText("https://shop.example/shoe");
        link.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog's OK queued before the tag is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A typed https link is stored on the tag exactly as entered.
        assertEquals("https://shop.example/shoe", tag.getTag().tagUrl);
    }
}
