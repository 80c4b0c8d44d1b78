/*
 * Fetches a single post from the server and reports it as a Post through the BaseClient listener.
 * fetchPost builds the form parameters and hands them to a PostRequest with this client as its
 * ResponseListener. The outcome comes back through onResponseReceived or onErrorReceived, which
 * call the success or fail listener.
 */
package com.calronex.postag.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.Post;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchPostClient extends BaseClient implements ResponseListener {

    public FetchPostClient(ClientListener listener) {
        super(listener);
    }

    public void fetchPost(int postId) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // A current user must already be set in UserManager, because its userId is read here.
        params.add(new BasicNameValuePair("user_id", Integer.toString(UserManager.getInstance().currentUser.userId)));
        params.add(new BasicNameValuePair("post_id",Integer.toString(postId)));

        PostRequest request = new PostRequest("fetch-post", params, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // Only a reply without an error code is turned into a Post. An error reply reports the
            // server's error_message when it has one, and otherwise the whole raw body.
            if (!ResponseCodeParser.hasErrorCode(json)) {
                Post post = new Post(json);
                callSuccessListener(post);
            } else if (json.has("error_message")) {
                callFailListener(json.getString("error_message"));
            } else {
                callFailListener("Error Code on Server " + response);
            }
        } catch (JSONException e) {
            // Any JSONException raised in the try block, such as from a body that is not valid
            // JSON, ends in the fail listener with the exception message.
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
