/*
 * Parses one comment or review entry, reading the article it belongs to from the "arc" key into an
 * ArticleInfo.
 */
package com.torvibex.side;

import com.torvibex.bean.ArticleInfo;

import org.json.JSONObject;

/**
 * One of the user's comments or reviews, with the article or venue it is about.
 */
public class CommentsAndReviewItem {

	public static final String ARC_JSONKEY = "arc";
	public static final String PUBTIME_JSONKEY = "pubtime";
	public static final String CONTENT_JSONKEY = "content";
	public static final String SCORE_JSONKEY = "score";

	/**
	 * Created with the item, so getArc never returns null, and each parse fills this same object.
	 */
	private ArticleInfo arc = new ArticleInfo();
	private String pubTime;
	private String content;
	private String score;

	public ArticleInfo getArc() {
		return arc;
	}

	public String getPubTime() {
		return pubTime;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The review's score out of 5, as text.
	 */
	public String getScore() {
		return score;
	}

	public boolean parseInfo(JSONObject json, CommentsAndReviewItem item) {
		if (json == null) {
			return false;
		}
		// The nested parse's result is ignored: the item's own keys are read and true is returned
		// whatever the nested parse gives.
		item.arc.parseInfo(json.optJSONObject(ARC_JSONKEY), item.arc);
		item.pubTime = json.optString(PUBTIME_JSONKEY, item.pubTime);
		item.content = json.optString(CONTENT_JSONKEY, item.content);
		item.score = json.optString(SCORE_JSONKEY, item.score);
		return true;
	}
}
