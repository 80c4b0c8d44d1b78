package com.calronex.postag.activities.ImageCropLib;

import android.net.Uri;

import com.calronex.postag.MyApp;

import java.io.File;

/**
 * Settings of a crop; uri names the file in the app's cache that the cropped photo is written to.
 */
public class CropParams {

    private static final String CROP_CACHE_FILE_NAME = "crop_cache_file.jpg";

    public Uri uri;

    public CropParams() {
        uri = Uri.fromFile(new File(MyApp.getContext().getCacheDir(), CROP_CACHE_FILE_NAME));
    }
}
