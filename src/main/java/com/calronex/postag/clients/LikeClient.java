/*
 * Adds or removes a like by a given user on a post, given by id, and reports "Success" or an error
 * message through the BaseClient listener. Both methods keep their PostRequest in postRequest, so
 * cancelRequest can stop the latest one. The reply is checked only for an error code.
 */
package com.calronex.postag.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.calronex.postag.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeClient extends BaseClient implements ResponseListener {

    /**
     * Holds only the last started request; a new addLike or removeLike replaces the reference.
     */
    private PostRequest postRequest;
    public LikeClient(ClientListener listener) {
        super(listener);
    }

    public void addLike(User user, int postId) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The liking user is passed in by the caller rather than read from UserManager.
        params.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
        params.add(new BasicNameValuePair("post_id", Integer.toString(postId)));

        postRequest = new PostRequest("add-like",params,this);
        postRequest.execute();
    }
    public void removeLike(User user, int postId){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id",Integer.toString(user.userId)));
        params.add(new BasicNameValuePair("post_id",Integer.toString(postId)));

        postRequest = new PostRequest("remove-like",params,this);
        postRequest.execute();
    }
    public void cancelRequest() {
        if(postRequest != null) {
            postRequest.cancel(true);
            // Clearing the field makes a second cancelRequest call do nothing until another
            // request starts.
            postRequest = null;
        }
    }



    @Override
    public void onResponseReceived(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!ResponseCodeParser.hasErrorCode(json)) {
                // Success carries no data from the reply, only the fixed "Success" string.
                callSuccessListener("Success");
            } else if (json.has("error_message")) {
                callFailListener(json.getString("error_message"));
            } else {
                callFailListener("Error Code on Server " + response);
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
