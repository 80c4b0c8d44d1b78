/*
 * Signs a user in with email and password, or with Facebook or Twitter details, or creates a new
 * account; in each case the reply is read as the user's data. Every method builds its own
 * parameter list and endpoint and hands them to a PostRequest that calls back into this client.
 * onResponseReceived builds a User from an error-free reply for the success listener. Otherwise it
 * reports the server's error_message, the raw body, or a JSON parse message to the fail listener.
 */
package com.calronex.postag.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.HashUtils;
import com.calronex.postag.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginClient extends BaseClient implements ResponseListener {

    public LoginClient(ClientListener listener) {
        super(listener);
    }

    /**
     * Logs a user in using email + password
     */
    public void login(String email, String password) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", email));
        // The password goes through HashUtils.sha256Salted before it is added, and create applies
        // the same call. Both must keep using the same hashing, or an account made by create could
        // not log in here.
        params.add(new BasicNameValuePair("password", HashUtils.sha256Salted(password)));

        PostRequest request = new PostRequest("login", params, this);
        request.execute();
    }

    /**
     * Logs a user in using Facebook.
     */
    public void loginWithFacebook(String facebookId, String username, String realName, String gender, String email) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Nothing is read from UserManager; all five values are sent as given.
        params.add(new BasicNameValuePair("fb_id", facebookId));
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("name", realName));
        params.add(new BasicNameValuePair("gender", gender));
        params.add(new BasicNameValuePair("email", email));

        PostRequest request = new PostRequest("login-with-facebook", params, this);
        request.execute();
    }
    public void loginWithTwitter(String twitterId,String username, String profileImage){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("twitter_id",twitterId));
        params.add(new BasicNameValuePair("username",username));
        // profile_image is sent as the string passed in.
        params.add(new BasicNameValuePair("profile_image",profileImage));

        PostRequest request = new PostRequest("login-with-twitter",params,this);
        request.execute();

    }

    public void create(String username, String email, String password, String profileImage) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("password", HashUtils.sha256Salted(password)));
        params.add(new BasicNameValuePair("profile_image", profileImage));

        PostRequest request = new PostRequest("create-user", params, this);
        request.execute();
    }



    @Override
    public void onResponseReceived(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!ResponseCodeParser.hasErrorCode(json)) {
                // All four requests end here, so login and account creation both yield a User
                // built from the top-level reply object.
                User user = new User(json);
                callSuccessListener(user);
            } else if (json.has("error_message")) {
                callFailListener(json.getString("error_message"));
            } else {
                callFailListener("Error Code on Server " + response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not JSON ends here with the parse message rather than a User.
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
