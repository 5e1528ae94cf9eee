/*
 * Holds one gallery entry as plain strings, filled either from a JSON object by parseInfo or from
 * a Parcel through CREATOR. The JSON keys are the constants declared at the top. GalleryHome uses
 * JSON_ARR_KEY to find the array these objects come from. writeToParcel and createFromParcel must
 * keep the same field order, because a Parcel is read back in sequence.
 */
package com.torvibex.home.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GalleryItem implements Parcelable {

    private String giid;
    private String imageUrl;
    private String clickUrl;
    private String title;
    private String introduce;  //介绍
    private String favouriteTime;
    private String shareUrl;

    /**
     * 以下为json字符串常量
     */
    public static final String JSON_ARR_KEY = "galleries";
    public static final String GIID_JSONKEY = "giid";

    public static final String IMAGEURL_JSONKEY = "imageurl";
    public static final String CLICKURL_JSONKEY = "clickurl";
    public static final String INTRODUCE_JSONKEY = "introduce";
    public static final String TITLE_JSONKEY = "title";
    public static final String FAVOURITETIME_JSONKEY = "favouritetime";

    /**
     * Keys are matched exactly, so this one keeps its mixed case while the others are all lower
     * case.
     */
    public static final String SHAREURL_JSONKEY = "shareUrl";


    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getFavouriteTime() {
        return favouriteTime;
    }

    public void setFavouriteTime(String favouriteTime) {
        this.favouriteTime = favouriteTime;
    }

    public String getGiid() {
        return giid;
    }

    public void setGiid(String giid) {
        this.giid = giid;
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

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public GalleryItem() {

    }

    /**
     * Writes into info rather than this object; GalleryHome passes the same object for both. Each
     * field is copied only when its key is present, so absent keys keep whatever info already
     * held. optString turns non-string values into text, so a giid of 42 becomes "42". Returns
     * false only for a null jsonObj or if reading throws.
     */
    public boolean parseInfo(JSONObject jsonObj, GalleryItem info) {
        boolean flag = false;
        if (jsonObj != null) {
            try {
                if (jsonObj.has(GIID_JSONKEY)) {
                    info.setGiid(jsonObj.optString(GIID_JSONKEY));
                }
                if (jsonObj.has(IMAGEURL_JSONKEY)) {
                    info.setImageUrl(jsonObj.optString(IMAGEURL_JSONKEY));
                }

                if (jsonObj.has(CLICKURL_JSONKEY)) {
                    info.setClickUrl(jsonObj.optString(CLICKURL_JSONKEY));
                }

                if (jsonObj.has(TITLE_JSONKEY)) {
                    info.setTitle(jsonObj.optString(TITLE_JSONKEY));
                }

                if (jsonObj.has(INTRODUCE_JSONKEY)) {
                    info.setIntroduce(jsonObj.optString(INTRODUCE_JSONKEY));
                }
                if (jsonObj.has(FAVOURITETIME_JSONKEY)) {
                    info.setFavouriteTime(jsonObj.optString(FAVOURITETIME_JSONKEY));
                }
                if (jsonObj.has(SHAREURL_JSONKEY)) {
                    info.setShareUrl(jsonObj.optString(SHAREURL_JSONKEY));
                }
                flag = true;
            } catch (Exception e) {
            }
        }
        return flag;
    }


    /**
     * Rebuilds an item by reading seven strings in the order writeToParcel writes them: id, title,
     * introduce, image URL, click URL, favourite time, share URL.
     */
    public static final Parcelable.Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }

        @Override
        public GalleryItem createFromParcel(Parcel source) {
            GalleryItem info = new GalleryItem();
            info.giid = source.readString();
            info.title = source.readString();
            info.introduce = source.readString();
            info.imageUrl = source.readString();
            info.clickUrl = source.readString();
            info.favouriteTime = source.readString();
            info.shareUrl=source.readString();
            return info;
        }
    };

    @Override
    public int describeContents() {
        // Zero, because the item holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with createFromParcel. A new field must be added at the
        // same position in both methods, or later fields are read into the wrong members.
        dest.writeString(giid);
        dest.writeString(title);
        dest.writeString(introduce);
        dest.writeString(imageUrl);
        dest.writeString(clickUrl);
        dest.writeString(favouriteTime);
        dest.writeString(shareUrl);

    }
}
