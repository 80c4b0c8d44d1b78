/*
 * Models one comment on a post: its text, optional image, time, code, paging flag and author. It
 * converts to and from JSON through the BaseModel helpers. baseInit sets defaults, updateData
 * overwrites every field, and toJSON writes the same keys back with the author nested. Two
 * comments are equal when their commentId matches.
 */
package com.calronex.postag.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends BaseModel {

    private static final String kCommentCommentId = "comment_id";
    private static final String kCommentPostId = "post_id";
    private static final String kCommentCommentText = "comment_text";
    private static final String kCommentCommentImageUrl = "comment_image_url";
    private static final String kCommentCommentEpoch = "comment_epoch";
    private static final String kCommentCommentCode = "comment_code";
    private static final String kCommentHasMore = "has_more";
    private static final String kCommentUser = "user";

    public int commentId;
    public int postId;
    public String commentText;
    public String commentImageUrl;
    public long commentEpoch;
    public String commentCode;
    /**
     * Kept as the raw integer sent under "has_more". -1 means it was never set.
     */
    public int hasMore;
    public User user;

    /******************************
     * Constructors
     *******************************/
    public Comment() {
        baseInit();
    }

    public Comment(JSONObject jsonObject) {
        baseInit();
        // A null object leaves the defaults from baseInit in place.
        if(jsonObject != null) {
            updateData(jsonObject);
        }
    }
    @Override
    protected void baseInit() {
        commentId = -1;
        postId = -1;
        commentText = "";
        commentImageUrl = "";
        commentEpoch = -1;
        commentCode = "";
        hasMore = -1;
        // A fresh User so that toJSON can always nest the author.
        user = new User();
    }

    /******************************
     * Interface Methods
     *******************************/
    @Override
    public void updateData(JSONObject jsonObject) {
        this.commentId = intForKey(kCommentCommentId, jsonObject);
        this.postId = intForKey(kCommentPostId, jsonObject);
        this.commentText = stringForKey(kCommentCommentText, jsonObject);
        this.commentImageUrl = stringForKey(kCommentCommentImageUrl, jsonObject);
        // The time is read as a long; -1 remains only when built without JSON.
        this.commentEpoch = longForKey(kCommentCommentEpoch, jsonObject);
        this.commentCode = stringForKey(kCommentCommentCode, jsonObject);
        this.hasMore = intForKey(kCommentHasMore, jsonObject);
        // The author is always replaced by a new User built from the nested "user" object.
        this.user = new User(jsonObjectForKey(kCommentUser, jsonObject));
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(kCommentCommentId, this.commentId);
            jsonObject.put(kCommentPostId, this.postId);
            jsonObject.put(kCommentCommentText, this.commentText);
            jsonObject.put(kCommentCommentImageUrl, this.commentImageUrl);
            jsonObject.put(kCommentCommentEpoch, this.commentEpoch);
            jsonObject.put(kCommentCommentCode, this.commentCode);
            jsonObject.put(kCommentHasMore, this.hasMore);
            jsonObject.put(kCommentUser, this.user.toJSON());
        } catch (JSONException e) {
            // A failed put is printed, and the partly filled object is returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object obj) {
        boolean same = false;
        if (obj.getClass() == this.getClass()) {
            Comment other = (Comment) obj;
            // Identity is commentId alone, so two unsaved comments at -1 compare equal.
            same = this.commentId == other.commentId;
        }
        return same;
    }
}
