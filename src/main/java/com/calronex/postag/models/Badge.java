/*
 * Pairs a user id with a badge count and reads and writes both under the same two JSON keys.
 */
package com.calronex.postag.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Badge extends BaseModel {

    private static final String kBadgeUserId = "user_id";
    private static final String kBadgeNumBadges = "num_badges";

    public int userId;
    public int numBadges;

    /******************************
     * Constructors
     *******************************/
    public Badge() {
        baseInit();
    }

    public Badge(JSONObject jsonObject) {
        baseInit();
        if(jsonObject != null) {
            updateData(jsonObject);
        }
    }

    @Override
    protected void baseInit() {
        // Defaults for an object built without JSON: no user (-1) and a count of zero.
        userId = -1;
        numBadges = 0;
    }

    /******************************
     * Interface Methods
     *******************************/
    @Override
    public void updateData(JSONObject jsonObject) {
        this.userId = intForKey(kBadgeUserId, jsonObject);
        // Both fields are overwritten from the JSON on every call.
        this.numBadges = intForKey(kBadgeNumBadges, jsonObject);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(kBadgeUserId, this.userId);
            jsonObject.put(kBadgeNumBadges, this.numBadges);
        } catch (JSONException e) {
            // A failed put is printed, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
