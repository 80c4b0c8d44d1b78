/*
 * Drives Facebook sign-in through the Facebook SDK session and keeps a lazily created single
 * instance. openFacebookSession opens a session, and once the session reports an opened state it
 * either fetches the profile (LOGIN) or the friend list (FRIENDS). A successful profile fetch goes
 * on to fetch friends as well. Friend ids are kept in facebookFriends and, when there are any and
 * a user is logged in, sent to the server through the sync client. Every outcome is reported to
 * one FacebookListener.
 */
package com.calronex.postag.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.drarevan.lib.clients.BaseClient;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.calronex.postag.clients.SyncClient;
import com.calronex.postag.models.FacebookMethodType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to facilitate the login process with Facebook. Has a singleton instance.
 */
public class FacebookManager
{
    private static final String TAG = FacebookManager.class.getSimpleName();

    private static FacebookManager instance;

    private FacebookListener facebookListener;

    /**
     * Holds the Facebook ids from the most recent friends response. It is cleared at the start of
     * each response, and syncFriendsWithServerIfLoggedIn reads it.
     */
    private ArrayList<String> facebookFriends = new ArrayList<String>();


    private FacebookManager() {}

    public static FacebookManager getInstance()
    {
        if (instance == null)
        {
            instance = new FacebookManager();
        }
        return instance;
    }

    /**
     * Opens a Facebook session and, once it is opened, runs the requested method
     */
    public void openFacebookSession(Activity activity, final FacebookMethodType facebookMethodType)
    {
        // With allowLoginUI set to true, openActiveSession always opens the session. The
        // permissions list passed is null.
        openActiveSession(activity, true, null, new Session.StatusCallback()
        {
            @Override
            public void call(final Session session, SessionState state, Exception exception)
            {

                // An error is reported but the callback does not return, so the state checks below
                // still run after a failure.
                if (exception != null)
                {
                    Log.d("Facebook", exception.getMessage());

                    if (facebookListener != null)
                    {
                        facebookListener.onFacebookRequestFailure(exception.getMessage());
                    }
                }

                Log.d("Facebook", "Session State: " + session.getState());

                // Every callback invocation that reports an opened state runs the requested method
                // again.
                if (state.isOpened())
                {
                    Log.i(TAG, "Logged in...");

                    // Any other method type does nothing once the session is open.
                    switch (facebookMethodType)
                    {
                        case LOGIN:
                            getProfileInfo(session);
                            break;
                        case FRIENDS:
                            getFacebookFriends(session);
                            break;
                    }
                }
                else if (state.isClosed())
                {
                    Log.i(TAG, "Logged out...");
                }
            }
        });
    }

    public void logout(Context context)
    {
        // An existing session is closed and its token cleared unless it is already closed. With no
        // active session, a new one is made active so that any stored token is cleared as well.
        Session session = Session.getActiveSession();
        if (session != null)
        {
            if (!session.isClosed())
            {
                session.closeAndClearTokenInformation();
            }
        }
        else
        {
            session = new Session(context);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }
    }

    private Session openActiveSession(Activity activity, boolean allowLoginUI, List permissions, Session.StatusCallback openCallback)
    {
        Session.OpenRequest openRequest = new Session.OpenRequest(activity)
                .setPermissions(permissions).setCallback(openCallback);
        Session session = new Session.Builder(activity).build();

        // Since allowLoginUI is passed as true here, this branch is always taken. The null result
        // only occurs for a false flag with no cached token.
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI)
        {
            Session.setActiveSession(session);
            session.openForRead(openRequest);
            return session;
        }
        else
        {
            return null;
        }
    }

    /**
     * Method that gets the profile information when a user signs in with Facebook
     */
    private void getProfileInfo(final Session session)
    {
        Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback()
        {
            @Override
            public void onCompleted(GraphUser graphUser, Response response)
            {
                if (graphUser != null)
                {
                    Log.i(TAG, "Got user info from Facebook: " + response.toString());

                    String fbId = graphUser.getId();
                    String username = graphUser.getUsername();
                    String name = graphUser.getName();
                    // Gender and email fall back to empty strings when the profile omits them, so
                    // the listener never receives null for either.
                    String gender = graphUser.getProperty("gender") != null ? graphUser.getProperty("gender").toString() : "";
                    String email = "";

                    if (graphUser.getProperty("email") != null)
                    {
                        email = graphUser.getProperty("email").toString();
                    }

                    if (facebookListener != null)
                    {
                        facebookListener.onFacebookLoggedIn(fbId, email, name, username, gender);
                    }

                    // Login chains straight into the friends fetch, so a LOGIN session also ends
                    // in a friend sync attempt.
                    getFacebookFriends(session);
                }
                else if (facebookListener != null)
                {
                    facebookListener.onFacebookRequestFailure("Couldn't get user info");
                }
            }

        });

        // Restricts the profile response to the id, name, email and gender fields.
        Bundle params = meRequest.getParameters();
        params.putString("fields", "id,name,email,gender");
        meRequest.setParameters(params);

        meRequest.executeAsync();
    }

    public void setFacebookListener(FacebookListener _facebookListener)
    {
        this.facebookListener = _facebookListener;
    }


    /**
     * Helper method that will load the user's Facebook friends so they can be synced with our server
     */
    private void getFacebookFriends(final Session session)
    {
        final Bundle params = new Bundle();

        Request friendsRequest = new Request(session, "me/friends", params, null,
                new Request.Callback()
                {
                    public void onCompleted(Response response)
                    {
                        try
                        {
                            // Cleared before parsing, so a response that fails partway leaves only
                            // the ids read before the error.
                            facebookFriends.clear();

                            if (response.getGraphObject() == null)
                            {
                                // A missing graph object is turned into a JSONException so the
                                // single catch block below reports it.
                                throw new JSONException("Couldn't get friends");
                            }

                            JSONArray friendsArr = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
                            for (int i = 0; i < friendsArr.length(); i++)
                            {
                                JSONObject obj = friendsArr.getJSONObject(i);
                                String fbId = obj.getString("id");
                                facebookFriends.add(fbId);
                            }

                            // The listener hears about the list even when it is empty, but the
                            // server sync is only attempted when at least one id was read.
                            if (facebookListener != null)
                            {
                                facebookListener.onFacebookFriendsLoaded(facebookFriends);
                            }

                            if (facebookFriends.size() > 0)
                            {
                                syncFriendsWithServerIfLoggedIn();
                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();

                            if (facebookListener != null)
                            {
                                facebookListener.onFacebookRequestFailure(e.getMessage());
                            }
                        }
                    }
                });

        friendsRequest.executeAsync();
    }

    //Attempts to sync any logged in user with the user's Facebook friend's list
    public void syncFriendsWithServerIfLoggedIn()
    {
        // Nothing happens, and no callback fires, when no user is logged in. A logged-in user with
        // no friends gets a sync failure instead.
        if (UserManager.getInstance().isLoggedIn())
        {
            if (facebookFriends.size() > 0)
            {
                syncClient.syncFacebook(facebookFriends, UserManager.getInstance().currentUser);
            }
            else if (facebookListener != null)
            {
                facebookListener.onFacebookFriendsSyncFailure("No friends found");
            }
        }
    }

    /**
     * Forwards the server's sync result to the listener as success or failure.
     */
    private SyncClient syncClient = new SyncClient(new BaseClient.ClientListener()
    {
        @Override
        public void didExecuteWithResult(Object o)
        {
            if (facebookListener != null)
            {
                facebookListener.onFacebookFriendsSyncSuccess();
            }
        }

        @Override
        public void didFail(String errorMessage)
        {
            if (facebookListener != null)
            {
                facebookListener.onFacebookFriendsSyncFailure(errorMessage);
            }
        }
    });


    public interface FacebookListener
    {
        void onFacebookLoggedIn(String profileFacebookId,
                                String email,
                                String name,
                                String username,
                                String gender);

        void onFacebookFriendsLoaded(ArrayList<String> facebookIds);

        void onFacebookFriendsSyncSuccess();

        void onFacebookFriendsSyncFailure(String message);

        void onFacebookRequestFailure(String message);
    }
}
