/*
 * Loads one page of likes on a post and returns them as an ArrayList of Like. fetchLikesForPost
 * sends the post id, the current user's id and the page number to fetch-likes, with this client as
 * listener. onResponseReceived turns each element of the reply's "objects" array into a Like, in
 * order.
 */
package com.calronex.postag.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.Like;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchLikesClient extends BaseClient implements ResponseListener {
	public FetchLikesClient(ClientListener clientListener) {
		super(clientListener);
	}
	
	public void fetchLikesForPost(int postId, int page) {
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("post_id", Integer.toString(postId)));
		// The current user's id is sent under requesting_user_id, not under the user_id key the
		// other clients in this package use.
		data.add(new BasicNameValuePair("requesting_user_id", Integer.toString(UserManager.getInstance().currentUser.userId)));
		data.add(new BasicNameValuePair("page", Integer.toString(page)));

		PostRequest request = new PostRequest("fetch-likes", data, this);
		request.execute();
	}
	
	/*
	 * ResponseListener
	 */

	@Override
	public void onResponseReceived(String message) {
		try {
			JSONObject json = new JSONObject(message);
			if (!ResponseCodeParser.hasErrorCode(json)) {
				// If "objects" is missing, JSONException is thrown and the failure is reported
				// with the exception's message.
				JSONArray jsonLikes = json.getJSONArray("objects");
				ArrayList<Like> likes = new ArrayList<Like>();
				for (int i=0; i<jsonLikes.length(); i++) {
					Like like = new Like(jsonLikes.getJSONObject(i));
					likes.add(like);
				}
				callSuccessListener(likes);
			} else {
				if (json.has("error_message")) {
					callFailListener(json.getString("error_message"));
				} else {
					callFailListener("Error Code on Server " + message);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callFailListener(e.getMessage());
		}
	}

	@Override
	public void onErrorReceived(String message) {
		// A null message triggers the no-argument fail callback instead of passing null on.
		if (message != null) {
			callFailListener(message);
		} else {
			callFailListener();
		}
	}
}
