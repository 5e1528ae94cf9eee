/*
 * Describes one favourited entry as a GalleryItem with string fields for its id, image, link,
 * title, time, type, introduction and share link, together with the JSON keys used to read them.
 * parseInfo copies each key that is present in a JSON object onto the given item, and the nested
 * Type interface lists named type strings, ALL among them.
 */
package com.torvibex.side;

import android.annotation.SuppressLint;

import org.json.JSONObject;
import com.torvibex.home.gallery.GalleryItem;

/**
 * Suppresses the lint warning about a Parcelable class without a CREATOR field.
 */
@SuppressLint("ParcelCreator")
public class FavouritesItem extends GalleryItem {
    /** JSON数组key */
    public static final String JSON_ARR_KEY = "favourites";
    public static final String FID_JSONKEY = "fid";
    public static final String IMAGEURL_JSONKEY = "imageurl";
    public static final String CLICKURL_JSONKEY = "clickurl";
    public static final String TITLE_JSONKEY = "title";
    public static final String FAVOURITETIME_JSONKEY = "favouritetime";
    public static final String TYPE_JSONKEY = "type";
    public static final String INTRODUCE_JSONKEY = "introduce";
    /**
     * Unlike the other keys this one is camel-case, and JSON keys are case-sensitive, so the
     * server field must be spelled shareUrl exactly.
     */
    public static final String SHAREURL_JSONKEY = "shareUrl";
    
    /** 类型 */
    public static interface Type {
        /** 所有 */
        public static final String ALL = "ALL";
        /** 活动 */
        public static final String EVENTS = "Events";
        /** 新闻 */
        public static final String NEWS = "News";
        /** 美图 */
        public static final String GALLERIES = "Galleries";
        /** 目录 */
        public static final String DIRECTORY = "Directory";
        /** 导览 */
        public static final String GUIDES = "Guides";
        /** 视频 */
        public static final String VIDEO = "Video";
    }
    
    private String fid;
    private String imageUrl;
    private String clickUrl;
    private String type;
    private String title;
    private String favouriteTime;
    private String shareUrl;
    private String introduce;
    
    public String getFid() {
        return fid;
    }
    
    public void setFid(String fid) {
        this.fid = fid;
    }
    
    public String getIntroduce() {
        return introduce;
    }
    
    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
    
    public String getShareUrl() {
        return shareUrl;
    }
    
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public String getFavouriteTime() {
        return favouriteTime;
    }
    
    public void setFavouriteTime(String favouriteTime) {
        this.favouriteTime = favouriteTime;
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
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    /*************************** 对收藏列表列表的单条收藏信息进行解析 ****************************/
    public boolean parseInfo(JSONObject json, FavouritesItem info) {
        boolean success = false;
        if (null != json) {
            try {
                if (json.has(IMAGEURL_JSONKEY)) {
                    info.setImageUrl(json.optString(IMAGEURL_JSONKEY));
                }
                if (json.has(CLICKURL_JSONKEY)) {
                    info.setClickUrl(json.optString(CLICKURL_JSONKEY));
                }
                if (json.has(TITLE_JSONKEY)) {
                    info.setTitle(json.optString(TITLE_JSONKEY));
                }
                if (json.has(FAVOURITETIME_JSONKEY)) {
                    info.setFavouriteTime(json.optString(FAVOURITETIME_JSONKEY));
                }
                if (json.has(FID_JSONKEY)) {
                    // optString returns the value as text, so a numeric fid such as 42 is stored
                    // as "42".
                    info.setFid(json.optString(FID_JSONKEY));
                }
                if (json.has(TYPE_JSONKEY)) {
                    info.setType(json.optString(TYPE_JSONKEY));
                }
                if (json.has(INTRODUCE_JSONKEY)) {
                    info.setIntroduce(json.optString(INTRODUCE_JSONKEY));
                }
                if (json.has(SHAREURL_JSONKEY)) {
                    info.setShareUrl(json.optString(SHAREURL_JSONKEY));
                }
                success = true;
            } catch (Exception e) {
            }
        }
        return success;
    }
    
}
