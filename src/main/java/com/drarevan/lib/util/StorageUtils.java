/*
 * Resolves media content URIs to file-system paths through the content resolver, saves bitmaps
 * into the device's media store, and reads a file's size. Each lookup queries the resolver, reads
 * the first row and closes the cursor in a finally block. When the resolver returns no cursor, the
 * path lookups fall back to the URI's own path and the size lookup falls back to 0.
 */
package com.drarevan.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;

public class StorageUtils {
    /**
     * Figures out the system path of a given image Uri
     *
     * @param uri
     *            URI of image
     * @return Image path on file system
     */
    public static String getImagePathFromUri(Uri uri, Context c) {
        // Delegates using the context's content resolver.
        return getImagePathFromUri(uri, c.getContentResolver());
    }
    public static String getImagePathFromUri(Uri uri, ContentResolver cr) {
        String result;
        String[] proj = { MediaStore.MediaColumns.DATA };
        // Only the DATA column is requested; getColumnIndexOrThrow throws if the provider does not
        // supply it.
        Cursor cursor = cr.query(uri, proj, null, null, null);
        if (cursor == null) {
            // With no cursor, the URI's path part is returned as the file path.
            result = uri.getPath();
        } else {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Gets the URI of an image from a bitmap.
     * @param context App context
     * @param image Image to convert
     * @param title Title of image
     * @return Uri of image, or null if it could not be saved
     */
    public static Uri getImageUri(Context context, Bitmap image, String title) {
        // Saves as JPEG by default.
        return getImageUri(context, image, title, Bitmap.CompressFormat.JPEG);
    }
    public static Uri getImageUri(Context context, Bitmap image, String title, Bitmap.CompressFormat compressFormat) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(compressFormat, 100, bytes);
        // insertImage stores the bitmap under the given title and returns its content URI as a
        // string, or null when the insert fails.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), image, title, null);
        return path == null ? null : Uri.parse(path);
    }

    public static String getAudioPathFromURI(Uri contentUri, ContentResolver cr) {
        String result;
        // All columns are requested, and the DATA column is then looked up by name in the first
        // row.
        Cursor cursor = cr.query(contentUri, null, null, null, null);
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                result = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    public static String getVideoPathFromURI(Uri contentUri, ContentResolver cr) {
        String result;
        // Same lookup as the audio version, using the video DATA column.
        Cursor cursor = cr.query(contentUri, null, null, null, null);
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                result = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Gets the file size of the file in the uri
     * @return size in bytes
     */
    public static long getFileSize(Uri uri, ContentResolver cr) {
        // The size column is read as a string and parsed later, so every failure path ends in the
        // same parse.
        Cursor returnCursor = cr.query(uri, null, null, null, null);
        String size = null;
        if (returnCursor != null) {
            try {
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                if (returnCursor.moveToFirst())
                    size = returnCursor.getString(sizeIndex);
            } finally {
                returnCursor.close();
            }
        }
        long size_val = 0;
        try {
            // No cursor, no rows or a non-numeric value all leave size unparseable; Long.parseLong
            // then throws NumberFormatException, even for null, and the method returns 0.
            size_val = Long.parseLong(size);
        }catch (NumberFormatException ex){}
        return size_val;
    }
}
