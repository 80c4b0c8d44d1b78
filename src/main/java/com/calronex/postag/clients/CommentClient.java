/*
 * Posts a new comment on a post and reports either plain success or the failure reason to the
 * ClientListener. addComment sends the caller-supplied user's id, the post id and the comment's
 * text, code and image URL to add-comment, with this client receiving the reply. The success path
 * passes the string "Success" rather than the created comment.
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

public class CommentClient extends BaseClient implements ResponseListener {
	public CommentClient(ClientListener clientListener) {
		super(clientListener);
	}
	
	/**
	 * The user is taken as a parameter instead of being read from UserManager, so the caller
	 * decides whose id is sent.
	 */
	public void addComment(User user, int postId, String commentText, String commentCode, String commentImage) {
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
		data.add(new BasicNameValuePair("post_id", Integer.toString(postId)));
		data.add(new BasicNameValuePair("comment_text", commentText));
		data.add(new BasicNameValuePair("comment_image_url", commentImage));
		data.add(new BasicNameValuePair("comment_code", commentCode));
		// Every comment added here is sent as public, because is_private is fixed at "0".
		data.add(new BasicNameValuePair("is_private", "0"));

		PostRequest request = new PostRequest("add-comment", data, this);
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
				callSuccessListener("Success");
			} else {
				if (json.has("error_message")) {
					callFailListener(json.getString("error_message"));
				} else {
					callFailListener("Error Code on Server " + message);
				}
			}
		} catch (JSONException e) {
			// A body that is not valid JSON throws JSONException, and that exception's message
			// becomes the failure text.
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
