/*
 * Sends a report about a user to a report address given as a full URL. The report carries the
 * reporter's id, an offense label, free-text notes and the app version. onResponseReceived treats
 * an empty body or an error-free JSON reply as success and tells the listener "Report Sent".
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

public class ReportClient extends BaseClient implements ResponseListener {

    public ReportClient(ClientListener clientListener) {
        super(clientListener);
    }

    public void report(User user, int reporterId, String offense, String notes, String version){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // BundleID is a fixed identifier. The keys here use capitalised names, unlike the snake
        // case keys of the other clients.
        params.add(new BasicNameValuePair("BundleID","com.calronex.postag"));
        params.add(new BasicNameValuePair("AppVersion",version));
        params.add(new BasicNameValuePair("UserID",Integer.toString(user.userId)));
        params.add(new BasicNameValuePair("ReporterID",Integer.toString(reporterId)));
        params.add(new BasicNameValuePair("Offense",offense));
        params.add(new BasicNameValuePair("Notes",notes));

        // A full URL is passed here, where the other clients pass a short endpoint name.
        PostRequest request = new PostRequest("https://reports.example/Postag/Report.php", params, this);
        request.execute();
    }



    @Override
    public void onResponseReceived(String response) {
        try {
            // An empty body counts as a successful report
            if(response.length() == 0) {
                callSuccessListener("Report Sent");
                return;
            }
            JSONObject json = new JSONObject(response);
            if (!ResponseCodeParser.hasErrorCode(json)) {
                // A non-empty reply must be JSON. Text such as "OK" throws JSONException and is
                // reported as a failure, not a success.
                callSuccessListener("Report Sent");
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
        // A null error reports failure without a message, through the no-argument
        // callFailListener.
        if(error != null) {
            callFailListener(error);
        } else {
            callFailListener();
        }
    }
}
