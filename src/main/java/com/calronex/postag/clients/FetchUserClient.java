/*
 * Loads one user's profile from the server, either by numeric id or by username, and delivers it
 * as a User. Both lookups send their parameters through a PostRequest that calls back into this
 * client. onResponseReceived turns an error-free reply into a User for the success listener, or
 * passes an error message to the fail listener.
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

public class FetchUserClient extends BaseClient implements ResponseListener {

    public FetchUserClient(ClientListener listener) {
        super(listener);
    }

    public void fetchUser(int userId) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Integer.toString(userId)));
        // A current user in UserManager is required here. fetchUserTaggedWithName below does not
        // read it and sends only the username.
        params.add(new BasicNameValuePair("requesting_user_id", Integer.toString(UserManager.getInstance().currentUser.userId)));

        PostRequest request = new PostRequest("fetch-user", params, this);
        request.execute();
    }

    public void fetchUserTaggedWithName(String username){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", username));

        PostRequest request = new PostRequest("fetch-user-by-name",params,this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!ResponseCodeParser.hasErrorCode(json)) {
                // The whole reply object is handed to User, so both lookups are parsed from the
                // user's fields at the top level.
                User user = new User(json);
                callSuccessListener(user);
            } else if (json.has("error_message")) {
                callFailListener(json.getString("error_message"));
            } else {
                callFailListener("Error Code on Server " + response);
            }
        } catch (JSONException e) {
            // A body that is not valid JSON, or any other JSONException in the try block, is
            // reported with the exception's message.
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
