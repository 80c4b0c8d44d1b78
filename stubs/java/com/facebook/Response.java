/*
 * Stand-in for the Facebook SDK's com.facebook.Response (the sign-in service is not rebuilt here):
 * the answer of a Request.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

    private final GraphObject graphObject;
    private final String error;

    Response(GraphObject graphObject, String error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + (graphObject != null ? graphObject.getInnerJSONObject() : null)
                + ", error: " + error + "}";
    }
}
