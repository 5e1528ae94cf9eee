/*
 * Holds a guide's title and image URL, filled by parseInfo from the "title" and "imageUrl" JSON
 * keys.
 */
package com.torvibex.home.guide;

import org.json.JSONObject;

public class GuideItem {
    private static final String TAG = "GuideItem";
    private String title;
    private String imageUrl;


    public static final String TITLE_JSONKEY = "title";
    public static final String IMAGEURL_JSONKEY = "imageUrl";
    public static final String JSON_ARR_KEY = "guideitems";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Fills info rather than this object, and leaves a field unchanged when its key is absent. It
     * returns true for any non-null json and false only for null or an exception.
     */
    public boolean parseInfo(JSONObject json, GuideItem info) {
        boolean result = false;
        if (json != null) {
            try {
                if (json.has(TITLE_JSONKEY)) {
                    info.setTitle(json.optString(TITLE_JSONKEY));
                }
                if (json.has(IMAGEURL_JSONKEY)) {
                    info.setImageUrl(json.optString(IMAGEURL_JSONKEY));
                }
                result = true;
            } catch (Exception e) {

            }
        }

        return result;
    }
}
