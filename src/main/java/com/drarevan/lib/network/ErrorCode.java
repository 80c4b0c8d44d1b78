package com.drarevan.lib.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONObject;

/**
 * An error returned from our server(s): its type and the message beside it
 */
public class ErrorCode {

    public String errorType;
    public String errorMessage;

    public ErrorCode(JSONObject json) {
        errorType = json.optString("error_type");
        errorMessage = json.optString("error_message");
    }

    /**
     * Shows an alert with the error's message to the user
     * @param context
     */
    public void showAlertWithError(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage(errorMessage)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Shows an alert with the error's message; closing the alert closes the given activity
     * @param activity
     */
    public void showAlertWithErrorFromActivityToDismiss(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Error")
                .setMessage(errorMessage)
                .setPositiveButton("OK", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.finish();
                    }
                })
                .show();
    }

    @Override
    public String toString() {
        return "ErrorCode " + errorType + ": " + errorMessage;
    }
}
