package com.drarevan.lib.network;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * This class provides us with a quick way to handle error and success codes
 * returned from our server(s)
 */
public class ResponseCodeParser {

    private static final String TAG = "ResponseCodeParser";

    /**
     * Checks the received json for a possible error type (returned from in the result) and returns that error code
     * @param json
     * @return an error code that represents what type of error occurred, or null if there was none
     */
    public static ErrorCode retrieveErrorCode(JSONObject json) {
        ErrorCode errorCode = null;

        if (json.has("error_type")) {
            //error!
            errorCode = new ErrorCode(json);
        }

        return errorCode;
    }

    /**
     * Checks whether the received json has an error in it and does NOT display an alert to the
     * user if an error occurred
     * @param json
     * @return true if an error occurred, false otherwise
     */
    public static boolean hasErrorCode(JSONObject json) {
        return hasErrorCode(json, false, null);
    }

    /**
     * Checks whether the received json has an error in it. If an error occurred and displayAlert
     * is set, this method shows an alert with the error to the user.
     * This method will NOT automatically dismiss the current view upon failure - this has to be handled
     * manually by the developer.
     * @param json
     * @return true if an error occurred, false otherwise
     */
    public static boolean hasErrorCode(JSONObject json, boolean displayAlert, Context context) {
        boolean hasErrorCode = false;

        if (json.has("error_type")) {
            //error!
            ErrorCode errorCode = new ErrorCode(json);
            hasErrorCode = true;

            if (displayAlert) {
                errorCode.showAlertWithError(context);
            }

            Log.i(TAG, "A Server ERROR Occurred: "+errorCode.toString());
        }

        return hasErrorCode;
    }

    /**
     * Checks whether the received json has an error in it and, if so, shows an alert from the
     * given activity that dismisses the activity
     * @param json
     * @param activity
     * @return true if error was displayed, false otherwise
     */
    public static boolean hasErrorCodeWithManualDisplaying(JSONObject json, Activity activity) {
        boolean hasErrorCode = false;

        if (json.has("error_type")) {
            //error!
            ErrorCode errorCode = new ErrorCode(json);
            hasErrorCode = true;

            errorCode.showAlertWithErrorFromActivityToDismiss(activity);
        }

        return hasErrorCode;
    }

    public static boolean hasSuccessCode(JSONObject json, boolean displayAlert, Context context) {
        boolean hasSuccessCode = false;

        if (json.has("success_type")) {
            //success!
            SuccessCode successCode = new SuccessCode(json);
            hasSuccessCode = true;

            if (displayAlert) {
                successCode.showAlertWithMsg(context);
            }

            Log.i(TAG, "A Server SUCCESS CODE Occurred: "+successCode.toString());
        }

        return hasSuccessCode;
    }


}
