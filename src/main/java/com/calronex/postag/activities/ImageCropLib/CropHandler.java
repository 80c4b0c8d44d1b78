package com.calronex.postag.activities.ImageCropLib;

import android.app.Activity;
import android.net.Uri;

/**
 * Implemented by a screen that has a photo cropped: it gives the crop settings and the activity
 * to crop from, and hears back the cropped photo, a cancel or a failure.
 */
public interface CropHandler {

    void onPhotoCropped(Uri uri);

    void onCropCancel();

    void onCropFailed(String message);

    CropParams getCropParams();

    Activity getContext();
}
