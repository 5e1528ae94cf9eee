/*
 * Parses one magazine issue from a JSON object into six strings, named by the key constants below.
 * It also carries a downing flag that parseInfo never reads or writes.
 */
package com.torvibex.side;

import org.json.JSONObject;

/**
 * One magazine issue: cover, title, date, page to read online and the PDF's id.
 */
public class IssueInfo {

	/**
	 * The JSON names differ from the field names: coverpic goes to imageUrl, pubtime to time, link
	 * to clickUrl and download_link to downloadUrl.
	 */
	public static final String ID_JSONKEY = "id";
	public static final String TITLE_JSONKEY = "title";
	public static final String IMAGEURL_JSONKEY = "coverpic";
	public static final String TIME_JSONKEY = "pubtime";
	public static final String CLICKURL_JSONKEY = "link";
	public static final String DOWNLOADURL_JSONKEY = "download_link";

	private String id;
	private String title;
	private String imageUrl;
	private String time;
	private String clickUrl;
	private String downloadUrl;
	/**
	 * Starts false and is changed only by setDowning.
	 */
	private boolean downing;

	public String getId() {
		return id;
	}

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public boolean isDowning() {
		return downing;
	}

	public void setDowning(boolean downing) {
		this.downing = downing;
	}

	public boolean parseInfo(JSONObject json, IssueInfo info) {
		// A null json gives false and changes nothing.
		if (json == null) {
			return false;
		}
		// Missing keys keep the values info already has, so parsing a partial object updates only
		// what it contains.
		info.id = json.optString(ID_JSONKEY, info.id);
		info.title = json.optString(TITLE_JSONKEY, info.title);
		info.imageUrl = json.optString(IMAGEURL_JSONKEY, info.imageUrl);
		info.time = json.optString(TIME_JSONKEY, info.time);
		info.clickUrl = json.optString(CLICKURL_JSONKEY, info.clickUrl);
		info.downloadUrl = json.optString(DOWNLOADURL_JSONKEY, info.downloadUrl);
		return true;
	}
}
