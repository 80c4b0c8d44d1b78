/*
 * Loads one page of alerts for the signed-in user and hands them to the ClientListener as an
 * ArrayList of Alert. fetchAlertsPage sends the user id and the page number to fetch-alerts.
 * onResponseReceived reads the reply's "objects" array and builds one Alert per element, keeping
 * their order.
 */
package com.calronex.postag.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.Alert;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAlertsClient extends BaseClient implements ResponseListener {
	public FetchAlertsClient(ClientListener clientListener) {
		super(clientListener);
	}
	
	public void fetchAlertsPage(int page) {
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("user_id", Integer.toString(UserManager.getInstance().currentUser.userId)));
		// The page number is passed through unchanged, so the numbering scheme is whatever the
		// caller and server agree on.
		data.add(new BasicNameValuePair("page", Integer.toString(page)));

		PostRequest request = new PostRequest("fetch-alerts", data, this);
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
				// A reply without an "objects" array throws JSONException, which lands in the
				// catch block and is reported as a failure.
				JSONArray jsonAlerts = json.getJSONArray("objects");
				ArrayList<Alert> alerts = new ArrayList<Alert>();
				// An empty array gives an empty list, which is still reported as success.
				for (int i=0; i<jsonAlerts.length(); i++) {
					Alert alert = new Alert(jsonAlerts.getJSONObject(i));
					alerts.add(alert);
				}
				callSuccessListener(alerts);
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
