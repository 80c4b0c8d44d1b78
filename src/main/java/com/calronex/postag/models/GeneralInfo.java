/*
 * Holds app-wide data: a fashion feed URL and a list of brands, each carrying its own posts.
 * updateData fills both from JSON, and toJSON writes them back with every brand nested. The brand
 * list follows the same rule as a brand's post list: it is replaced only when the incoming array
 * is non-empty.
 */
package com.calronex.postag.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralInfo extends BaseModel {

    private static final String kGeneralInfoBrands = "brands";
    private static final String kGeneralInfoFashionFeedUrl = "fashion_feed_url";

    /**
     * Never null after baseInit.
     */
    public ArrayList<Brand> brands;
    public String fashionFeedUrl;

    /******************************
     * Constructors
     *******************************/
    public GeneralInfo() {
        baseInit();
    }

    public GeneralInfo(JSONObject jsonObject) {
        baseInit();
        if(jsonObject != null) {
            updateData(jsonObject);
        }
    }

    @Override
    protected void baseInit() {
        brands = new ArrayList<>();
        fashionFeedUrl = "";
    }

    /******************************
     * Interface Methods
     *******************************/
    @Override
    public void updateData(JSONObject jsonObject) {
        this.fashionFeedUrl = stringForKey(kGeneralInfoFashionFeedUrl, jsonObject);
        JSONArray jsonArray = jsonArrayForKey(kGeneralInfoBrands, jsonObject);
        // An empty or absent array keeps the current brands, so a reply without brands does not
        // clear the list.
        if(jsonArray.length() > 0) {
            brands.clear();
            JSONObject brandJSONObject;
            for(int i = 0; i < jsonArray.length(); i++) {
                try {
                    brandJSONObject = jsonArray.getJSONObject(i);
                    // Each Brand parses its own nested posts. A non-object element is skipped, and
                    // the rest are kept.
                    brands.add(new Brand(brandJSONObject));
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
            jsonObject.put(kGeneralInfoFashionFeedUrl, this.fashionFeedUrl);
            JSONArray jsonArray = new JSONArray();
            for(Brand brand : brands) {
                jsonArray.put(brand.toJSON());
            }
            // Always written, even when empty.
            jsonObject.put(kGeneralInfoBrands, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
