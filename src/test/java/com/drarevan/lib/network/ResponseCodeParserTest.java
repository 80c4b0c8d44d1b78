/*
 * Checks how ResponseCodeParser reads the error_type/error_message and
 * success_type/success_message fields of a JSON reply and shows them in an AlertDialog on an
 * activity built by Robolectric. The first test reads codes without a display and then with the
 * dialog enabled. The second test shows that dismissing the dialog from the manual-display variant
 * finishes the activity.
 */
package com.drarevan.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ResponseCodeParserTest {

    @Test
    public void errorAndSuccessCodesAreReadAndShown() throws Exception {
        JSONObject error = new JSONObject("{\"error_type\":\"2\",\"error_message\":\"Wrong password\"}");
        JSONObject success = new JSONObject("{\"success_type\":\"1\",\"success_message\":\"Saved\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A reply that has only success fields yields no error code: null comes back rather than
        // an empty object.
        assertNull(ResponseCodeParser.retrieveErrorCode(success));
        assertEquals("Wrong password", ResponseCodeParser.retrieveErrorCode(error).errorMessage);
        assertFalse(ResponseCodeParser.hasErrorCode(success));

        assertTrue(ResponseCodeParser.hasErrorCode(error, true, activity));
        // The null guard turns a missing dialog into a plain assertion failure instead of a
        // NullPointerException.
        assertEquals("Wrong password", ShadowAlertDialog.getLatestDialog() == null ? null
                : org.robolectric.Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        // The latest dialog is now the success one, shown over the error dialog that was left open
        // above.
        assertTrue(ResponseCodeParser.hasSuccessCode(success, true, activity));
        assertEquals("Saved", org.robolectric.Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void closingTheErrorAlertClosesTheActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject error = new JSONObject("{\"error_type\":\"3\",\"error_message\":\"Unknown post\"}");

        assertTrue(ResponseCodeParser.hasErrorCodeWithManualDisplaying(error, activity));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
    }
}
