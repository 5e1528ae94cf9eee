/*
 * Parses a paged comments reply. PageAble fields are read first. Then each element of "comments"
 * becomes a CommentsAndReviewItem, kept only when it parses, and the list is set on the comments
 * argument.
 */
package com.torvibex.side;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torvibex.bean.PageAble;

import java.util.ArrayList;
import java.util.List;

public class CommentsHome extends PageAble {
	private static final String TAG = "CommentsHome";
	
	private List<CommentsAndReviewItem> commentsAndReviewItemList;
	
	public List<CommentsAndReviewItem> getCommentsAndReviewItemList() {
		return commentsAndReviewItemList;
	}

	public void setCommentsAndReviewItemList(List<CommentsAndReviewItem> commentsAndReviewItemList) {
		this.commentsAndReviewItemList = commentsAndReviewItemList;
	}

	public boolean parseInfo(JSONObject json, CommentsHome comments) {
		boolean ret = false;
		
		super.parseInfo(json);

		if (null != json) {
			try {
				// 获取评论数组
				if (json.has("comments")) {
					commentsAndReviewItemList = new ArrayList<CommentsAndReviewItem>();
					// getJSONArray and getJSONObject throw on the wrong type. A non-array
					// "comments" value, or any non-object element, therefore aborts the whole
					// parse with false and leaves the list only partly filled.
					JSONArray jsonArr = json.getJSONArray("comments");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						
						CommentsAndReviewItem commentsAndReviewItem = new CommentsAndReviewItem();
						if(commentsAndReviewItem.parseInfo(jsonObj, commentsAndReviewItem)) {
							commentsAndReviewItemList.add(commentsAndReviewItem);
						}	
					}
					comments.setCommentsAndReviewItemList(commentsAndReviewItemList);
				}
				
				// Also reached when "comments" is absent, with the previous list left untouched.
				ret = true;

			} catch (Exception e) {
				ret = false;
			}
		}
		
		return ret;
	}
}
