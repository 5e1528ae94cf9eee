/*
 * Holds one advertisement, the startup ad included, as a Serializable bean filled from a server
 * JSON object. parseInfo copies each key it finds into the target object's fields through the
 * setters, and keys that are absent leave that object's existing values as they are.
 */
package com.torvibex.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Advertisement information, also used for the startup ad
 * 
 * 
 */
public class AdInfo implements Serializable {

	/**
	 * Key names parseInfo reads: the subject comes from "fulltitle", the picture URL from
	 * "coverpic" and the click URL from "link".
	 */
	private static final String ID_JSONKEY = "id";
	private static final String ADTYPE_JSONKEY = "adtype";
	private static final String SUBJECT_JSONKEY = "fulltitle";
	private static final String DCODE_JSONKEY = "dcode";
	private static final String FILEURL_JSONKEY = "coverpic";
	private static final String CLICKURL_JSONKEY = "link";
	private static final String UPDATETIME_JSONKEY = "updatetime";
	private static final String IS_EXTLINK_JSONKEY = "is_extlink";

	public static final String JSON_ARR_KEY = "ads";
	/**  id */
	private String id;
	/**  Advertising Type */
	private String adtype;
	/**  Theme */
	private String subject;
	private String dcode;
	/**  Advertising picture */
	private String fileUrl;
	/**  Advertising Links */
	private String clickUrl;
	private String updateTime;
	/**
	 * Stays false unless is_extlink is present and readable as true, because a new object's
	 * boolean field starts false.
	 */
	private boolean isExtLink;

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAdtype() {
		return adtype;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDcode() {
		return dcode;
	}

	public void setDcode(String dcode) {
		this.dcode = dcode;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public boolean isExtLink() {
		return isExtLink;
	}

	public void setExtLink(boolean isExtLink) {
		this.isExtLink = isExtLink;
	}

	/**
	 * Resolve AdInfo information .
	 * 
	 * @param json
	 * @param adInfo
	 * @return
	 */
	public boolean parseInfo(JSONObject json, AdInfo adInfo) {
		// ret stays false for null json or when a read throws. The catch swallows the exception,
		// so fields set before it stay set and the caller only sees false.
		boolean ret = false;
		if (json == null) {
			return ret;
		}
		try {
			// Writes go to the adInfo argument, which need not be this object. Each field is set
			// only when its key exists, so parsing twice into one object merges the two.
			if (json.has(ID_JSONKEY)) {
				adInfo.setId(json.optString(ID_JSONKEY));
			}
			if (json.has(ADTYPE_JSONKEY)) {
				adInfo.setAdtype(json.optString(ADTYPE_JSONKEY));
			}
			if (json.has(SUBJECT_JSONKEY)) {
				adInfo.setSubject(json.optString(SUBJECT_JSONKEY));
			}
			if (json.has(DCODE_JSONKEY)) {
				adInfo.setDcode(json.optString(DCODE_JSONKEY));
			}
			if (json.has(FILEURL_JSONKEY)) {
				adInfo.setFileUrl(json.optString(FILEURL_JSONKEY));
			}
			if (json.has(CLICKURL_JSONKEY)) {
				adInfo.setClickUrl(json.optString(CLICKURL_JSONKEY));
			}
			// optBoolean gives false when the value is neither a boolean nor a "true"/"false"
			// string.
			if (json.has(IS_EXTLINK_JSONKEY)) {
				adInfo.setExtLink(json.optBoolean(IS_EXTLINK_JSONKEY));
			}
			if (json.has(UPDATETIME_JSONKEY)) {
				adInfo.setUpdateTime(json.optString(UPDATETIME_JSONKEY));
			}
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
}
