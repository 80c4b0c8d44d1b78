/*
 * Models a brand as an id, a text and a list of posts, and converts it to and from JSON. Each post
 * parses and writes its own JSON, so a brand carries its posts in full. Two brands are equal when
 * their brandId matches.
 */
package com.calronex.postag.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Brand extends BaseModel {

    private static final String kBrandBrandText = "brand_text";
    private static final String kBrandBrandId = "brand_id";
    private static final String kBrandBrandPosts = "brand_posts";

    public String brandText;
    public int brandId;
    /**
     * Never null after baseInit, so callers can iterate without checking.
     */
    public ArrayList<Post> brandPosts;

    /******************************
     * Constructors
     *******************************/
    public Brand() {
        baseInit();
    }

    public Brand(JSONObject jsonObject) {
        baseInit();
        if(jsonObject != null) {
            updateData(jsonObject);
        }
    }

    @Override
    protected void baseInit() {
        brandText = "";
        brandId = -1;
        brandPosts = new ArrayList<>();
    }

    /******************************
     * Interface Methods
     *******************************/
    @Override
    public void updateData(JSONObject jsonObject) {
        this.brandText = stringForKey(kBrandBrandText, jsonObject);
        this.brandId = intForKey(kBrandBrandId, jsonObject);
        JSONArray postArray = jsonArrayForKey(kBrandBrandPosts, jsonObject);
        // An empty or absent array keeps the existing posts. A non-empty array replaces them all.
        if(postArray.length() > 0) {
            brandPosts.clear();
            JSONObject postJSONObject = null;
            for(int i = 0; i < postArray.length(); i++) {
                try {
                    postJSONObject = postArray.getJSONObject(i);
                    Post post = new Post(postJSONObject);
                    brandPosts.add(post);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(kBrandBrandId, this.brandId);
            jsonObject.put(kBrandBrandText, this.brandText);
            JSONArray jsonArray = new JSONArray();
            for(Post post : brandPosts) {
                jsonArray.put(post.toJSON());
            }
            // Always written, even when empty, so the output always has the posts key.
            jsonObject.put(kBrandBrandPosts, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object obj) {
        boolean same = false;
        if (obj.getClass() == this.getClass()) {
            Brand other = (Brand) obj;
            // Identity is brandId alone; the text and posts are ignored.
            same = this.brandId == other.brandId;
        }
        return same;
    }
}
