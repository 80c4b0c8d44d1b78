/*
 * Holds a clothing type, a season and a display name, set in code. It has no JSON form: updateData
 * ignores its input and toJSON returns null.
 */
package com.calronex.postag.models;

import org.json.JSONObject;

public class Clothing extends BaseModel {

    public ClothingType clothingType;
    public SeasonType seasonType;
    public String displayName;

    /******************************
     * Constructors
     *******************************/
    public Clothing() {
        baseInit();
    }

    /**
     * Skips baseInit, so the fields hold exactly the values passed in.
     */
    public Clothing(ClothingType clothingType, SeasonType seasonType, String displayName) {
        this.clothingType = clothingType;
        this.seasonType = seasonType;
        this.displayName = displayName;
    }

    @Override
    protected void baseInit() {
        clothingType = ClothingType.CLOTHING_TYPE_OTHER;
        // Defaults used only by the no-argument constructor.
        seasonType = SeasonType.SEASON_FALL_WINTER;
        displayName = "";
    }

    /******************************
     * Interface Methods
     *******************************/
    @Override
    public void updateData(JSONObject jsonObject) {

    }

    @Override
    public JSONObject toJSON() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        boolean same = false;
        if (obj.getClass() == this.getClass()) {
            Clothing clothing = (Clothing) obj;
            // Identity is the display name alone, so "Jacket" with two different seasons counts as
            // equal. displayName must be non-null here.
            same = this.displayName.equals(clothing.displayName);
        }
        return same;
    }
}
