/*
 * Asks the server, through a "validate-username" PostRequest, whether a username is acceptable. A
 * reply without an error code gives the success listener the fixed string "Success"; otherwise the
 * fail listener gets the server's error_message, the raw response, or the JSON parse message.
 */
package com.calronex.postag.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateUsernameClient extends BaseClient implements ResponseListener {

    public ValidateUsernameClient(ClientListener successListener)
    {
        super(successListener);
    }

    public void validateUsername(String userName) {
        ArrayList<NameValuePair> parameter = new ArrayList<>();
        // Sent as "0" because no User is passed to this method.
        parameter.add(new BasicNameValuePair("user_id", "0"));
        parameter.add(new BasicNameValuePair("username", userName));
        PostRequest request = new PostRequest("validate-username", parameter, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String response) {
        try
        {
            JSONObject response_jo = new JSONObject(response);

            if (!ResponseCodeParser.hasErrorCode(response_jo))
            {
                this.callSuccessListener("Success");
            }
            else
            {
                // Uses the server's error_message when present; otherwise the raw response is
                // appended.
                if (response_jo.has("error_message"))
                    this.callFailListener(response_jo.getString("error_message"));
                else
                    this.callFailListener("Error Code on Server " + response);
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
