/*
 * Adds three more JSON keys to the StoreInfo row parse and carries a type id that parsing never
 * touches.
 */
package com.torvibex.bean;

import org.json.JSONObject;

/**
 * One article, gallery or video row: the fields of a StoreInfo row plus the photo date, share
 * link and favourite time, and the channel type the app sets.
 */
public class ArticleInfo extends StoreInfo {

	public static final String PHOTO_DATE_JSONKEY = "photo_date";
	public static final String SHARE_LINK_JSONKEY = "share_link";
	public static final String FAV_TIME_JSONKEY = "favtime";

	/**
	 * Set only through setTypeId; parseInfo leaves it as it was.
	 */
	private String typeId;
	private String photoDate;
	private String shareLink;
	private String favTime;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getPhotoDate() {
		return photoDate;
	}

	public String getShareLink() {
		return shareLink;
	}

	public String getFavTime() {
		return favTime;
	}

	/**
	 * The StoreInfo keys, then this row's own; the type id set by the app is kept.
	 */
	public boolean parseInfo(JSONObject json, ArticleInfo info) {
		// When the base parse fails, false is returned before any of the three fields below
		// change.
		if (!super.parseInfo(json, info)) {
			return false;
		}
		// A missing key keeps the current value, so parsing again into the same object merges
		// rather than clears.
		info.photoDate = json.optString(PHOTO_DATE_JSONKEY, info.photoDate);
		info.shareLink = json.optString(SHARE_LINK_JSONKEY, info.shareLink);
		info.favTime = json.optString(FAV_TIME_JSONKEY, info.favTime);
		return true;
	}
}
