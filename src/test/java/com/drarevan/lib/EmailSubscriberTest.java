/*
 * Drives EmailSubscriber through its email dialog against a local TestHttp server that
 * NetworkUtils.baseUrl points at. The subscribe helper opens the dialog, types an address, presses
 * the positive button and runs the main looper; the tests then wait for the toast and inspect the
 * requests the server recorded.
 */
package com.drarevan.lib;

import static com.drarevan.lib.TestHttp.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.drarevan.lib.util.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmailSubscriberTest {

    private TestHttp server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestHttp();
        // Requests built from this base reach the local server, where reply() registers answers by
        // path.
        NetworkUtils.baseUrl = server.url("/");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        // Each test gets its own server and stops it here.
        server.stop();
    }

    private void subscribe(String email) {
        EmailSubscriber.getInstance().subscribe(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click queued on the main thread before the caller starts waiting.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theTypedEmailReachesTheSubscribeScript() {
        server.reply("/scripts/subscribe-email.php", "{\"success_message\":\"Subscribed\"}");

        subscribe("ann@example.com");
        // The toast reads "Success" rather than the server's message, so the outcome is checked,
        // not the server's wording.
        await(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("POST", server.last().method);
        // The body is form-encoded, so the @ in the address arrives as %40.
        assertEquals("email=ann%40example.com", server.last().bodyText());
    }

    @Test
    public void aRefusalOrNoConnectionIsToldToTheUser() {
        server.reply("/scripts/subscribe-email.php", "{\"error_message\":\"Already subscribed\"}");

        subscribe("ann@example.com");
        await(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));

        // With no active network the second subscribe must end before sending anything: the toast
        // says so and the server still holds only the first request.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        subscribe("bob@example.com");

        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests.size());
    }
}
