/*
 * Starts or stops following another user on behalf of the current user from UserManager.
 * followUser and unFollowUser send the same two ids to different endpoints. onResponseReceived
 * reports the fixed string "Success" on an error-free reply, so a caller learns only that the
 * change was accepted, not the new follow state.
 */
package com.calronex.postag.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowClient extends BaseClient implements ResponseListener {


    public FollowClient(ClientListener clientListener) {
        super(clientListener);
    }

    public void followUser(User otherUser) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // currentUser must be set, and otherUser must not be null, since its userId is read.
        params.add(new BasicNameValuePair("user_id", Integer.toString(UserManager.getInstance().currentUser.userId)));
        params.add(new BasicNameValuePair("other_user_id", Integer.toString(otherUser.userId)));

        PostRequest request = new PostRequest("start-following",params,this);
        request.execute();
    }
    public void unFollowUser(User otherUser){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Integer.toString(UserManager.getInstance().currentUser.userId)));
        params.add(new BasicNameValuePair("other_user_id", Integer.toString(otherUser.userId)));
        PostRequest request = new PostRequest("stop-following",params,this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!ResponseCodeParser.hasErrorCode(json)) {
                // The reply is not read beyond the error-code check.
                callSuccessListener("Success");
            } else if (json.has("error_message")) {
                callFailListener(json.getString("error_message"));
            } else {
                // This is the fallback to the raw body when the server flags an error without an
                // error_message field.
                callFailListener("Error Code on Server " + response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callFailListener(e.getMessage());
        }
    }

    @Override
    public void onErrorReceived(String error) {
        // A null transport error still fails, through the no-argument callFailListener.
        if(error != null) {
            callFailListener(error);
        } else {
            callFailListener();
        }
    }
}
