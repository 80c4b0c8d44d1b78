/*
 * Sends a user's friend list with the user id to "sync-friends" and reports the outcome through
 * the inherited listeners. On success the listener receives only the fixed string "Sync Success",
 * not data from the reply; error replies and unparseable JSON go to the fail listener, the same
 * way as in the other clients.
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

public class SyncClient extends BaseClient implements ResponseListener {

    public SyncClient(ClientListener successListener)
    {
        super(successListener);
    }

    public void syncFacebook(ArrayList<String> friendList, User user) {
        ArrayList<NameValuePair> parameter = new ArrayList<>();
        parameter.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
        // The list is sent in ArrayList.toString form, e.g. ids "a" and "b" become "[a, b]".
        parameter.add(new BasicNameValuePair("facebook_friends", friendList.toString()));

        PostRequest request = new PostRequest("sync-friends", parameter, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String response) {
        try
        {
            JSONObject response_jo = new JSONObject(response);

            if (!ResponseCodeParser.hasErrorCode(response_jo))
            {
                this.callSuccessListener("Sync Success");
            }
            else
            {
                // Uses the server's error_message when present; otherwise the raw response is
                // appended.
                if (response_jo.has("error_message"))
                {
                    this.callFailListener(response_jo.getString("error_message"));
                }
                else
                {
                    this.callFailListener("Error Code on Server " + response);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            this.callFailListener(e.getMessage());
        }
    }

    @Override
    public void onErrorReceived(String error) {
        // A null error uses the no-argument fail callback.
        if (error != null)
            callFailListener(error);
        else
            callFailListener();
    }
}
