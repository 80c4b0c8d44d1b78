/*
 * Checks StorageUtils edge cases under Robolectric. getFileSize must give 0 when the content
 * resolver has no cursor for the uri and when the cursor has no row, and it must close the cursor.
 * getImageUri must give null when the media store saves nothing.
 */
package com.drarevan.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void aFileSizeWithNoCursorOrNoRowIsZero() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://files.example/7");
        // No cursor is registered for this uri yet, and the expected size is 0.
        assertEquals(0, StorageUtils.getFileSize(uri, resolver));

        RoboCursor empty = new RoboCursor();
        empty.setColumnNames(Collections.singletonList(OpenableColumns.SIZE));
        shadowOf(resolver).setCursor(uri, empty);
        assertEquals(0, StorageUtils.getFileSize(uri, resolver));
        // The cursor must be closed even when it holds no row.
        assertTrue(empty.isClosed());
    }

    @Test
    public void anImageTheMediaStoreDoesNotSaveGivesNoUri() {
        // the media store here saves nothing, as when the storage permission is missing
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertNull(StorageUtils.getImageUri(RuntimeEnvironment.getApplication(), image, "photo"));
    }
}
