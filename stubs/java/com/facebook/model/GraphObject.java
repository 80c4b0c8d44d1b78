/*
 * Stand-in for the Facebook SDK's com.facebook.model.GraphObject (the sign-in service is not rebuilt here):
 * a Graph API answer over its JSON.
 */
package com.facebook.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GraphObject {

    private final JSONObject innerJSONObject;

    public GraphObject(JSONObject innerJSONObject) {
        this.innerJSONObject = innerJSONObject;
    }

    public JSONObject getInnerJSONObject() {
        return innerJSONObject;
    }

    public Object getProperty(String propertyName) {
        return innerJSONObject.opt(propertyName);
    }

    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = innerJSONObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, innerJSONObject.opt(key));
        }
        return map;
    }
}
