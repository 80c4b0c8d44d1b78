/*
 * Models one like on a post, with the user who gave it, and converts it to and from JSON. Likes
 * come either from server JSON or from the two-argument constructor, which builds one locally. Two
 * likes are equal when their likeId matches.
 */
package com.calronex.postag.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Like extends BaseModel {

    private static final String kLikeLikeId = "like_id";
    private static final String kLikePostId = "post_id";
    private static final String kLikeHasMore = "has_more";
    private static final String kLikeLikeEpoch = "like_epoch";
    private static final String kLikeUser = "user";

    public int likeId;
    public int postId;
    public int hasMore;
    public long likeEpoch;
    public User user;

    /******************************
     * Constructors
     *******************************/
    public Like() {
        baseInit();
    }

    public Like(JSONObject jsonObject) {
        baseInit();
        if(jsonObject != null) {
            // A null object leaves the defaults from baseInit in place.
            updateData(jsonObject);
        }
    }
    
    /**
     * Builds a like locally without baseInit. likeId is 0 rather than -1, and hasMore stays at the
     * int default of 0. The time is in whole seconds: 1234567 ms gives 1234.
     */
    public Like(int postId, User user) {
        this.likeId = 0;
        this.likeEpoch = System.currentTimeMillis() / 1000;
        this.postId = postId;
        // Stores the given user object itself, not a copy.
        this.user = user;
    }

    @Override
    protected void baseInit() {
        likeId = -1;
        postId = -1;
        hasMore = -1;
        likeEpoch = -1;
        user = new User();
    }

    /******************************
     * Interface Methods
     *******************************/
    @Override
    public void updateData(JSONObject jsonObject) {
        this.likeId = intForKey(kLikeLikeId, jsonObject);
        this.postId = intForKey(kLikePostId, jsonObject);
        this.hasMore = intForKey(kLikeHasMore, jsonObject);
        this.likeEpoch = longForKey(kLikeLikeEpoch, jsonObject);
        // The user is always replaced by a new User built from the nested "user" object.
        this.user = new User(jsonObjectForKey(kLikeUser, jsonObject));
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(kLikeLikeId, this.likeId);
            jsonObject.put(kLikePostId, this.postId);
            jsonObject.put(kLikeHasMore, this.hasMore);
            jsonObject.put(kLikeLikeEpoch, this.likeEpoch);
            jsonObject.put(kLikeUser, this.user.toJSON());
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
            Like other = (Like) obj;
            // Identity is likeId alone, so two locally built likes, both 0, compare equal.
            same = this.likeId == other.likeId;
        }
        return same;
    }
}
