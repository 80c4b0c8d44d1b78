/*
 * Drives LoginActivity under Robolectric, starting each test signed out. Sign-up goes through the
 * dialog fragment opened by the create-account button and filled in by fillSignUp. Both sign-up
 * and sign-in then show a terms dialog, which answerTerms checks by its title and answers.
 * waitForSignIn blocks until the screen finishes or shows a toast, fails on any toast, and returns
 * the user who is now current. Form errors are read from the latest toast, and the absence of a
 * terms dialog shows that nothing was sent.
 */
package com.calronex.postag.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.calronex.postag.R;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The sign-in screen as a new user meets it: sign-up (with and without a photo), sign-in, the terms page. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void openSignInScreen() {
        // UserManager is a singleton, so without this a user signed in by an earlier test would
        // still be current.
        UserManager.getInstance().loggedOutUser();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Opens the sign-up dialog through the create-account button and gives its view. */
    private View openSignUp() {
        activity.findViewById(R.id.activity_login_button_create_account).performClick();
        // Idling the main looper commits the dialog fragment, so it is in the fragment manager and
        // has a view.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 relies on the sign-up dialog being the only fragment attached.
        return ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getView();
    }

    private static void fillSignUp(View form, String username, String email, String password, String again) {
        type(form, R.id.fragment_sign_up_editText_username, username);
        type(form, R.id.fragment_sign_up_editText_email, email);
        type(form, R.id.fragment_sign_up_editText_password, password);
        type(form, R.id.fragment_sign_up_editText_password_again, again);
        // Pressing next runs the form checks; valid input goes on to the terms dialog.
        form.findViewById(R.id.fragment_sign_up_textView_next).performClick();
    }

    /** Presses a button of the terms dialog that signing in or up shows. */
    private static void answerTerms(int button) {
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        // The title check makes sure the pressed button belongs to the terms dialog and not to
        // some other alert.
        assertEquals("Terms of Service", shadowOf(terms).getTitle().toString());
        terms.getButton(button).performClick();
        // Idling lets the work that follows the click run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen has signed the user in and left for the app. */
    private User waitForSignIn() {
        // The wait ends on either outcome, the screen finishing after success or a toast reporting
        // an error; the null-toast check then rules out the error case.
        Reply.waitFor(() -> activity.isFinishing() || ShadowToast.shownToastCount() > 0);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The started activity must belong to the app's own package; only the package is checked,
        // not the class.
        assertEquals("com.calronex.postag", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        return UserManager.getInstance().currentUser;
    }

    @Test
    public void signUpWithoutPhotoSignsTheNewUserIn() {
        // nanoTime makes the name and email unique, so the server accepts the sign-up as a new
        // account.
        String name = "nina" + System.nanoTime();
        fillSignUp(openSignUp(), name, name + "@example.com", "pw1", "pw1");
        answerTerms(DialogInterface.BUTTON_POSITIVE);

        User user = waitForSignIn();
        assertEquals(name, user.username);
        // A positive id shows that the server created the account.
        assertTrue(user.userId > 0);
    }

    @Test
    public void signUpWithCameraPhotoUploadsItAsTheProfileImage() throws Exception {
        View form = openSignUp();
        form.findViewById(R.id.fragment_sign_up_imageView_add_photo).performClick();
        Photos.takeAndCrop(activity);
        // The add-photo label turns INVISIBLE once the cropped photo is set, so the image is in
        // place before the form is sent.
        Reply.waitFor(() -> form.findViewById(R.id.fragment_sign_up_textView_add_photo).getVisibility() == View.INVISIBLE);

        String name = "olga" + System.nanoTime();
        fillSignUp(form, name, name + "@example.com", "pw1", "pw1");
        answerTerms(DialogInterface.BUTTON_POSITIVE);

        User user = waitForSignIn();
        assertEquals(name, user.username);
        // A profile image path ending in .jpg shows that the photo was uploaded with the new
        // account.
        assertTrue(user.profileImage.endsWith(".jpg"));
    }

    @Test
    public void galleryItemWithoutAMediaIdIsNotCropped() {
        openSignUp().findViewById(R.id.fragment_sign_up_imageView_add_photo).performClick();
        Photos.pick(activity, "content://files.example/me.png");
        assertEquals("Cannot open the selected image from gallery", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInWithEmailAndPassword() {
        // The sign-in below types "secret", so the account made by Reply.signUp must have that
        // password.
        User made = Reply.signUp("pia");
        UserManager.getInstance().loggedOutUser();
        // the premium sign-up opened and closed first: signing in still opens the app, not the subscription page
        activity.onCreatePremiumAccountClicked(null);
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        type(activity.getWindow().getDecorView(), R.id.activity_login_editText_email, made.email);
        type(activity.getWindow().getDecorView(), R.id.activity_login_editText_password, "secret");
        activity.findViewById(R.id.activity_login_button_sign_in).performClick();
        answerTerms(DialogInterface.BUTTON_POSITIVE);

        assertEquals(made.userId, waitForSignIn().userId);
    }

    @Test
    public void termsPageOpensFromTheSignInDialog() {
        type(activity.getWindow().getDecorView(), R.id.activity_login_editText_email, "quinn@example.com");
        type(activity.getWindow().getDecorView(), R.id.activity_login_editText_password, "secret");
        activity.findViewById(R.id.activity_login_button_sign_in).performClick();
        // The neutral button of the terms dialog opens the terms page instead of accepting.
        answerTerms(DialogInterface.BUTTON_NEUTRAL);

        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyWebViewActivity.class.getName(), terms.getComponent().getClassName());
        // The page is built from the very intent the screen started, so that intent's extras
        // decide the title and URL checked below.
        PrivacyWebViewActivity page = Robolectric.buildActivity(PrivacyWebViewActivity.class, terms).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Terms of Service", page.getSupportActionBar().getTitle());
        WebView web = page.findViewById(R.id.activity_privacy_web_view_webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/Postag/TOS.php"));
        // The page must stay open after loading.
        assertFalse(page.isFinishing());
    }

    @Test
    public void formChecksStopEmptyFieldsBadEmailAndDifferentPasswords() {
        // Sign-in with both fields empty is stopped before any request is made.
        activity.findViewById(R.id.activity_login_button_sign_in).performClick();
        assertEquals("Both fields cannot be empty", ShadowToast.getTextOfLatestToast());

        View form = openSignUp();
        // Each call resubmits the same form; the checks catch empty fields, then a malformed
        // email, then mismatched passwords, each with its own toast.
        fillSignUp(form, "", "", "", "");
        assertEquals("Error: all fields cannot be empty", ShadowToast.getTextOfLatestToast());
        fillSignUp(form, "rita", "rita-at-example", "pw1", "pw1");
        assertEquals("Error: invalid email", ShadowToast.getTextOfLatestToast());
        fillSignUp(form, "rita", "rita@example.com", "pw1", "pw2");
        assertEquals("Error: passwords do not match", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no terms dialog: nothing was sent
    }
}
