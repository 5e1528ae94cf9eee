/*
 * Base class that reads the paging fields cur, size, rows and more_data from a response into its
 * own int fields. Subclasses such as ArticleHome call parseInfo(json) before their own parsing.
 */
package com.torvibex.bean;

import org.json.JSONObject;

/**
 *  Page information
 * 
 * 
 */
public class PageAble {

	private static final String CURPAGE_JSONKEY = "cur";
	private static final String SIZE_JSONKEY = "size";
	private static final String ROWS_JSONKEY = "rows";
	private static final String MORE_DATA_JSONKEY = "more_data";
	/** The current page */
	private int curPage;
	private int size;
	/**  Total data */
	private int rows;
	/**  Is there more data to judge 1  has 0  does not  */
	private int moreData;

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getMoreData() {
		return moreData;
	}

	public void setMoreData(int moreData) {
		this.moreData = moreData;
	}

	/**
	 * Resolve PageAble information.
	 * 
	 * @param json
	 */
	public void parseInfo(JSONObject json) {
		// There is no try block here; optInt returns 0 for non-numeric values rather than
		// throwing. Absent keys keep prior values, which are 0 on a new object.
		if (json == null) {
			return;
		}
		if (json.has(CURPAGE_JSONKEY)) {
			curPage = json.optInt(CURPAGE_JSONKEY);
		}
		if (json.has(SIZE_JSONKEY)) {
			size = json.optInt(SIZE_JSONKEY);
		}
		if (json.has(ROWS_JSONKEY)) {
			rows = json.optInt(ROWS_JSONKEY);
		}
		if (json.has(MORE_DATA_JSONKEY)) {
			moreData = json.optInt(MORE_DATA_JSONKEY);
		}

	}
}
