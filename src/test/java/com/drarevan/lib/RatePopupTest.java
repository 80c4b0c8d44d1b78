/*
 * Checks when RatePopup asks for a rating over successive launches. launches calls checkRatePopup
 * n times, counts a new latest dialog as a prompt, answers it with the given button, and returns
 * one character per launch.
 */
package com.drarevan.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RatePopupTest {

    private Activity activity;

    @Before
    public void launchActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Checks the popup at each of n launches: '-' not asked, '?' asked and answered with the given button */
    private String launches(int n, int answer) {
        StringBuilder asked = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // A prompt is recognised when the latest dialog changes across the call.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            RatePopup.checkRatePopup(activity);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog == before) {
                asked.append('-');
                continue;
            }
            asked.append('?');
            dialog.getButton(answer).performClick();
            ShadowLooper.idleMainLooper();
        }
        return asked.toString();
    }

    @Test
    public void askedAtTheCountLaterAsksAgainAfterAsManyNoNeverAgain() {
        // With a count of 3 the prompt comes at the third launch; answering with the neutral
        // button brings another prompt three launches later, and the negative button stops all
        // later prompts, as the six silent launches show.
        RatePopup.setupRatePopup("Postag", "https://server.example/Postag/Rate.php", "com.calronex.postag", 3);

        assertEquals("--?", launches(3, DialogInterface.BUTTON_NEUTRAL));
        assertEquals("--?", launches(3, DialogInterface.BUTTON_NEGATIVE));
        assertEquals("------", launches(6, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void rateOpensTheRatePageAndIsNotAskedAgain() {
        // With a count of 2 the prompt comes at the second launch.
        RatePopup.setupRatePopup("Postag", "https://server.example/Postag/Rate.php", "com.example.rated", 2);

        assertEquals("-?", launches(2, DialogInterface.BUTTON_POSITIVE));
        // Rating starts a view intent for the rate URL given to setupRatePopup.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://server.example/Postag/Rate.php", page.getDataString());
        // Once rated, four more launches bring no prompt.
        assertEquals("----", launches(4, DialogInterface.BUTTON_POSITIVE));
    }
}
