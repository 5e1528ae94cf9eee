/*
 * Holds one video entry read from a JSON object: name, title, date, author, image and click URLs
 * and an introduction, all as strings. parseInfo copies each key that is present into the
 * VideoInfo given as its second argument through the setters and reports success as a boolean.
 * JSON_ARR_KEY names the array of such entries but is not read in this class.
 */
package com.torvibex.bean;

import org.json.JSONObject;

/**
 * 视频信息
 */
public class VideoInfo {
    public static final String JSON_ARR_KEY = "videos";
    public static final String NAME_JSONKEY = "name";
    public static final String IMAGEURL_JSONKEY = "imageurl";
    public static final String CLICKURL_JSONKEY = "clickurl";
    public static final String TITLE_JSONKEY = "title";
    public static final String DATE_JSONKEY = "date";
    public static final String AUTHOR_JSONKEY = "author";
    public static final String INTRODUCE_JSONKEY = "introduce";

    private String title;
    private String date;
    private String author;
    private String name;
    private String imageUrl;
    private String clickUrl;
    private String introduce;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
     * 解析json数据
     */
    public boolean parseInfo(JSONObject jsonObj,VideoInfo info){
        // Fills info rather than this, so callers pass the same object twice; false means jsonObj
        // was null or an exception escaped, and on success only keys present in the JSON overwrite
        // fields while the rest keep their earlier values.
        boolean result=false;

        if(jsonObj!=null){
            try {
                // optString gives the string form of whatever value the key holds, so a numeric
                // date or name still arrives as text.
                if(jsonObj.has(NAME_JSONKEY)){
                    info.setName(jsonObj.optString(NAME_JSONKEY));
                }
                if(jsonObj.has(IMAGEURL_JSONKEY)){
                    info.setImageUrl(jsonObj.optString(IMAGEURL_JSONKEY));
                }
                if(jsonObj.has(CLICKURL_JSONKEY)){
                    info.setClickUrl(jsonObj.optString(CLICKURL_JSONKEY));
                }
                if(jsonObj.has(TITLE_JSONKEY)){
                    info.setTitle(jsonObj.optString(TITLE_JSONKEY));
                }
                if(jsonObj.has(DATE_JSONKEY)){
                    info.setDate(jsonObj.optString(DATE_JSONKEY));
                }
                if(jsonObj.has(AUTHOR_JSONKEY)){
                    info.setAuthor(jsonObj.optString(AUTHOR_JSONKEY));
                }
                if(jsonObj.has(INTRODUCE_JSONKEY)){
                    info.setIntroduce(jsonObj.optString(INTRODUCE_JSONKEY));
                }
                // Set only after all seven keys were handled without an exception.
                result=true;
            }catch (Exception e){
            }
        }
        return result;
    }
}
