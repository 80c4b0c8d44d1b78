/*
 * Lets the user take a photo with the camera or choose an image from the gallery, delivers the
 * result as a downsized Bitmap to a static listener, and then finishes. onCreate shows a choice
 * dialog. For the camera, it first inserts an empty MediaStore entry and passes that Uri as the
 * capture output. onActivityResult uses the Uri returned in the data when present, and otherwise
 * that inserted Uri. The listener and the pending Uri are static, so setListener must be called
 * before the activity starts.
 */
package com.drarevan.lib;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;

import com.drarevan.lib.util.BitmapUtils;

import java.io.FileNotFoundException;

public class ImagePickerActivity extends FragmentActivity {

    private static final int RESULT_LOAD_IMAGE = 1001;

    /**
     * Static, so it holds the last listener set, across all launches, until it is replaced.
     */
    private static ImagePickerListener imagePickerListener;

    /**
     * Set only on the camera path; onActivityResult falls back to it when the result carries no
     * data Uri.
     */
    private static Uri newImageUri;

    public interface ImagePickerListener {
        public void didPickImage(Bitmap bitmap);
    }

    public static void setListener(ImagePickerListener listener) {
        imagePickerListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);

        // Cleared on each create so that only a Uri inserted by this launch's camera choice is
        // used.
        newImageUri = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Select Image from...")
                .setOnKeyListener(new DialogInterface.OnKeyListener(){
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // A Back key-up that was not cancelled closes both the dialog and the
                        // activity.
                        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled())
                        {
                            dialog.cancel();
                            finish();
                            return true;
                        }
                        return false;
                    }
                })
                .setCancelable(true)
                .setPositiveButton("Photo Gallery", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent i = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, RESULT_LOAD_IMAGE);
                    }
                })
                .setNegativeButton("Camera", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        ContentValues values = new ContentValues();
                        // An empty media entry is created first so the camera writes its photo
                        // there; onActivityResult deletes it if the capture does not return
                        // RESULT_OK.
                        newImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, newImageUri);
                        startActivityForResult(intent, RESULT_LOAD_IMAGE);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Both choices use the same request code, so the code alone cannot tell gallery from
            // camera.
            if (requestCode != RESULT_LOAD_IMAGE || resultCode != RESULT_OK)
                return;

            Uri selectedImage;

            // Gallery picks return the chosen Uri in data. Camera captures with EXTRA_OUTPUT may
            // return no data, so the pre-inserted Uri is used instead.
            if(data != null && data.getData() != null)
                selectedImage = data.getData();
            else
                selectedImage = newImageUri;

            if(selectedImage == null)
                return;

            // The listener receives the bitmap produced by BitmapUtils.downsizeBitmap with 512,
            // not the full-size image; with no listener, the result is dropped.
            Bitmap bitmap = BitmapUtils.downsizeBitmap(selectedImage, getContentResolver(), 512);

            if(imagePickerListener != null)
                imagePickerListener.didPickImage(bitmap);
        } catch (FileNotFoundException e) {
            // If the Uri cannot be opened, the listener is still called, with null.
            e.printStackTrace();

            if(imagePickerListener != null)
                imagePickerListener.didPickImage(null);
        } finally {
            // After a cancel or a failed result, the empty camera entry is removed; after success
            // it is kept, so the photo stays in the media store.
            if(resultCode != RESULT_OK && newImageUri != null)
                getContentResolver().delete(newImageUri, null, null);
            newImageUri = null;

            // Every result path, including the early returns above and an unrelated request code,
            // ends here and closes the activity.
            finish();
        }
    }
}
