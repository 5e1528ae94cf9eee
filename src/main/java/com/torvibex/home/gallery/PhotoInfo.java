/*
 * Holds one gallery photo's id, title, time and image URL, and fills them from a JSON object. It
 * is Serializable so that lists of it can travel in Intent extras.
 */
package com.torvibex.home.gallery;

import org.json.JSONObject;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies compatible when this class is recompiled.
     */
    private static final long serialVersionUID = -7620435178023928252L;
    private String pid;
    private String title;
    private String time;
    private String imageUrl;

    /**
     * The JSON key for each field: title comes from "description", time from "photo_date_dt" and
     * imageUrl from "coverpic". JSON_ARR_KEY is not read in this class.
     */
    public static final String PID_JSONKEY = "pid";
    public static final String TITLE_JSONKEY = "description";
    public static final String TIME_JSONKEY = "photo_date_dt";
    public static final String IMAGEURL_JSONKEY = "coverpic";
    public static final String JSON_ARR_KEY = "photos";

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Fills the photoInfo argument, not this instance, copying only the keys that are present. For
     * example, {"pid":"7","coverpic":"a.jpg"} sets pid and imageUrl, leaves time and title
     * unchanged, and returns true. A null obj returns false.
     */
    public boolean parseInfo(JSONObject obj, PhotoInfo photoInfo) {
        boolean isSuccess = false;
        if (obj != null) {
            try {
                if (obj.has(PID_JSONKEY)) {
                    photoInfo.setPid(obj.optString(PID_JSONKEY));
                }
                if (obj.has(IMAGEURL_JSONKEY)) {
                    photoInfo.setImageUrl(obj.optString(IMAGEURL_JSONKEY));
                }
                if (obj.has(TIME_JSONKEY)) {
                    photoInfo.setTime(obj.optString(TIME_JSONKEY));
                }
                if (obj.has(TITLE_JSONKEY)) {
                    photoInfo.setTitle(obj.optString(TITLE_JSONKEY));
                }
                isSuccess = true;
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }
}
