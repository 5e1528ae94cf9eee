/*
 * Turns the text of a push message into a serializable object holding three strings.
 */
package com.torvibex.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A pushed message: {"title", "content", "url"}.
 */
public class PushInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The message's fields, or null when the text is not a JSON object.
	 */
	public static PushInfo parseInfo(String message) {
		try {
			// Malformed text throws here, and the catch below turns any exception into a null
			// result.
			JSONObject json = new JSONObject(message);
			PushInfo info = new PushInfo();
			// optString yields an empty string for a missing key, so after a successful parse the
			// fields are never null.
			info.title = json.optString("title");
			info.content = json.optString("content");
			info.url = json.optString("url");
			return info;
		} catch (Exception e) {
			return null;
		}
	}
}
