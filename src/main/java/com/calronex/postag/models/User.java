/*
 * Holds a user's profile, counters and nested Settings, and converts them to and from JSON under
 * fixed keys. baseInit sets the id, counters and creation time to -1, sets strings to empty and
 * attaches default Settings. updateData then overwrites every field and rebuilds settings from the
 * nested object. equals and hashCode both use userId alone, so users with the same id match in
 * hash-based collections and in Post.isSameAs.
 */
package com.calronex.postag.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseModel {
    public int userId;
    public String email;
    public String username;
    public String realName;
    public String fbId;
    public String twitterId;
    public String profileImage;
    public String userAddress;
    public String userPhone;
    public String userZipCode;
    public String userGender;
    public String userWebsite;
    public String userBio;
    public long userCreationEpoch;
    public int numFollowers;
    public int numFollowing;
    public int numPosts;
    public int isFollowing;
    public int hasPremiumAccount;

    /**
     * updateData replaces this object rather than updating it in place, so a reference held
     * elsewhere keeps the old values.
     */
    public Settings settings;

    private static final String kUserUserId = "user_id";
    private static final String kUserEmail = "email";
    private static final String kUserUsername = "username";
    private static final String kUserRealName = "name";
    private static final String kUserFbId = "fb_id";
    private static final String kUserTwitterId = "twitter_id";
    private static final String kUserProfileImage = "profile_image";
    private static final String kUserUserAddress = "user_address";
    private static final String kUserUserPhone = "user_phone";
    private static final String kUserUserZipCode = "user_zip_code";
    private static final String kUserUserGender = "user_gender";
    private static final String kUserUserWebsite = "user_website";
    private static final String kUserUserBio = "user_bio";
    private static final String kUserUserCreationEpoch = "user_creation_epoch";
    private static final String kUserNumFollowers = "num_followers";
    private static final String kUserNumFollowing = "num_following";
    private static final String kUserNumPosts = "num_posts";
    private static final String kUserIsFollowing = "is_following";
    private static final String kUserHasPremium = "has_premium_account";
    private static final String kUserSettings = "settings";

    public User() { baseInit(); }

    public User(JSONObject data) {
        baseInit();
        if (data != null) {
            updateData(data);
        }
    }

    /**
     * Builds a user known only by id and name; every other field keeps the baseInit defaults.
     */
    public User(int user_id, String username) {
        baseInit();
        this.userId = user_id;
        this.username = username;
    }

    protected void baseInit() {
        userId = -1;
        email = "";
        username = "";
        realName = "";
        fbId = "";
        twitterId = "";
        profileImage = "";
        userAddress = "";
        userPhone = "";
        userZipCode = "";
        userGender = "";
        userWebsite = "";
        userBio = "";
        userCreationEpoch = -1;
        numFollowers = -1;
        numFollowing = -1;
        numPosts = -1;
        isFollowing = -1;
        hasPremiumAccount = -1;
        // Settings starts as a default object rather than null, so toJSON can always call
        // settings.toJSON().
        settings = new Settings();
    }

    public void updateData(JSONObject data) {
        // Makes updateData do nothing on null, so the defaults or earlier data stay.
        if (data != null) {
            userId = intForKey(kUserUserId, data);
            email = stringForKey(kUserEmail, data);
            username = stringForKey(kUserUsername, data);
            realName = stringForKey(kUserRealName, data);
            fbId = stringForKey(kUserFbId, data);
            twitterId = stringForKey(kUserTwitterId, data);
            profileImage = stringForKey(kUserProfileImage, data);
            userAddress = stringForKey(kUserUserAddress, data);
            userPhone = stringForKey(kUserUserPhone, data);
            userZipCode = stringForKey(kUserUserZipCode, data);
            userGender = stringForKey(kUserUserGender, data);
            userWebsite = stringForKey(kUserUserWebsite, data);
            userBio = stringForKey(kUserUserBio, data);
            userCreationEpoch = longForKey(kUserUserCreationEpoch, data);
            numFollowers = intForKey(kUserNumFollowers, data);
            numFollowing = intForKey(kUserNumFollowing, data);
            numPosts = intForKey(kUserNumPosts, data);
            isFollowing = intForKey(kUserIsFollowing, data);
            hasPremiumAccount = intForKey(kUserHasPremium, data);
            // If the nested object is null, the Settings constructor skips parsing and its
            // defaults apply: userId -1 and every flag 1.
            settings = new Settings(jsonObjectForKey(kUserSettings, data));
        }
    }

    /**
     * Writes every field plus the nested settings object under the keys updateData reads. On a
     * JSONException the partly filled object is returned.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put(kUserUserId, userId);
            object.put(kUserEmail, email);
            object.put(kUserUsername, username);
            object.put(kUserRealName, realName);
            object.put(kUserFbId, fbId);
            object.put(kUserTwitterId, twitterId);
            object.put(kUserProfileImage, profileImage);
            object.put(kUserUserAddress, userAddress);
            object.put(kUserUserZipCode, userZipCode);
            object.put(kUserUserPhone, userPhone);
            object.put(kUserUserGender, userGender);
            object.put(kUserUserWebsite, userWebsite);
            object.put(kUserUserBio, userBio);
            object.put(kUserUserCreationEpoch, userCreationEpoch);
            object.put(kUserNumFollowers, numFollowers);
            object.put(kUserNumFollowing, numFollowing);
            object.put(kUserNumPosts, numPosts);
            object.put(kUserIsFollowing, isFollowing);
            object.put(kUserHasPremium, hasPremiumAccount);
            object.put(kUserSettings, settings.toJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Returns false for null and matches any user with the same id regardless of other fields,
     * e.g. two copies of user 7 with different bios are equal.
     */
    public boolean equals(Object object) {
        return object != null && object.getClass() == this.getClass() && userId == (((User)object).userId);
    }

    /**
     * Returns the id, so users that are equal share a hash code, as equals requires. Every user
     * still at the default id hashes to -1.
     */
    public int hashCode() {
        return userId;
    }
}
