package com.drarevan.lib.network;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONObject;

/**
 * A success code returned from our server(s): its type and the message beside it
 */
public class SuccessCode {

    public String successType;
    public String successMessage;

    public SuccessCode(JSONObject json) {
        successType = json.optString("success_type");
        successMessage = json.optString("success_message");
    }

    /**
     * Shows an alert with the success message to the user
     * @param context
     */
    public void showAlertWithMsg(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(successMessage)
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    public String toString() {
        return "SuccessCode " + successType + ": " + successMessage;
    }
}
