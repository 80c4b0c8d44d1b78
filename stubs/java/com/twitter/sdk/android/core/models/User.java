/*
 * Stand-in for the Twitter SDK's com.twitter.sdk.android.core.models.User (the sign-in service is not rebuilt
 * here): the profile image fields the app reads.
 */
package com.twitter.sdk.android.core.models;

public class User {

    public final String profileImageUrl;
    public final String profileImageUrlHttps;

    public User(String profileImageUrl, String profileImageUrlHttps) {
        this.profileImageUrl = profileImageUrl;
        this.profileImageUrlHttps = profileImageUrlHttps;
    }
}
