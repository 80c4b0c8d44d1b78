/*
 * Bitmap helpers for loading pictures: downsizeBitmap reads an image from a content Uri with its
 * longest side capped at maxSize, first reading only the bounds to choose a power-of-two sample
 * size, then scaling what remains. rotateBitmapIfNecessary turns a bitmap upright from its file's
 * EXIF orientation through rotateBitmap. decode opens and closes one stream for each pass.
 */
package com.drarevan.lib.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Turns a bitmap by the given degrees (clockwise)
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Zero returns the same bitmap; any other angle builds a new filtered bitmap.
        if (degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Turns a bitmap upright by the EXIF orientation of the file it was read from
     * @param path the image's file
     */
    public static Bitmap rotateBitmapIfNecessary(String path, Bitmap bitmap, ContentResolver contentResolver) {
        // Without a path no EXIF can be read, so the bitmap comes back as is; contentResolver is
        // not used.
        if (path == null)
            return bitmap;
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three plain rotations are handled; mirrored and other orientations fall to
            // the default and return the bitmap unchanged.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateBitmap(bitmap, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateBitmap(bitmap, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateBitmap(bitmap, 270);
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            // An unreadable file is logged and the bitmap returned unrotated.
            Log.w(TAG, e);
            return bitmap;
        }
    }

    /**
     * Reads an image so that neither side is longer than maxSize
     */
    public static Bitmap downsizeBitmap(Uri uri, ContentResolver contentResolver, int maxSize) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        decode(uri, contentResolver, options);

        int sampleSize = 1;
        // Doubles the sample size while the halved longest side still reaches maxSize, e.g. 4000
        // px with maxSize 1000: 4000/2 and 4000/4 pass, 4000/8 is 500 and fails, so sampleSize is
        // 4 and the decode is 1000 px.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSize)
            sampleSize *= 2;

        // Fresh options so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(uri, contentResolver, options);
        // A null decode means the stream held no decodable image.
        if (bitmap == null)
            throw new FileNotFoundException("No image at " + uri);

        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSize)
            return bitmap;
        // When sampling leaves the longest side above maxSize, a final scale brings it to maxSize,
        // e.g. 1500x1000 with maxSize 1000 keeps sampleSize 1 and scales by 0.667 to 1000x667.
        float scale = (float) maxSize / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    private static Bitmap decode(Uri uri, ContentResolver contentResolver, BitmapFactory.Options options) throws FileNotFoundException {
        // A missing Uri throws FileNotFoundException here, which reaches downsizeBitmap's caller;
        // the finally closes the stream after each pass.
        InputStream inputStream = contentResolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
    }
}
