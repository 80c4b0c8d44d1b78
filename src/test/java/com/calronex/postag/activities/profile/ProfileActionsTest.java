/*
 * Exercises ProfileActivity's actions against the server through the app's clients. Each test
 * prepares accounts and opens a profile through open. It then drives buttons, popup choices,
 * activity results or menu items and polls with Reply.waitFor until the screen or UserManager's
 * current user changes. Pictures are told apart by the width of the bitmap an image view shows.
 * The feed's drawer header is checked by stopping the feed while the profile is in use and
 * restarting it afterwards.
 */
package com.calronex.postag.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.activities.BaseActivity;
import com.calronex.postag.activities.LoginActivity;
import com.calronex.postag.activities.NewAccounts;
import com.calronex.postag.activities.Screens;
import com.calronex.postag.activities.feed.FeedActivity;
import com.calronex.postag.activities.follow.FollowerActivity;
import com.calronex.postag.activities.follow.FollowingActivity;
import com.calronex.postag.activities.search.SearchUserActivity;
import com.calronex.postag.clients.FetchUserClient;
import com.calronex.postag.clients.FetchUsersClient;
import com.calronex.postag.clients.FollowClient;
import com.calronex.postag.clients.LoginClient;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.clients.SaveImageClient;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.User;
import com.facebook.Session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The profile's actions: follow, the follow lists, finding users, changing one's picture, logging out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActionsTest {

    /**
     * Runs after each test so that accounts chosen with NewAccounts.use, and the logged-out flag
     * set by the log-out test, do not carry into the next test.
     */
    @After
    public void standardAccountsAndFlags() {
        NewAccounts.reset();
        BaseActivity.userLoggedOut = false;
    }

    /** Opens the profile of this user and waits until it shows the user. */
    private static ProfileActivity open(Intent intent) {
        // setup() takes the activity through creation, start and resume, but the header is filled
        // only when its load answers, so the wait on the post count below marks the profile as
        // loaded.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        Screens.later(1000);
        Reply.waitFor(() -> text(profile, R.id.header_profile_textView_number_posts).length() > 0);
        return profile;
    }

    private static String text(Activity activity, int id) {
        // Works only for ids whose view is a TextView; any other view type fails with a
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The width of the profile picture placeholder. */
    private static final int PLACEHOLDER_WIDTH = 96;
    /** The stand-in server's Facebook and Twitter pictures (stubs/server/data/images) */
    private static final int FACEBOOK_PICTURE_WIDTH = 200;
    private static final int TWITTER_PICTURE_WIDTH = 73;

    /** The width of the picture an image view shows, -1 for none. */
    private static int shownWidth(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Anything other than a BitmapDrawable, including no drawable at all, counts as -1, so a
        // view that is still empty never matches a real width.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    /**
     * Waits until the image view shows a loaded photo, or else the placeholder (the image loader hands pictures on in
     * timed batches; the host gives every photo one size, so a photo is told from the placeholder only).
     */
    private static void waitForPicture(ImageView view, boolean photo) {
        Reply.waitFor(() -> {
            Screens.later(250);
            int width = shownWidth(view);
            // For example, width -1 while nothing has loaded keeps both modes waiting, 96 ends
            // only the placeholder wait, and any other positive width ends only the photo wait.
            return photo ? width > 0 && width != PLACEHOLDER_WIDTH : width == PLACEHOLDER_WIDTH;
        });
    }

    /** Waits until the image view shows the picture of this width. */
    private static void waitForPicture(ImageView view, int width) {
        Reply.waitFor(() -> {
            Screens.later(250);
            // Unlike the check above, this needs an exact width, so it can tell the Facebook
            // picture (200) from the Twitter one (73).
            return shownWidth(view) == width;
        });
    }

    /** A photo as the camera or the gallery gives it. */
    private static ByteArrayInputStream photo() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 40-by-40 bitmap is encoded as PNG, which is lossless, so the quality argument of 100
        // has no effect; each call returns a fresh stream, since each registration consumes its
        // own.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return new ByteArrayInputStream(png.toByteArray());
    }

    /** The picture in the header of the feed's drawer. */
    private static ImageView drawerPicture(FeedActivity feed) {
        ListView drawer = feed.findViewById(R.id.activity_feed_listView_drawer);
        // For a header position, HeaderViewListAdapter returns the header view itself instead of
        // inflating a new one, so the returned ImageView stays the live header picture across the
        // feed's stop and restart.
        return ((HeaderViewListAdapter) drawer.getAdapter()).getView(0, null, drawer).findViewById(R.id.header_navigation_drawer_imageView_profile);
    }

    /** Touches one's own picture and picks this choice of the popup. */
    private static void choose(ProfileActivity profile, int choice) {
        profile.findViewById(R.id.header_profile_imageView_profile).performClick();
        // The latest alert dialog is the popup the click just opened; the choice id must name a
        // view inside it, or findViewById returns null.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(choice).performClick();
    }

    @Test
    public void followButtonFollowsAndUnfollowsAndTheCountFollows() {
        User other = Reply.signUp("fay");
        // me is signed up last and is the one viewing other's profile, so the follow button acts
        // on me's behalf.
        User me = Reply.signUp("gus");
        ProfileActivity profile = open(new Intent().putExtra("UserId", other.userId));
        ImageButton follow = profile.findViewById(R.id.header_profile_imageButton_follow);
        assertTrue(Screens.shows(follow, R.drawable.btn_following_off));
        assertEquals("0", text(profile, R.id.header_profile_textView_number_followers));

        follow.performClick();
        Reply.waitFor(() -> Screens.shows(follow, R.drawable.btn_following_on));
        // The follower count updates on the same screen once the button shows the followed state,
        // without the profile being reopened.
        assertEquals("1", text(profile, R.id.header_profile_textView_number_followers));
        Reply<ArrayList<User>> followers = new Reply<>();
        new FetchUsersClient(followers).fetchUsersFollowingUser(other, 0);
        // Page 0 of other's followers holds only me, so its first entry is checked.
        assertEquals(me.userId, followers.result().get(0).userId);

        follow.performClick();
        Reply.waitFor(() -> Screens.shows(follow, R.drawable.btn_following_off));
        assertEquals("0", text(profile, R.id.header_profile_textView_number_followers));
    }

    @Test
    public void followAreasAndFindUsersOpenTheirListsWhoseFollowsShowInTheCounts() {
        User me = Reply.signUp("hal");
        Reply.signUp("ivy");
        Reply<String> followed = new Reply<>();
        // ivy, signed up last, follows hal; the logged-in user is then set back to hal so the
        // profile is the user's own.
        new FollowClient(followed).followUser(me);
        followed.result();
        UserManager.getInstance().loggedInUser(me);
        ProfileActivity profile = open(new Intent().putExtra("UserId", me.userId));
        assertEquals("1", text(profile, R.id.header_profile_textView_number_followers));
        assertEquals("0", text(profile, R.id.header_profile_textView_number_following));

        profile.findViewById(R.id.header_profile_relativeLayout_following_area).performClick();
        // getNextStartedActivity takes started intents off in order, so each click is checked
        // right after it is made.
        Intent following = shadowOf(profile).getNextStartedActivity();
        assertEquals(FollowingActivity.class.getName(), following.getComponent().getClassName());
        assertEquals(me.userId, following.getIntExtra("UserId", -1));
        profile.findViewById(R.id.header_profile_button_find_users).performClick();
        assertEquals(SearchUserActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.header_profile_relativeLayout_followers_area).performClick();
        Intent followers = shadowOf(profile).getNextStartedActivity();
        assertEquals(FollowerActivity.class.getName(), followers.getComponent().getClassName());
        assertEquals(me.userId, followers.getIntExtra("UserId", -1));

        // following the follower back from that list shows in the profile's numbers
        FollowerActivity list = Robolectric.buildActivity(FollowerActivity.class, followers).setup().get();
        Screens.later(1000);
        ListView users = list.findViewById(R.id.activity_follower_listView_users);
        Reply.waitFor(() -> users.getAdapter().getCount() == 1);
        // The profile is still alive while the follower list is in use, so its following count
        // changes from "0" to "1" in place.
        Screens.row(users, 0).findViewById(R.id.cell_user_imageButton_follow).performClick();
        Reply.waitFor(() -> text(profile, R.id.header_profile_textView_number_following).equals("1"));
    }

    @Test
    public void ownPictureFromCameraAndGalleryIsUploadedSavedAndShownHereAndInTheDrawer() {
        Reply.signUp("jan");
        ActivityController<FeedActivity> feed = Robolectric.buildActivity(FeedActivity.class).setup();
        Screens.later(1000);
        ImageView drawerPicture = drawerPicture(feed.get());
        waitForPicture(drawerPicture, false); // signed up without a picture
        feed.get().onProfileImageClicked();
        Intent own = shadowOf(feed.get()).getNextStartedActivity();
        // Pausing and stopping the feed matches leaving it for the profile, and a stopped activity
        // is the state that restart() later expects.
        feed.pause().stop();
        ProfileActivity profile = open(own);
        ImageView picture = profile.findViewById(R.id.header_profile_imageView_profile);

        choose(profile, R.id.layout_edit_profile_image_button_take_photo);
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's photo is served at the Uri it was asked to write to, and the result intent
        // carries no data.
        shadowOf(profile.getContentResolver()).registerInputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), photo());
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
        waitForPicture(picture, true);
        String fromCamera = UserManager.getInstance().currentUser.profileImage;
        // The current user's profileImage becomes the uploaded file's name, which ends in .jpg.
        assertTrue(fromCamera.endsWith(".jpg"));

        choose(profile, R.id.layout_edit_profile_image_button_gallery);
        Intent gallery = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        // The gallery's answer instead carries the picked Uri as the result's data, and the stream
        // for that Uri is registered first.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile.getContentResolver()).registerInputStream(picked, photo());
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // the camera's picture still shows until the gallery's is saved
        Reply.waitFor(() -> !UserManager.getInstance().currentUser.profileImage.equals(fromCamera));
        waitForPicture(picture, true);
        String fromGallery = UserManager.getInstance().currentUser.profileImage;
        Reply<User> saved = new Reply<>();
        new FetchUserClient(saved).fetchUser(UserManager.getInstance().currentUser.userId);
        // The server's copy of the user matches the name UserManager holds, so the change was
        // saved and not only kept in memory.
        assertEquals(fromGallery, saved.result().profileImage);

        // back on the feed, the drawer's header shows it too
        feed.restart().resume();
        // The restarted feed must refresh its drawer header from the current user for the new
        // photo to show there.
        waitForPicture(drawerPicture, true);
    }

    @Test
    public void ownPictureFromFacebookOrTwitterOrRemovedIsSavedAndShownHereAndInTheDrawer() throws Exception {
        // an account with a picture of its own, which then signs in with Facebook
        Reply<String> uploaded = new Reply<>();
        // The image is uploaded for a blank User before any account exists, and its reference is
        // given to the new account when it is created.
        new SaveImageClient(uploaded).saveImage(new User(), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), "kit.jpg");
        // nanoTime makes the name and address unique on each run, so create never meets an account
        // left by an earlier run.
        String name = "kit" + System.nanoTime();
        Reply<User> created = new Reply<>();
        new LoginClient(created).create(name, name + "@example.com", "secret", uploaded.result());
        created.result();
        String fbId = NewAccounts.newFacebookId();
        // use returns the properties set for this Facebook id, and the Twitter picture address is
        // read from them later.
        Properties accounts = NewAccounts.use(fbId);
        Reply<User> signedIn = new Reply<>();
        // Signing in with Facebook under the same address yields me with the picture uploaded
        // above, which is why the drawer is then expected to show a photo.
        new LoginClient(signedIn).loginWithFacebook(fbId, name, "Kit", "female", name + "@example.com");
        User me = signedIn.result();
        UserManager.getInstance().loggedInUser(me);
        ActivityController<FeedActivity> feed = Robolectric.buildActivity(FeedActivity.class).setup();
        Screens.later(1000);
        ImageView drawerPicture = drawerPicture(feed.get());
        waitForPicture(drawerPicture, true);
        feed.get().onProfileImageClicked();
        Intent own = shadowOf(feed.get()).getNextStartedActivity();
        feed.pause().stop();
        ProfileActivity profile = open(own);

        ImageView picture = profile.findViewById(R.id.header_profile_imageView_profile);
        choose(profile, R.id.layout_edit_profile_image_button_facebook);
        // The Facebook choice stores the Graph address of this id's large picture, and the picture
        // then loaded is 200 wide.
        Reply.waitFor(() -> UserManager.getInstance().currentUser.profileImage.equals("https://graph.facebook.com/" + fbId + "/picture?type=large"));
        waitForPicture(picture, FACEBOOK_PICTURE_WIDTH);
        choose(profile, R.id.layout_edit_profile_image_button_twitter);
        // The Twitter choice stores the account's image address with "_normal" changed to
        // "_bigger", so the test builds the same string to compare.
        String twitterPicture = accounts.getProperty("twitter.profile_image_url").replace("_normal", "_bigger");
        Reply.waitFor(() -> UserManager.getInstance().currentUser.profileImage.equals(twitterPicture));
        waitForPicture(picture, TWITTER_PICTURE_WIDTH);
        feed.restart().resume();
        waitForPicture(drawerPicture, TWITTER_PICTURE_WIDTH);
        // The feed is stopped again so the later restart() begins from the stopped state.
        feed.pause().stop();

        choose(profile, R.id.layout_edit_profile_image_button_remove);
        // Removing leaves profileImage as an empty string in UserManager and on the server, and
        // the view falls back to the placeholder.
        Reply.waitFor(() -> UserManager.getInstance().currentUser.profileImage.isEmpty());
        Reply<User> saved = new Reply<>();
        new FetchUserClient(saved).fetchUser(me.userId);
        assertEquals("", saved.result().profileImage);
        waitForPicture(picture, false);

        // back on the feed, the drawer's header has lost the picture too
        feed.restart().resume();
        waitForPicture(drawerPicture, false);
    }

    @Test
    public void logOutSignsOutAndGoesBackToSigningInWithNothingLeft() throws Exception {
        // A fresh Facebook id is set up and the current user is logged out, so sign-in starts from
        // no user.
        NewAccounts.use(NewAccounts.newFacebookId());
        UserManager.getInstance().loggedOutUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onFacebookLoginClicked(null);
        // The positive button of the dialog that the Facebook sign-in opens is pressed to
        // continue.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Reply.waitFor(login::isFinishing);
        shadowOf(login).getNextStartedActivity(); // the tutorial, played by its own test
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        Screens.later(1000);
        feed.onProfileImageClicked();
        ProfileActivity profile = open(shadowOf(feed).getNextStartedActivity());

        // After the log-out menu item, the checks below cover each trace of the session: no
        // current user, empty stored "PostagUserData", a closed Facebook session, the logged-out
        // flag set, and the profile finishing.
        shadowOf(profile).clickMenuItem(R.id.menu_profile_log_out);
        assertNull(UserManager.getInstance().currentUser);
        assertEquals("", profile.getSharedPreferences("com.calronex.postag", Activity.MODE_PRIVATE).getString("PostagUserData", ""));
        assertTrue(Session.getActiveSession().isClosed());
        assertTrue(BaseActivity.userLoggedOut);
        assertTrue(profile.isFinishing());

        // the sign-in screen, with the old user's screens cleared away behind it
        Intent back = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // The flags must be exactly these two, so the sign-in screen starts a new task and clears
        // the old user's screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Once its queued work runs, the new sign-in screen neither finishes nor starts another
        // screen, so it does not sign a user back in by itself.
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
