/*
 * Drives ImagePickerActivity under Robolectric with native graphics, so the generated PNGs are
 * really encoded and decoded. openPicker registers a listener that stores the delivered bitmap and
 * starts the activity. choose presses a button in the source dialog and returns the intent started
 * for a result, and serve makes the content resolver return a generated PNG for a uri. Tests then
 * feed activity results back and check the bitmap the listener received and whether the picker
 * finishes.
 */
package com.drarevan.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerActivityTest {

    /**
     * Holds the last bitmap passed to the listener; a null delivery overwrites it, which the
     * unreadable-image check depends on.
     */
    private final Bitmap[] picked = new Bitmap[1];
    private ImagePickerActivity activity;

    @Before
    public void openPicker() {
        // The listener is set before the activity is built, so it is in place when results arrive.
        ImagePickerActivity.setListener(bitmap -> picked[0] = bitmap);
        activity = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
    }

    /** Chooses a source in the picker's dialog and hands back what was started for a result */
    private ShadowActivity.IntentForResult choose(int button) {
        // The positive button leads to a gallery pick and the negative one to a camera capture, as
        // the tests confirm through the intent actions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void serve(Uri uri, int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier creates a new stream on each call, so the uri can be read more than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
    }

    @Test
    public void aGalleryImageReachesTheListenerDownsized() {
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The picker is expected to shrink this 1200×900 image to 512×384, keeping its 4:3 ratio.
        serve(uri, 1200, 900);

        ShadowActivity.IntentForResult pick = choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        assertEquals(512, picked[0].getWidth());
        assertEquals(384, picked[0].getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCameraPhotoIsReadFromItsOutputUriAnUnreadableImageGivesNullAndACancelledPickCloses() {
        ShadowActivity.IntentForResult capture = choose(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture intent carries the uri the camera is to write to; serving a PNG there makes
        // that uri readable as the photo.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        serve(output, 300, 200);
        // A null result intent means the image must be read from the output uri; at 300×200 it is
        // expected back unscaled.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(300, picked[0].getWidth());

        // a camera that hands back an intent without data wrote to the output uri as well
        openPicker();
        capture = choose(DialogInterface.BUTTON_NEGATIVE);
        serve(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 200, 100);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertEquals(200, picked[0].getWidth());

        // Each openPicker starts a new activity, so each case begins with a fresh dialog.
        openPicker();
        Uri notAnImage = Uri.parse("content://media/external/images/media/8");
        // Bytes that do not decode as an image must be reported to the listener as null.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(notAnImage, () -> new ByteArrayInputStream("text".getBytes()));
        shadowOf(activity).receiveResult(choose(DialogInterface.BUTTON_POSITIVE).intent, Activity.RESULT_OK, new Intent().setData(notAnImage));
        assertNull(picked[0]);

        // a cancelled pick closes the picker as well
        openPicker();
        shadowOf(activity).receiveResult(choose(DialogInterface.BUTTON_POSITIVE).intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
