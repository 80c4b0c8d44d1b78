/*
 * Describes one tag placed on a post: its position, brand, text, link and three enum categories,
 * with conversion to and from JSON. baseInit sets ids and coordinates to -1 and picks default
 * categories. The JSON constructor overlays parsed values. The category constructor fills only
 * brand, text and categories, leaving the ids and position at their defaults. Post parses and
 * serializes its tag list through this class.
 */
package com.calronex.postag.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Tag extends BaseModel {
    public int tagId;
    public int postId;
    public double tagX;
    public double tagY;
    public int brandId;
    public String tagText;
    public String tagUrl;
    public ClothingType clothingType;
    public SeasonType seasonType;
    public GenderType genderType;

    private static final String kTagTagId = "tag_id";
    private static final String kTagPostId = "post_id";
    private static final String kTagTagX = "tag_x";
    private static final String kTagTagY = "tag_y";
    private static final String kTagBrandId = "brand_id";
    private static final String kTagTagText = "tag_text";
    private static final String kTagTagUrl = "tag_url";
    private static final String kTagClothingType = "clothing_type";
    private static final String kTagSeasonType = "season_type";
    private static final String kTagGenderType = "gender_type";

    public Tag() { baseInit(); }
    public Tag(JSONObject data) {
        baseInit();
        updateData(data);
    }
    /**
     * Builds a tag before it is saved or placed, so tagId, postId, tagX and tagY stay -1 until set
     * elsewhere.
     */
    public Tag(int brand_id, String text, SeasonType season, ClothingType clothing, GenderType gender) {
        baseInit();
        this.brandId = brand_id;
        this.tagText = text;
        this.seasonType = season;
        this.clothingType = clothing;
        this.genderType = gender;
    }

    protected void baseInit() {
        tagId = -1;
        postId = -1;
        tagX = -1;
        tagY = -1;
        tagText = "";
        tagUrl = "";
        brandId = 0;
        clothingType = ClothingType.CLOTHING_TYPE_OTHER;
        seasonType = SeasonType.SEASON_SPRING_SUMMER;
        genderType = GenderType.GENDER_MALE;
    }

    public void updateData(JSONObject data) {
        tagId = intForKey(kTagTagId, data);
        postId = intForKey(kTagPostId, data);
        tagX = doubleForKey(kTagTagX, data);
        tagY = doubleForKey(kTagTagY, data);
        tagText = stringForKey(kTagTagText, data);
        tagUrl = stringForKey(kTagTagUrl, data);
        brandId = intForKey(kTagBrandId, data);
        // Each category is read as an integer and used as an index into the enum's declaration
        // order, e.g. 0 selects the first declared constant. A value outside that range throws
        // ArrayIndexOutOfBoundsException.
        clothingType = ClothingType.values()[intForKey(kTagClothingType, data)];
        seasonType = SeasonType.values()[intForKey(kTagSeasonType, data)];
        genderType = GenderType.values()[intForKey(kTagGenderType, data)];
    }

    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put(kTagTagId, tagId);
            object.put(kTagPostId, postId);
            object.put(kTagTagX, tagX);
            object.put(kTagTagY, tagY);
            object.put(kTagTagText, tagText);
            object.put(kTagTagUrl, tagUrl);
            object.put(kTagBrandId, brandId);
            // Categories are written with getType(). Reading them back picks the same constant
            // only when getType matches the index that updateData uses.
            object.put(kTagClothingType, clothingType.getType());
            object.put(kTagSeasonType, seasonType.getType());
            object.put(kTagGenderType, genderType.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Equality is by tagId alone, so two unsaved tags that both still hold -1 are equal.
     */
    public boolean equals(Object object) {
        return object.getClass() == this.getClass() && tagId == (((Tag)object).tagId);
    }
}
