/*
 * Fetches and saves a user's settings by sending PostRequests to "fetch-settings" and
 * "set-settings", with this client as the response listener. Both requests share
 * onResponseReceived, which parses the reply as JSON and, when it has no error code, builds a
 * Settings object from it for the success listener, so a save reply is also turned into a
 * Settings. Failures reach the fail listener carrying the server's error_message, the raw
 * response, or the JSON parse message.
 */
package com.calronex.postag.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.calronex.postag.models.Settings;
import com.calronex.postag.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsClient extends BaseClient implements ResponseListener {

    public SettingsClient(ClientListener successListener)
    {
        super(successListener);
    }

    public void fetchSettingsForUser(User user)
    {
        ArrayList<NameValuePair> parameter = new ArrayList<>();
        // The id is sent as a decimal string, e.g. 42 becomes "42".
        parameter.add(new BasicNameValuePair("user_id", Integer.toString(user.userId)));

        PostRequest request = new PostRequest("fetch-settings", parameter, this);
        request.execute();
    }

    public void saveSettings(Settings settings) {
        ArrayList<NameValuePair> parameter = new ArrayList<>();
        // Every setting is sent as a decimal string, e.g. explicitContent 1 becomes "1".
        parameter.add(new BasicNameValuePair("user_id", Integer.toString(settings.userId)));
        parameter.add(new BasicNameValuePair("explicit_content", Integer.toString(settings.explicitContent)));
        parameter.add(new BasicNameValuePair("following_posts", Integer.toString(settings.followingPosts)));
        parameter.add(new BasicNameValuePair("contest_news", Integer.toString(settings.contestNews)));
        parameter.add(new BasicNameValuePair("trending_videos", Integer.toString(settings.trendingVideos)));

        PostRequest request = new PostRequest("set-settings", parameter, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String response) {
        try
        {
            JSONObject settings = new JSONObject(response);

            if (!ResponseCodeParser.hasErrorCode(settings))
            {
                Settings mySettings = new Settings(settings);
                this.callSuccessListener(mySettings);
            }
            else
            {
                // The server's own message is preferred; otherwise the whole raw response is
                // appended so the caller still sees what came back.
                if (settings.has("error_message"))
                {
                    this.callFailListener(settings.getString("error_message"));
                }
                else
                {
                    this.callFailListener("Error Code on Server " + response);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // A reply that is not valid JSON reaches the fail listener with the parser's message.
            this.callFailListener(e.getMessage());
        }
    }

    @Override
    public void onErrorReceived(String error) {
        // A null error uses the no-argument fail callback rather than passing null on.
        if (error != null)
            callFailListener(error);
        else
            callFailListener();
    }
}
