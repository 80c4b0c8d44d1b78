/*
 * Creates a post for the signed-in user and returns the server's version of it as a Post.
 * createPost sends the post's code, image, title and tags to create-post with this client as
 * listener. A reply without an error code is parsed into a new Post from the top-level object, so
 * the caller receives what the server stored rather than the object it passed in.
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

public class CreatePostClient extends BaseClient implements ResponseListener {
	public CreatePostClient(ClientListener clientListener) {
		super(clientListener);
	}
	
	public void createPost(Post post) {
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("user_id", Integer.toString(UserManager.getInstance().currentUser.userId)));
		data.add(new BasicNameValuePair("post_code", post.postCode));
		data.add(new BasicNameValuePair("post_image", post.postImage));
		data.add(new BasicNameValuePair("post_title", post.postTitle));
		// The tags travel as a single field holding the string form of a JSON array produced by
		// the Post.
		data.add(new BasicNameValuePair("tags_json", post.tagsJSONArrayString()));

		PostRequest request = new PostRequest("create-post", data, this);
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
				Post post = new Post(json);
				callSuccessListener(post);
			} else {
				if (json.has("error_message")) {
					callFailListener(json.getString("error_message"));
				} else {
					// Without an error_message field, the failure text is "Error Code on Server "
					// followed by the full response body.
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
