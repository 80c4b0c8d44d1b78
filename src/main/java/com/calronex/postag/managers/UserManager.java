/*
 * Keeps the signed-in user as a process-wide singleton. The user is saved as JSON text under one
 * key in the app's private shared preferences. Building the instance loads the saved user and then
 * asks the server for fresh data. A reply for the same user id is saved through loggedInUser,
 * which also starts a Facebook friend sync when the user has a Facebook id. loggedOutUser clears
 * both the saved copy and the in-memory user.
 */
package com.calronex.postag.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarevan.lib.clients.BaseClient;
import com.calronex.postag.MyApp;
import com.calronex.postag.clients.FetchUserClient;
import com.calronex.postag.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager extends BaseManager {

    private static final String USER_DATA = "PostagUserData";

    private static UserManager instance = null;

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /******************************
     * Properties
     *******************************/
    public User currentUser;

    /******************************
     * Client
     *******************************/
    private FetchUserClient fetchUserClient;

    /******************************
     * Constructor
     *******************************/
    private UserManager() {
        // FetchUserClient asks getInstance() for the current user, so the instance is set before the refresh
        instance = this;

        // Load the user from shared prefs
        loadLocalUser();

        // Query the server for the latest user info
        refreshUserInfo();
    }

    /******************************
     * Methods
     *******************************/
    public void loadLocalUser() {
        // The preference file name must match the one used in loggedInUser and loggedOutUser, or
        // saved data would not be found.
        SharedPreferences sharedPrefs = MyApp.getContext().getSharedPreferences("com.calronex.postag", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            String userString = sharedPrefs.getString(USER_DATA, "");
            try {
                // The empty default means nothing is saved, so currentUser becomes null. Malformed
                // JSON is caught, and currentUser keeps its previous value.
                if (userString.length() > 0) {
                    JSONObject jsonObject = new JSONObject(userString);
                    currentUser = new User(jsonObject);
                } else {
                    currentUser = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isLoggedIn() {
        // A user object whose id is still -1 counts as logged out.
        return currentUser != null && currentUser.userId != -1;
    }

    public void loggedInUser(User user) {
        SharedPreferences sharedPrefs = MyApp.getContext().getSharedPreferences("com.calronex.postag", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        // loadLocalUser parses this text with new JSONObject, so it relies on User.toString
        // producing JSON.
        prefsEditor.putString(USER_DATA, user.toString());
        // apply writes in the background. currentUser is set in memory right after, so reads in
        // this process see the new user at once.
        prefsEditor.apply();
        currentUser = user;

        // fbId must be non-null here. An empty id skips the Facebook sync.
        if(currentUser.fbId.length() > 0) {
            FacebookManager.getInstance().syncFriendsWithServerIfLoggedIn();
        }
    }

    public void loggedOutUser() {
        SharedPreferences sharedPrefs = MyApp.getContext().getSharedPreferences("com.calronex.postag", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.remove(USER_DATA);
        prefsEditor.apply();
        currentUser = null;
    }

    public void refreshUserInfo() {
        // With no saved user there is no id to query, so no request is made.
        if (currentUser != null) {
            // Use the client to query for new user info
            fetchUserClient = new FetchUserClient(new BaseClient.ClientListener<User>() {
                @Override
                public void didExecuteWithResult(User user) {
                    // Update the user and persist it
                    if (currentUser != null && currentUser.userId == user.userId) {
                        loggedInUser(user);
                    }
                }

                @Override
                public void didFail(String message) {

                }
            });
            fetchUserClient.fetchUser(currentUser.userId);
        }
    }
}
