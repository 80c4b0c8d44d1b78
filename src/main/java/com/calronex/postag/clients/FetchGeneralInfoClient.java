/*
 * Fetches general information for the signed-in user and hands it to the ClientListener as a
 * GeneralInfo built from the whole reply. fetchInfo sends only the current user's id to
 * fetch-general-info, with this client as listener. The reply or a transport error comes back
 * through the ResponseListener methods below.
 */
package com.calronex.postag.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.GeneralInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchGeneralInfoClient extends BaseClient implements ResponseListener {
	public FetchGeneralInfoClient(ClientListener clientListener) {
		super(clientListener);
	}
	
	public void fetchInfo() {
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		// currentUser is read directly, so a user must be set in UserManager first; this method
		// does not call isLoggedIn the way BadgeClient.fetchBadge does.
		data.add(new BasicNameValuePair("user_id", Integer.toString(UserManager.getInstance().currentUser.userId)));

		PostRequest request = new PostRequest("fetch-general-info", data, this);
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
				GeneralInfo info = new GeneralInfo(json);
				callSuccessListener(info);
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
		// A null message triggers the no-argument fail callback.
		if (message != null) {
			callFailListener(message);
		} else {
			callFailListener();
		}
	}
}
