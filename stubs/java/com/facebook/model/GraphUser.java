/*
 * Stand-in for the Facebook SDK's com.facebook.model.GraphUser (the sign-in service is not rebuilt here):
 * the "me" answer.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

    public GraphUser(JSONObject innerJSONObject) {
        super(innerJSONObject);
    }

    public String getId() {
        return getInnerJSONObject().optString("id");
    }

    public String getName() {
        return getInnerJSONObject().optString("name");
    }

    public String getUsername() {
        return getInnerJSONObject().optString("username");
    }
}
