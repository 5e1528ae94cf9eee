/*
 * Represents a tree of filter conditions. Each node has a title, an integer type and an optional
 * child list, parsed recursively from a nested "filters" array. parseInfo never sets isMark, so it
 * stays false until a caller sets it.
 */
package com.torvibex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Screening conditions
 * 
 * 
 */
public class FilterInfo {

	public static final String TYPE_JSONKEY = "type";
	public static final String TITLE_JSONKEY = "title";
	public static final String JSON_ARR_KEY = "filters";
	/** The current conditions */
	private boolean isMark;
	/** Type of Term */
	private int type;
	private String title;
	private List<FilterInfo> subFilterList;

	public boolean isMark() {
		return isMark;
	}

	public void setMark(boolean isMark) {
		this.isMark = isMark;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<FilterInfo> getSubFilterList() {
		return subFilterList;
	}

	public void setSubFilterList(List<FilterInfo> subFilterList) {
		this.subFilterList = subFilterList;
	}

	/**
	 * Parsing FilterInfo .
	 * 
	 * @param json
	 * @param info
	 * @return
	 */
	public boolean parseInfo(JSONObject json, FilterInfo info) {
		boolean ret = false;
		if (json == null) {
			return ret;
		}
		try {
			if (json.has(TITLE_JSONKEY)) {
				info.setTitle(json.optString(TITLE_JSONKEY));
			}
			if (json.has(TYPE_JSONKEY)) {
				// optInt yields 0 when the type value is not numeric.
				info.setType(json.optInt(TYPE_JSONKEY));
			}
			if (json.has(JSON_ARR_KEY)) {
				// The list is built on the receiver field and then set on info. getJSONArray and
				// getJSONObject throw on wrong types, aborting the whole parse with false. A child
				// whose own parse returns false is only skipped.
				subFilterList = new ArrayList<FilterInfo>();
				JSONArray filterJsonArr = json.getJSONArray(JSON_ARR_KEY);
				for (int i = 0; i < filterJsonArr.length(); i++) {
					JSONObject filterJsonObj = filterJsonArr.getJSONObject(i);
					FilterInfo filterInfo = new FilterInfo();
					if (filterInfo.parseInfo(filterJsonObj, filterInfo)) {
						subFilterList.add(filterInfo);
					}
				}
				info.setSubFilterList(subFilterList);
			}
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
}
