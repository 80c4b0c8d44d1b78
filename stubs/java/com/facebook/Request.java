/*
 * Stand-in for the Facebook SDK's com.facebook.Request (the sign-in service is not rebuilt here):
 * "me" answers the Facebook account of stubs/accounts.properties (id, name, username, email, gender)
 * and "me/friends" its friends' ids; the callback runs later on the main thread, as the SDK's does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.IOException;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.Accounts;

public class Request {

    private final Session session;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, null, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    GraphObject graphObject = response.getGraphObject();
                    callback.onCompleted(graphObject != null ? new GraphUser(graphObject.getInnerJSONObject()) : null, response);
                }
            }
        });
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK, whose executeAsync sends the call to the Graph API in the background and
     * returns a RequestAsyncTask, this one builds the local answer at once on the calling thread
     * and returns nothing; only the callback waits for the main looper.
     */
    public void executeAsync() {
        final Response response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private Response answer() {
        if (session == null || !session.getState().isOpened()) {
            return new Response(null, "Session is not open");
        }
        try {
            Properties accounts = Accounts.load();
            JSONObject json = new JSONObject();
            if ("me".equals(graphPath)) {
                json.put("id", accounts.getProperty("facebook.id", ""));
                json.put("name", accounts.getProperty("facebook.name", ""));
                json.put("username", accounts.getProperty("facebook.username", ""));
                json.put("email", accounts.getProperty("facebook.email", ""));
                json.put("gender", accounts.getProperty("facebook.gender", ""));
            } else if ("me/friends".equals(graphPath)) {
                JSONArray data = new JSONArray();
                for (String friendId : accounts.getProperty("facebook.friends", "").split(",")) {
                    if (friendId.trim().length() > 0) {
                        data.put(new JSONObject().put("id", friendId.trim()));
                    }
                }
                json.put("data", data);
            } else {
                return new Response(null, "Unknown graph path " + graphPath);
            }
            return new Response(new GraphObject(json), null);
        } catch (IOException | JSONException e) {
            return new Response(null, e.getMessage());
        }
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
