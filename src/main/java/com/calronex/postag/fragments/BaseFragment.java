/*
 * Base dialog fragment giving subclasses toast, progress-dialog and alert-dialog helpers. Each
 * helper builds its UI on the activity MyApp reports as current, not on the fragment's own
 * context. Dialogs are shown on the UI thread, so the helpers may be called from background work.
 * One progress dialog is tracked in a field: showing a new one first dismisses the old one, and
 * dismissal happens on the main thread.
 */
package com.calronex.postag.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.Toast;

import com.calronex.postag.MyApp;

public class BaseFragment extends DialogFragment {

    protected ProgressDialog progressDialog;
    protected AlertDialog alertDialog;
    /**
     * Holds the runtime subclass name, so each subclass gets its own tag without declaring one.
     */
    protected final String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Centered long toast; the overload below takes a Toast duration constant instead.
     */
    protected void showToast(String message) {
        Toast toast = Toast.makeText(MyApp.getInstance().getCurrentActivity(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void showToast(String message, int duration) {
        Toast toast = Toast.makeText(MyApp.getInstance().getCurrentActivity(), message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void showProgressDialog(String message) {
        showProgressDialog(null, message, false);
    }

    protected void showProgressDialog(String title, String message) {
        showProgressDialog(title, message, false);
    }

    protected void showProgressDialog(final String title, final String message, final boolean isCancelable) {
        //make sure old dialog is dismissed
        dismissProgressDialog();

        // runOnUiThread runs the creation at once on the UI thread and queues it otherwise, so
        // progressDialog can still be null right after this returns.
        MyApp.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(MyApp.getInstance().getCurrentActivity());
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(isCancelable);
                progressDialog.show();
            }
        });
    }

    protected void dismissProgressDialog() {
        // from another thread, dismiss after the dialog that showProgressDialog has posted to the UI thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });
            return;
        }
        // Reached only on the main thread, so this check cannot race the creation runnable; a
        // second call finds null and does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    protected void showAlertDialog(String title, String errorMessage) {
        //set up alertDialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyApp.getInstance().getCurrentActivity());

        // A null title falls back to "Error"; the message is used as given.
        if (title == null)
            title = "Error";

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(errorMessage)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    // The empty handler leaves closing to the dialog's default button behaviour.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // Holds only the latest alert; an earlier one is not dismissed here.
        alertDialog = alertDialogBuilder.create();

        MyApp.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.show();
            }
        });
    }
}
