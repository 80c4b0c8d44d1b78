/*
 * Loads one page of comments for a post and returns them as an ArrayList of Comment.
 * fetchCommentsFor sends the given user's id, the post id, the page and a fixed privacy flag to
 * fetch-comments. onResponseReceived maps each element of the reply's "objects" array to a
 * Comment, keeping the server's order.
 */
package com.calronex.postag.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.calronex.postag.models.Comment;
import com.calronex.postag.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCommentClient extends BaseClient implements ResponseListener {
	public FetchCommentClient(ClientListener clientListener) {
		super(clientListener);
	}
	
	public void fetchCommentsFor(User user, int postId, int page) {
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		// The user is a parameter rather than UserManager's current user, so the caller picks
		// whose id is sent.
		data.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
		data.add(new BasicNameValuePair("post_id", Integer.toString(postId)));
		data.add(new BasicNameValuePair("page", Integer.toString(page)));
		// The request always uses is_private "0", the same value CommentClient.addComment sends
		// when creating comments.
		data.add(new BasicNameValuePair("is_private", "0"));

		PostRequest request = new PostRequest("fetch-comments", data, this);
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
				JSONArray jsonComments = json.getJSONArray("objects");
				ArrayList<Comment> comments = new ArrayList<Comment>();
				// For example, three elements in "objects" give a list of three Comments, and zero
				// elements give an empty list that is still reported as success.
				for (int i=0; i<jsonComments.length(); i++) {
					Comment comment = new Comment(jsonComments.getJSONObject(i));
					comments.add(comment);
				}
				callSuccessListener(comments);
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
		if (message != null) {
			callFailListener(message);
		} else {
			callFailListener();
		}
	}
}
