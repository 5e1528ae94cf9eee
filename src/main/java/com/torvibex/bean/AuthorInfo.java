package com.torvibex.bean;

import org.json.JSONObject;

import java.io.Serializable;

public class AuthorInfo implements Serializable {

	private static final String USERNAME_JSONKEY = "username";
	/** The author of a name */
	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Resolve AuthorInfo information .
	 * 
	 * @param json
	 * @param authorInfo
	 * @return
	 */
	public boolean parseInfo(JSONObject json, AuthorInfo authorInfo) {
		// Writes username into the authorInfo argument. Returns false only for null json or an
		// exception.
		boolean ret = false;
		if (json == null) {
			return ret;
		}
		try {
			if (json.has(USERNAME_JSONKEY)) {
				authorInfo.setUsername(json.optString(USERNAME_JSONKEY));
			}
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
}
