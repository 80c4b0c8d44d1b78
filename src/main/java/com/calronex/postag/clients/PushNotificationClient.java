/*
 * Sends a user's push-notification token to the server. Unlike the other clients, it does not
 * check the reply for an error code. Any non-null JSON reply is logged and passed whole as a
 * JSONObject to the success listener.
 */
package com.calronex.postag.clients;

import android.util.Log;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationClient extends BaseClient implements ResponseListener {


    public PushNotificationClient(ClientListener clientListener) {
        super(clientListener);
    }

    public void saveNotificationToken(int userId, String token, String tokenType) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Integer.toString(userId)));
        params.add(new BasicNameValuePair("token", token));
        // The key tokenType is camel case, unlike the snake case keys sent by the other clients.
        params.add(new BasicNameValuePair("tokenType", tokenType));

        PostRequest request = new PostRequest("save-notification-token",params,this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String response) {
        try {
            if(response != null) {
                Log.i("token_response",response);
                JSONObject json = new JSONObject(response);
                // A reply such as {"error_message":"x"} still reaches the success listener, so
                // callers must inspect the object themselves.
                callSuccessListener(json);
            } else {
                // A null response reports the fixed message "Failed".
                callFailListener("Failed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callFailListener(e.getMessage());
        }
    }

    @Override
    public void onErrorReceived(String error) {
        if(error != null) {
            callFailListener(error);
        } else {
            callFailListener();
        }
    }
}
