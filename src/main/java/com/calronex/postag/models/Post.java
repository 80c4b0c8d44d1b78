/*
 * Holds one post as it is read from and written back to JSON, together with its author, comments,
 * likes and tags. Each constructor first runs baseInit to set sentinel defaults: -1 for numbers,
 * empty strings and empty lists. The JSON constructor then overlays values through updateData,
 * which reads each key with the helpers inherited from BaseModel and builds nested User, Comment,
 * Like and Tag objects. toJSON writes the same keys back, so a post can be serialized and rebuilt.
 * equals matches on postId alone, while isSameAs compares most displayed fields.
 */
package com.calronex.postag.models;

import com.calronex.postag.managers.UserManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post extends BaseModel {
    public int postId;
    public int hasLiked;
    public int numLikes;
    public int numComments;
    public long postEpoch;
    public String postTitle;
    public String postCode;
    public String postImage;
    public ArrayList<Like> likes;
    public ArrayList<Tag> tags;
    public ArrayList<Comment> comments;
    public User user;

    /**
     * A display toggle that is never written by toJSON; updateData resets it to false whenever new
     * data arrives.
     */
    public boolean showingTags;

    private static final String kPostPostId = "post_id";
    private static final String kPostPostTitle = "post_title";
    private static final String kPostPostEpoch = "post_epoch";
    private static final String kPostPostImage = "post_image";
    private static final String kPostPostCode = "post_code";
    private static final String kPostTags = "tags";
    private static final String kPostComments = "comments";
    private static final String kPostLikes = "likes";
    private static final String kPostHasLiked = "has_liked";
    private static final String kPostNumLikes = "num_likes";
    private static final String kPostNumComments = "num_comments";
    private static final String kPostUser = "user";

    public Post() { baseInit(); }

    public Post(JSONObject data) {
        baseInit();
        if (data != null) {
            updateData(data);
        }
    }

    /**
     * Creates a post known only by its id; every other field keeps the baseInit defaults.
     */
    public Post(int postId) {
        baseInit();
        this.postId = postId;
    }

    protected void baseInit() {
        showingTags = false;
        postId = -1;
        hasLiked = -1;
        numLikes = -1;
        numComments = -1;
        postTitle = "";
        postImage = "";
        postCode = "";
        // A new post gets a code made from the signed-in user's id and the current time in whole
        // seconds, e.g. user 42 at 5000 ms gives "42_5". With no signed-in user the code stays
        // empty.
        if (UserManager.getInstance().currentUser != null) {
            postCode = UserManager.getInstance().currentUser.userId + "_" + (System.currentTimeMillis() / 1000);
        } else {
            postCode = "";
        }
        postEpoch = -1;
        // The author starts as a default User rather than null, so toJSON and isSameAs can call
        // into it before any data is loaded.
        user = new User();
        comments = new ArrayList<>();
        likes = new ArrayList<>();
        tags = new ArrayList<>();
    }

    public void updateData(JSONObject data) {
        showingTags = false;
        postId = intForKey(kPostPostId, data);
        hasLiked = intForKey(kPostHasLiked, data);
        numLikes = intForKey(kPostNumLikes, data);
        numComments = intForKey(kPostNumComments, data);
        postTitle = stringForKey(kPostPostTitle, data);
        postImage = stringForKey(kPostPostImage, data);
        postCode = stringForKey(kPostPostCode, data);
        postEpoch = longForKey(kPostPostEpoch, data);
        // Replaces the author on every call; User skips parsing when the nested object is null and
        // keeps its defaults.
        user = new User(jsonObjectForKey(kPostUser, data));
        JSONArray jsonComments = jsonArrayForKey(kPostComments, data);
        // The list is cleared and refilled only when the incoming array has entries, so an empty
        // array leaves the comments from earlier data in place.
        if (jsonComments.length() > 0) {
            comments.clear();
            for (int i = 0; i < jsonComments.length(); i++) {
                try {
                    Comment comment = new Comment(jsonComments.getJSONObject(i));
                    comments.add(comment);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Same rule as comments: an empty array keeps the existing likes.
        JSONArray jsonLikes = jsonArrayForKey(kPostLikes, data);
        if (jsonLikes.length() > 0) {
            likes.clear();
            for (int i = 0; i < jsonLikes.length(); i++) {
                try {
                    Like like = new Like(jsonLikes.getJSONObject(i));
                    likes.add(like);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Same rule again: an empty array keeps the existing tags.
        JSONArray jsonTags = jsonArrayForKey(kPostTags, data);
        if (jsonTags.length() > 0) {
            tags.clear();
            for (int i = 0; i < jsonTags.length(); i++) {
                try {
                    Tag tag = new Tag(jsonTags.getJSONObject(i));
                    tags.add(tag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes every field except showingTags, including the nested user, comments, likes and tags,
     * under the keys updateData reads. If a JSONException is thrown, filling stops and the partly
     * filled object is still returned.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put(kPostPostId, postId);
            object.put(kPostHasLiked, hasLiked);
            object.put(kPostNumLikes, numLikes);
            object.put(kPostNumComments, numComments);
            object.put(kPostPostTitle, postTitle);
            object.put(kPostPostImage, postImage);
            object.put(kPostPostCode, postCode);
            object.put(kPostPostEpoch, postEpoch);
            object.put(kPostUser, user.toJSON());
            JSONArray commentArray = new JSONArray();
            for (Comment comment: comments) {
                commentArray.put(comment.toJSON());
            }
            JSONArray likeArray = new JSONArray();
            for (Like like: likes) {
                likeArray.put(like.toJSON());
            }
            JSONArray tagArray = new JSONArray();
            for (Tag tag: tags) {
                tagArray.put(tag.toJSON());
            }
            object.put(kPostComments, commentArray);
            object.put(kPostLikes, likeArray);
            object.put(kPostTags, tagArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Two posts are equal when they have the same class and postId, whatever their other fields
     * hold.
     */
    public boolean equals(Object object) {
        return object.getClass() == this.getClass() && postId == (((Post)object).postId);
    }

    /**
     * Compares ids, counters, title, image, code and timestamp. The author is compared only
     * through User.equals, which matches user ids, and tags only by count. Comments and likes are
     * not compared.
     */
    public boolean isSameAs(Post post) {
        return (postId == post.postId && hasLiked == post.hasLiked && numLikes == post.numLikes && numComments == post.numComments &&
                postTitle.equals(post.postTitle) && postImage.equals(post.postImage) && postCode.equals(post.postCode) && postEpoch == post.postEpoch &&
                user.equals(post.user) && tags.size() == post.tags.size());
    }

    /**
     * Serializes only the tag list, as JSON array text.
     */
    public String tagsJSONArrayString() {
        JSONArray tagsArray = new JSONArray();
        for (Tag tag: tags) {
            tagsArray.put(tag.toJSON());
        }

        return tagsArray.toString();
    }

}
