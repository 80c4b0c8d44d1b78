/*
 * Checks FashionGuideActivity under Robolectric: its web view loads the fashion page under the
 * server base URL, a failed load ends the refresh spinner with a toast, and a tap on the profile
 * picture does nothing when no user is signed in. The failure test points NetworkUtils.baseUrl at
 * a TestHttp server that answers 404 and stops that server in finally, whether or not the
 * assertions pass.
 */
package com.calronex.postag.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;

import com.calronex.postag.R;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.managers.UserManager;
import com.drarevan.lib.TestHttp;
import com.drarevan.lib.util.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FashionGuideActivityTest {

    @Test
    public void styleReadShowsTheServersFashionFeedPage() {
        Reply.signUp("stella");
        FashionGuideActivity activity = Robolectric.buildActivity(FashionGuideActivity.class).setup().get();
        Screens.later(1000);
        WebView webView = activity.findViewById(R.id.activity_fashion_guide_webView);

        // The load is asynchronous, so the test polls until the web view has recorded a URL before
        // comparing it.
        Reply.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals("https://server.example/Postag/fashion-guide.php", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void failedLoadStopsTheSpinner() throws Exception {
        Reply.signUp("sofia");
        FashionGuideActivity activity = Robolectric.buildActivity(FashionGuideActivity.class).setup().get();
        TestHttp down = new TestHttp(); // answers 404 to every script
        try {
            // baseUrl is a static field, so assigning it redirects every request built after this
            // line.
            NetworkUtils.baseUrl = down.url("/");
            Screens.later(1000);
            Reply.waitFor(() -> ShadowToast.getLatestToast() != null);
            // The toast marks the failed request; by the time it appears the spinner must be off.
            assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.activity_fashion_guide_swipeRefreshLayout)).isRefreshing());
        } finally {
            down.stop();
        }
    }

    @Test
    public void profilePictureWithNoUserSignedInOpensNothing() {
        // loggedOutUser clears the current user before the screen is built.
        UserManager.getInstance().loggedOutUser();
        FashionGuideActivity activity = Robolectric.buildActivity(FashionGuideActivity.class).setup().get();

        // The activity's profileImageView field is clicked directly; with no user signed in, the
        // click must start no activity.
        activity.profileImageView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
