package com.drarevan.lib.clients;

import android.util.Log;

import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FlagReporterClient extends BaseClient implements ResponseListener {

    public FlagReporterClient(ClientListener clientListener) {
        super(clientListener);
    }

    /**
     * Sends a request to the server to report (flag) a user (or item)
     * @param bundleId the bundle id to use
     * @param appVersion the version of the app to use
     * @param userId the id of the flagged user or item
     * @param reporterId the id of the reporter
     * @param notes user notes associated with the flag
     */
    public void reportUserOrItem(String bundleId, String appVersion, int userId, int reporterId, String notes) {
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

        postParams.add(new BasicNameValuePair("BundleID", bundleId));
        postParams.add(new BasicNameValuePair("AppVersion", appVersion));
        postParams.add(new BasicNameValuePair("UserID", Integer.toString(userId)));//NOTE the userid is actually the flagged item's id
        postParams.add(new BasicNameValuePair("ReporterID", Integer.toString(reporterId)));
        postParams.add(new BasicNameValuePair("Offense", ""));
        postParams.add(new BasicNameValuePair("Notes", notes));

        PostRequest postReq = new PostRequest(System.getProperty("flagreporter.url", "http://203.0.113.10/MUD/Report.php"), postParams, this);
        postReq.execute();
    }

    @Override
    public void onResponseReceived(String responseBody) {
        try {
            JSONObject responseJson = new JSONObject(responseBody);

            if (responseJson.has("error_message")) {
                callFailListener(responseJson.getString("error_message"));
            } else {
                callSuccessListener(responseJson.getString("success_message"));
            }

        } catch (Exception err) {
            Log.w(TAG, err);
            callFailListener();
        }
    }

    @Override
    public void onErrorReceived(String errorMsg) {
        if (errorMsg != null) {
            callFailListener(errorMsg);
        } else {
            callFailListener();
        }
    }
}
