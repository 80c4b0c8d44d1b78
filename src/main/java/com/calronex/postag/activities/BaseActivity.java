package com.calronex.postag.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Base of every screen: toasts, the progress dialog, the keyboard, launching screens and the
 * share sheet, plus the flags the screens read and reset.
 */
public class BaseActivity extends AppCompatActivity {

    // Set when the user logs out or changes their picture, so the screens still open rebuild their contents.
    public static boolean userLoggedOut = false;

    // Id of the post just created (-1 when none), so the feed puts it on top.
    public static int newPostId = -1;

    private ProgressDialog progressDialog;

    protected void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void showProgressDialog(final String message) {
        //make sure old dialog is dismissed
        dismissProgressDialog();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(BaseActivity.this);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void launchActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    protected void launchActivityWithExtras(Class clazz, Intent intent) {
        intent.setClass(this, clazz);
        startActivity(intent);
    }

    protected void launchActivityForResult(Class clazz, int requestCode) {
        Intent intent = new Intent(this, clazz);
        startActivityForResult(intent, requestCode);
    }

    protected void launchActivityForResultWithExtras(Class clazz, Intent intent, int requestCode) {
        intent.setClass(this, clazz);
        startActivityForResult(intent, requestCode);
    }

    protected void shareSheet(String title, String message, String imageUrl) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message + "\n" + imageUrl);
        startActivity(Intent.createChooser(shareIntent, title));
    }
}
