/*
 * Requests pages of posts and delivers them as an ArrayList of Post. The posts come either from a
 * feed for a given user and query type, or from a brand, filtered by clothing, gender, season and
 * tag. Both fetch methods store their PostRequest in mPostRequest, so stopPostRequest can cancel
 * whichever request was started last. Replies arrive through onResponseReceived, which reads the
 * "objects" array, or through onErrorReceived. Both end in the BaseClient success or fail
 * listener.
 */
package com.calronex.postag.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.ClothingType;
import com.calronex.postag.models.FeedQueryType;
import com.calronex.postag.models.GenderType;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.SeasonType;
import com.calronex.postag.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchPosts extends BaseClient implements ResponseListener {

    /**
     * Holds only the most recent request. Starting a new fetch replaces it, so an earlier request
     * can no longer be cancelled through this client.
     */
    private PostRequest mPostRequest = null;

    public FetchPosts(ClientListener listener) {
        super(listener);
    }

    /**
     * Query the server for the posts for the current profile.
     *
     * @param queryType The type of feed query
     * @param page      Page number to fetch
     * @param user      User for the Query to be based on
     */
    public void fetchPostsWithQuery(FeedQueryType queryType, int page, User user) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // user_id names the user the query is based on. requesting_user_id always comes from the
        // current user in UserManager, which must be set.
        params.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
        params.add(new BasicNameValuePair("requesting_user_id", Integer.toString(UserManager.getInstance().currentUser.userId)));
        // The query type and the page go as decimal strings, so page 3 is sent as "3".
        params.add(new BasicNameValuePair("query_type", Integer.toString(queryType.getType())));
        params.add(new BasicNameValuePair("page", Integer.toString(page)));

        mPostRequest = new PostRequest("fetch-posts",params,this);
        mPostRequest.execute();
    }
    public void fetchPostsForBrand(int brandId, String tag, ClothingType type, GenderType genderType, SeasonType seasonType, int page){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("brand_id",Integer.toString(brandId)));
        params.add(new BasicNameValuePair("requesting_user_id",Integer.toString(UserManager.getInstance().currentUser.userId)));
        params.add(new BasicNameValuePair("clothing_type",Integer.toString(type.getType())));
        params.add(new BasicNameValuePair("gender_type",Integer.toString(genderType.getType())));
        params.add(new BasicNameValuePair("season_type",Integer.toString(seasonType.getType())));
        // The tag is added as given. type, genderType and seasonType must not be null, since
        // getType() is called on each of them.
        params.add(new BasicNameValuePair("tag_text",tag));
        params.add(new BasicNameValuePair("page", Integer.toString(page)));

        mPostRequest = new PostRequest("fetch-posts-for-brand",params,this);
        mPostRequest.execute();

    }

    public void stopPostRequest() {
        // The reference is not cleared after cancelling, so a later call cancels the same request
        // again.
        if (mPostRequest != null)
            mPostRequest.cancel(true);
    }

    @Override
    public void onResponseReceived(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!ResponseCodeParser.hasErrorCode(json)) {
                ArrayList<Post> postList = new ArrayList<Post>();
                // Each element of "objects" becomes one Post, in order; {"objects":[{...},{...}]}
                // yields a list of two posts. An empty array gives an empty list. A missing
                // "objects" key throws JSONException, which the catch below turns into a fail
                // call.
                JSONArray postArray = json.getJSONArray("objects");
                for (int idx = 0; idx < postArray.length(); idx++) {
                    Post post = new Post(postArray.getJSONObject(idx));
                    postList.add(post);
                }
                callSuccessListener(postList);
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
