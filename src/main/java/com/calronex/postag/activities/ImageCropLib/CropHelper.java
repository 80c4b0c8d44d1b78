package com.calronex.postag.activities.ImageCropLib;

import android.net.Uri;

import java.io.File;

public class CropHelper {

    /**
     * Deletes the cached crop file the uri names, if there is one.
     */
    public static void clearCachedCropFile(Uri uri) {
        if (uri == null) {
            return;
        }

        File file = new File(uri.getPath());
        if (file.exists()) {
            file.delete();
        }
    }
}
