/*
 * Fetches lists of users from several server endpoints: who a user follows, who follows them,
 * their contacts, their Facebook friends, and text searches. The fetch methods differ only in
 * endpoint name and parameters. All of them share onResponseReceived, which expects an "objects"
 * array and converts each entry into a User. The resulting ArrayList goes to the success listener.
 * Server errors, bad JSON and transport errors go to the fail listener.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchUsersClient  extends BaseClient implements ResponseListener {


    public FetchUsersClient(ClientListener clientListener) {
        super(clientListener);
    }

    public void fetchUsersFollowedByUser(User user, int page) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
        // The two follow-list methods also send the current user's id from UserManager, so a
        // current user must be set. The contacts, Facebook and search methods send only the given
        // user's id.
        params.add(new BasicNameValuePair("requesting_user_id", Integer.toString(UserManager.getInstance().currentUser.userId)));
        params.add(new BasicNameValuePair("page", Integer.toString(page)));

        PostRequest request = new PostRequest("fetch-users-followed-by-user",params,this);
        request.execute();
    }
    public void fetchUsersFollowingUser(User user, int page){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
        params.add(new BasicNameValuePair("requesting_user_id", Integer.toString(UserManager.getInstance().currentUser.userId)));
        params.add(new BasicNameValuePair("page", Integer.toString(page)));
        PostRequest request = new PostRequest("fetch-users-following-user",params,this);
        request.execute();
    }
    public void fetchUserContacts(User user, int page){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
        // The page is sent as a decimal string, so page 0 goes as "0". The value is not
        // range-checked here.
        params.add(new BasicNameValuePair("page", Integer.toString(page)));
        PostRequest request = new PostRequest("fetch-user-contacts",params,this);
        request.execute();

    }
    public void fetchUserFacebook(User user,int page){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
        params.add(new BasicNameValuePair("page",Integer.toString(page)));

        PostRequest request = new PostRequest("fetch-user-facebook-friends",params,this);
        request.execute();

    }
    public void fetchUserSearch(User user, String text, int page){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
        // search_text is passed unchanged.
        params.add(new BasicNameValuePair("search_text", text));
        params.add(new BasicNameValuePair("page", Integer.toString(page)));

        PostRequest request = new PostRequest("search-users",params,this);
        request.execute();
    }
    /**
     * Unlike fetchUserSearch, this method sends no page parameter.
     */
    public void fetchMatchingUserSearch(User user, String text){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
        params.add(new BasicNameValuePair("search_text", text));
        PostRequest request = new PostRequest("search-matching-users",params,this);
        request.execute();
    }
    @Override
    public void onResponseReceived(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!ResponseCodeParser.hasErrorCode(json)) {
                ArrayList<User> userList = new ArrayList<User>();
                // Each entry in "objects" becomes one User, in array order, and an empty array
                // yields an empty list for the success listener. A reply without "objects" throws
                // JSONException, which is reported through the fail listener with its message.
                JSONArray userArray = json.getJSONArray("objects");
                for (int idx = 0; idx < userArray.length(); idx++) {
                    User user = new User(userArray.getJSONObject(idx));
                    userList.add(user);
                }
                callSuccessListener(userList);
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
        // A null error still reports failure, through the no-argument callFailListener.
        if(error != null) {
            callFailListener(error);
        } else {
            callFailListener();
        }
    }
}
