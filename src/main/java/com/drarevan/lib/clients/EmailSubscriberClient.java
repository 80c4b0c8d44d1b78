/*
 * Sends one email address to the subscribe-email script as a POST form field and turns the JSON
 * reply into a success or failure call on the ClientListener. The request runs through
 * PostRequest, which calls back into this object. onResponseReceived checks error_message before
 * success_message, and every other outcome fails with an empty message, including unparsable
 * bodies and transport errors without text.
 */
package com.drarevan.lib.clients;

import android.util.Log;

import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EmailSubscriberClient extends BaseClient implements ResponseListener {


    public EmailSubscriberClient(ClientListener clientListener) {
        super(clientListener);
    }

    public void sendEmail(String email) {
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>(1);

        postParams.add(new BasicNameValuePair("email", email));

        PostRequest emailReq = new PostRequest(NetworkUtils.getScriptUrl("subscribe-email"), postParams, this);
        emailReq.execute();
    }


    @Override
    public void onResponseReceived(String responseBody) {
        try {
            JSONObject responseJson = new JSONObject(responseBody);

            // A body that holds both keys counts as a failure, because error_message is checked
            // first.
            if (responseJson.has("error_message")) {
               callFailListener(responseJson.getString("error_message"));
            } else if (responseJson.has("success_message")) {
                callSuccessListener(responseJson.getString("success_message"));
            } else {
                // Valid JSON with neither key, for example {}, fails with an empty message.
                callFailListener();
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
