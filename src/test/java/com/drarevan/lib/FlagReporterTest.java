/*
 * Checks that a confirmed flag report is posted to the URL held in the flagreporter.url system
 * property, carrying the reported and reporting ids and the typed notes in a form body.
 */
package com.drarevan.lib;

import static com.drarevan.lib.TestHttp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FlagReporterTest {

    @Test
    public void theConfirmedReportReachesTheReportUrl() throws Exception {
        TestHttp server = new TestHttp().reply("/MUD/Report.php", "{\"success_message\":\"Logged\"}");
        // The previous value is kept so the finally block can restore it, or clear the property if
        // it was unset.
        String configured = System.getProperty("flagreporter.url");
        System.setProperty("flagreporter.url", server.url("/MUD/Report.php"));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            // 42 is the reported user and 7 the reporter, expected in the body as UserID=42 and
            // ReporterID=7.
            FlagReporter.getInstance().reportUserOrItem(activity, 42, 7);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText("spam");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> !server.requests.isEmpty());

            assertEquals("POST", server.last().method);
            String body = server.last().bodyText();
            // Only the start and end of the body are fixed, since AppVersion varies by build;
            // Offense is expected empty.
            assertTrue(body, body.startsWith("BundleID=" + activity.getPackageName() + "&AppVersion="));
            assertTrue(body, body.endsWith("&UserID=42&ReporterID=7&Offense=&Notes=spam"));
        } finally {
            if (configured == null)
                System.clearProperty("flagreporter.url");
            else
                System.setProperty("flagreporter.url", configured);
            server.stop();
        }
    }
}
