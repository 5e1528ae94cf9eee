/*
 * Holds one listing entry's image URL, click URL, title and introduction as plain strings, with
 * parseInfo copying them in from a JSON object.
 */
package com.torvibex.search;

import org.json.JSONObject;

public class ListingItemInfo {
    public static final String JSON_ARR_KEY = "listings";

    public static final String IMAGEURL_JSONKEY = "imageurl";
    public static final String CLICKURL_JSONKEY = "clickurl";
    public static final String TITLE_JSONKEY = "title";
    public static final String INTRODUCE_JSONKEY = "introduce";


    private String imageUrl;
    private String clickUrl;
    private String title;
    private String introduce;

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

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * Writes into the given listingItemInfo rather than into this. Each key that is present is
     * copied with optString, and an absent key leaves that field unchanged. Returns true for any
     * non-null object, even one with none of the keys. Returns false for null, or when a setter
     * call throws, as when the target is null and a key is present.
     */
    public boolean parseInfo(JSONObject jsonObj, ListingItemInfo listingItemInfo) {
        boolean ret = false;
        try {
            if (null != jsonObj) {
                if (jsonObj.has(IMAGEURL_JSONKEY)) {
                    listingItemInfo.setImageUrl(jsonObj.optString(IMAGEURL_JSONKEY));
                }
                if (jsonObj.has(CLICKURL_JSONKEY)) {
                    listingItemInfo.setClickUrl(jsonObj.optString(CLICKURL_JSONKEY));
                }
                if (jsonObj.has(TITLE_JSONKEY)) {
                    listingItemInfo.setTitle(jsonObj.optString(TITLE_JSONKEY));
                }
                if (jsonObj.has(INTRODUCE_JSONKEY)) {
                    listingItemInfo.setIntroduce(jsonObj.optString(INTRODUCE_JSONKEY));
                }
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }
}
