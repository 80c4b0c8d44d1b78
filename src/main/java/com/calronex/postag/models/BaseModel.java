/*
 * Base for models filled from JSON: subclasses implement baseInit, updateData to read their fields
 * and toJSON to write them, and toString prints the toJSON result. The protected readers turn a
 * null object, a missing key or a JSON null into a default value instead of throwing, and convert
 * booleans and numbers into each other.
 */
package com.calronex.postag.models;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseModel {

    /******************************
     * Interface Methods
     *******************************/
    protected abstract void baseInit();

    public abstract void updateData(JSONObject jsonObject);

    public abstract JSONObject toJSON();

    @Override
    public String toString() {
        JSONObject jsonObject = toJSON();
        // Falls back to Object.toString when a subclass's toJSON returns null.
        return jsonObject != null ? jsonObject.toString() : super.toString();
    }

    /******************************
     * Readers (a missing key gives 0, "", an empty object or an empty array)
     *******************************/
    protected int intForKey(String key, JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.isNull(key)) {
            return 0;
        }
        Object value = jsonObject.opt(key);
        // A boolean maps to 1 for true and 0 for false, e.g. {"a":true} gives 1, where optInt
        // alone would give the fallback 0.
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        // Numbers are truncated and numeric strings parsed, e.g. 2.9 gives 2; other values give 0.
        return jsonObject.optInt(key, 0);
    }

    protected long longForKey(String key, JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.isNull(key)) {
            return 0;
        }
        return jsonObject.optLong(key, 0);
    }

    protected double doubleForKey(String key, JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.isNull(key)) {
            return 0;
        }
        return jsonObject.optDouble(key, 0);
    }

    protected boolean boolForKey(String key, JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.isNull(key)) {
            return false;
        }
        Object value = jsonObject.opt(key);
        // Any nonzero number counts as true, e.g. 2 gives true; intValue truncates, so 0.5 gives
        // false.
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return jsonObject.optBoolean(key, false);
    }

    protected String stringForKey(String key, JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.isNull(key)) {
            return "";
        }
        // Non-string values come back as their text, e.g. 5 becomes "5".
        return jsonObject.optString(key, "");
    }

    protected JSONObject jsonObjectForKey(String key, JSONObject jsonObject) {
        // A missing key or a value that is not an object gives a new empty object, so callers can
        // chain reads without null checks.
        JSONObject value = jsonObject != null ? jsonObject.optJSONObject(key) : null;
        return value != null ? value : new JSONObject();
    }

    protected JSONArray jsonArrayForKey(String key, JSONObject jsonObject) {
        JSONArray value = jsonObject != null ? jsonObject.optJSONArray(key) : null;
        return value != null ? value : new JSONArray();
    }
}
