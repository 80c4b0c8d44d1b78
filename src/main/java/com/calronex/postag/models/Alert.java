/*
 * Models one alert tied to a post and a target, with the user who caused it, and converts it to
 * and from JSON. baseInit sets defaults, and updateData overwrites every field using the BaseModel
 * key helpers. toJSON writes the same keys back, including the nested user. Two alerts are equal
 * when their alertId matches.
 */
package com.calronex.postag.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Alert extends BaseModel {

    private static final String kAlertAlertId = "alert_id";
    private static final String kAlertPostId = "post_id";
    private static final String kAlertTargetId = "target_id";
    private static final String kAlertDeleted = "deleted";
    private static final String kAlertAlertEpoch = "alert_epoch";
    private static final String kAlertAlertType = "alert_type";
	private static final String kAlertAlertText = "alert_text";
	private static final String kAlertAlertImageUrl = "alert_image_url";
    private static final String kAlertUser = "user";
    private static final String kAlertViewed = "viewed";

    public int alertId;
    public int postId;
    public int targetId;
    public boolean deleted;
    public boolean viewed;
    public long alertEpoch;
    public AlertType alertType;
	public String alertText;
	public String alertImageUrl;
    public User user;

    /******************************
     * Constructors
     *******************************/
    public Alert() {
        baseInit();
    }

    public Alert(JSONObject jsonObject) {
        baseInit();
        // A null object leaves every field at its default from baseInit.
        if(jsonObject != null) {
            updateData(jsonObject);
        }
    }

    @Override
    protected void baseInit() {
        alertId = -1;
        postId = -1;
        targetId = -1;
        deleted = false;
        viewed = false;
        alertEpoch = -1;
        // Default type, kept whenever the incoming type index is out of range.
        alertType = AlertType.ALERT_COMMENT;
        alertText = "";
		alertImageUrl = "";
        // A fresh User so that user.toJSON() works even before any data arrives.
        user = new User();
    }

    /******************************
     * Interface Methods
     *******************************/
    @Override
    public void updateData(JSONObject jsonObject) {
        this.alertId = intForKey(kAlertAlertId, jsonObject);
        this.postId = intForKey(kAlertPostId, jsonObject);
        this.targetId = intForKey(kAlertTargetId, jsonObject);
        this.deleted = boolForKey(kAlertDeleted, jsonObject);
        this.alertEpoch = longForKey(kAlertAlertEpoch, jsonObject);
        // The type arrives as an index into AlertType.values(), so 0 selects the first constant.
        // An index of -1 or one past the end leaves the previous type. Reading back a toJSON
        // result depends on getType() returning this same index.
        int alertTypeIndex = intForKey(kAlertAlertType, jsonObject);
        if (alertTypeIndex >= 0 && alertTypeIndex < AlertType.values().length)
            this.alertType = AlertType.values()[alertTypeIndex];
        this.alertText = stringForKey(kAlertAlertText, jsonObject);
		this.alertImageUrl = stringForKey(kAlertAlertImageUrl, jsonObject);
        // The user is always replaced by a new object built from the nested "user" object.
        this.user = new User(jsonObjectForKey(kAlertUser, jsonObject));

        int viewedInt = intForKey(kAlertViewed, jsonObject);
        // viewed arrives as a number, and only 1 counts as true, so 0 or 2 both give false.
        this.viewed = viewedInt == 1;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(kAlertAlertId, this.alertId);
            jsonObject.put(kAlertPostId, this.postId);
            jsonObject.put(kAlertTargetId, this.targetId);
            jsonObject.put(kAlertDeleted, this.deleted);
            jsonObject.put(kAlertViewed, this.viewed);
            jsonObject.put(kAlertAlertEpoch, this.alertEpoch);
            jsonObject.put(kAlertAlertType, this.alertType.getType());
            jsonObject.put(kAlertAlertText, this.alertText);
			jsonObject.put(kAlertAlertImageUrl, this.alertImageUrl);
            jsonObject.put(kAlertUser, this.user.toJSON());
        } catch (JSONException e) {
            // A failed put is printed, and the object is returned with whatever keys were written
            // before the failure.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object obj) {
        boolean same = false;
        if (obj.getClass() == this.getClass()) {
            Alert other = (Alert) obj;
            // Identity is alertId alone, so two alerts still at the default -1 compare equal.
            same = this.alertId == other.alertId;
        }
        return same;
    }
}
