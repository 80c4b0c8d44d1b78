/*
 * Saves a user's profile fields to the server and returns the stored profile as a new User.
 * editUser copies ten fields from the given User into form pairs and posts them to edit-user with
 * this client as listener. A reply without an error code is parsed into a User from the top-level
 * object.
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

public class EditUserClient extends BaseClient implements ResponseListener {
	public EditUserClient(ClientListener clientListener) {
		super(clientListener);
	}
	
	public void editUser(User user) {
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		// The id picks which account is changed. The remaining pairs carry the whole profile on
		// every call, so fields the caller did not change are resent with their current values.
		data.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));
		data.add(new BasicNameValuePair("username", user.username));
		data.add(new BasicNameValuePair("profile_image", user.profileImage));
		// The User field realName is sent under the form key "name".
		data.add(new BasicNameValuePair("name", user.realName));
		data.add(new BasicNameValuePair("user_address", user.userAddress));
		data.add(new BasicNameValuePair("user_website", user.userWebsite));
		data.add(new BasicNameValuePair("user_phone", user.userPhone));
		data.add(new BasicNameValuePair("email", user.email));
		data.add(new BasicNameValuePair("user_bio", user.userBio));
		data.add(new BasicNameValuePair("user_gender", user.userGender));

		PostRequest request = new PostRequest("edit-user", data, this);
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
				// The listener receives a fresh User built from the reply, not the object that was
				// passed to editUser.
				User user = new User(json);
				callSuccessListener(user);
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
