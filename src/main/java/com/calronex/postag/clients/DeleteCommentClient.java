/*
 * Deletes one comment and reports "Success" or the failure reason to the ClientListener.
 * deleteComment sends the given user's id together with the comment's id and code to
 * delete-comment. The server's reply arrives in onResponseReceived, and transport errors arrive in
 * onErrorReceived.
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

public class DeleteCommentClient extends BaseClient implements ResponseListener {
	public DeleteCommentClient(ClientListener clientListener) {
		super(clientListener);
	}
	
	public void deleteComment(User user, int commentId, String commentCode) {
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
		data.add(new BasicNameValuePair("comment_id", Integer.toString(commentId)));
		// Both the numeric id and the comment code are sent, so callers need both values from the
		// comment being removed.
		data.add(new BasicNameValuePair("comment_code", commentCode));

		PostRequest request = new PostRequest("delete-comment", data, this);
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
			e.printStackTrace();
			callFailListener(e.getMessage());
		}
	}

	@Override
	public void onErrorReceived(String message) {
		// A null error message triggers the no-argument fail callback instead of passing null on.
		if (message != null) {
			callFailListener(message);
		} else {
			callFailListener();
		}
	}
}
