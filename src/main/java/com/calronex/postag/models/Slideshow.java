/*
 * Holds the image, title and detail text of one slideshow entry and converts it to and from JSON
 * under the keys details, image and title.
 */
package com.calronex.postag.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Slideshow extends BaseModel {
    public String slideshowImage;
    public String slideshowTitle;
    public String slideshowDetails;

    private static final String kSlideshowSlideShowDetails = "details";
    private static final String kSlideshowSlideshowImage = "image";
    private static final String kSlideshowSlideshowTitle = "title";

    public Slideshow() {
        baseInit();
    }

    public Slideshow(JSONObject data) {
        baseInit();
        if (data != null) {
            updateData(data);
        }
    }

    /**
     * Assigns the three strings directly without running baseInit, so a null argument stays null
     * instead of becoming empty.
     */
    public Slideshow(String image, String title, String details) {
        slideshowDetails = details;
        slideshowImage = image;
        slideshowTitle = title;
    }

    protected void baseInit() {
        slideshowDetails = "";
        slideshowTitle = "";
        slideshowImage = "";
    }

    /**
     * Overwrites all three fields. Each is read independently, so a missing key affects only its
     * own field.
     */
    public void updateData(JSONObject data) {
        slideshowDetails = stringForKey(kSlideshowSlideShowDetails, data);
        slideshowTitle = stringForKey(kSlideshowSlideshowTitle, data);
        slideshowImage = stringForKey(kSlideshowSlideshowImage, data);
    }

    /**
     * Writes the fields under the same keys updateData reads, so a round trip keeps all three
     * values.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put(kSlideshowSlideShowDetails, slideshowDetails);
            object.put(kSlideshowSlideshowImage, slideshowImage);
            object.put(kSlideshowSlideshowTitle, slideshowTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
