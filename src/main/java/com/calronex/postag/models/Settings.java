/*
 * Holds one user's preference flags as integers and converts them to and from a JSON object under
 * fixed keys. baseInit sets userId to -1 and every flag to 1. The JSON constructor then overwrites
 * all five fields through updateData, and toJSON writes them back. equals compares all five
 * fields, unlike the other models, which match on id alone.
 */
package com.calronex.postag.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends BaseModel {
    public int userId;
    public int explicitContent;
    public int followingPosts;
    public int contestNews;
    public int trendingVideos;

    private static final String kSettingsUserId = "user_id";
    private static final String kSettingsExplicitContent = "explicit_content";
    private static final String kSettingsFollowingPosts = "following_posts";
    private static final String kSettingsContestNews = "contest_news";
    private static final String kSettingsTrendingVideos = "trending_videos";

    public Settings() { baseInit(); }

    /**
     * A null object leaves all defaults in place; User relies on this when its nested settings
     * object is null.
     */
    public Settings(JSONObject data) {
        baseInit();
        if (data != null) {
            updateData(data);
        }
    }

    protected void baseInit() {
        userId = -1;
        explicitContent = 1;
        followingPosts = 1;
        contestNews = 1;
        trendingVideos = 1;
    }

    /**
     * Overwrites every field from data. What a missing key yields depends on intForKey, not on the
     * defaults set in baseInit.
     */
    public void updateData(JSONObject data) {
        userId = intForKey(kSettingsUserId, data);
        explicitContent = intForKey(kSettingsExplicitContent, data);
        followingPosts = intForKey(kSettingsFollowingPosts, data);
        contestNews = intForKey(kSettingsContestNews, data);
        trendingVideos = intForKey(kSettingsTrendingVideos, data);
    }

    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put(kSettingsUserId, userId);
            object.put(kSettingsExplicitContent, explicitContent);
            object.put(kSettingsContestNews, contestNews);
            object.put(kSettingsTrendingVideos, trendingVideos);
            object.put(kSettingsFollowingPosts, followingPosts);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Equal only when the class, the user id and all four flags match; e.g. the same user with
     * contestNews 1 and with contestNews 0 counts as two different settings.
     */
    public boolean equals(Object object) {
        return (object.getClass() == this.getClass() && userId == (((Settings)object).userId) &&
                explicitContent == (((Settings)object).explicitContent) &&
                followingPosts == (((Settings)object).followingPosts) &&
                contestNews == (((Settings)object).contestNews) &&
                trendingVideos == (((Settings)object).trendingVideos));
    }

}
