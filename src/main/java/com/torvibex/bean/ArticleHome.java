/*
 * Parses a category page response into a PageAble subclass holding root categories, the current
 * category, a slideshow and an article list. parseInfo first lets PageAble read the paging fields,
 * then builds each list from its JSON array through the CatInfo, CarouselInfo and ArticleInfo
 * parsers. When a slideshow array is present, one ArticleInfo carrying the carousel heads
 * articleList, and the first data_list entry is parsed into that same object.
 */
package com.torvibex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories page information, including the root categories, current
 * category, slideshow and article list
 * 
 * 
 */
public class ArticleHome extends PageAble {
	private static final String TAG = ArticleHome.class.getSimpleName();

	private static final String ROOT_CAT_JSONKEY = "root_cat";
	private static final String CAT_DATA_JSONKEY = "cat_data";
	private static final String DATA_SLIDE_JSONKEY = "data_slide";
	private static final String DATA_LIST_JSONKEY = "data_list";

	/**
	 * Root sort information
	 */
	private List<CatInfo> rootCatInfo;
	/**
	 * My current columns
	 */
	private CatInfo currentCatInfo;
	/**
	 * Slideshow page
	 */
	private List<CarouselInfo> carouselList;
	/**
	 * Large list show
	 */
	private List<ArticleInfo> articleList;

	public List<CarouselInfo> getCarouselList() {
		return carouselList;
	}

	public void setCarouselList(List<CarouselInfo> carouselList) {
		this.carouselList = carouselList;
	}

	public List<ArticleInfo> getArticleList() {
		return articleList;
	}

	public void setArticleList(List<ArticleInfo> articleList) {
		this.articleList = articleList;
	}

	public List<CatInfo> getRootCatInfo() {
		return rootCatInfo;
	}

	public void setRootCatInfo(List<CatInfo> rootCatInfo) {
		this.rootCatInfo = rootCatInfo;
	}

	public CatInfo getCurrentCatInfo() {
		return currentCatInfo;
	}

	public void setCurrentCatInfo(CatInfo currentCatInfo) {
		this.currentCatInfo = currentCatInfo;
	}

	/**
	 * Parsing articleHome
	 * 
	 * @param json
	 * @param articleHome
	 * @return
	 */
	public boolean parseInfo(JSONObject json, ArticleHome articleHome) {
		// Page 0 never matches the page == 1 checks, so no item is marked first.
		return parseInfo(json, articleHome, 0);
	}

	/**
	 * Parsing articleHome
	 * 
	 * @param json
	 * @param articleHome
	 * @param page
	 *            Current page
	 * @return
	 */
	public boolean parseInfo(JSONObject json, ArticleHome articleHome, int page) {
		// Paging fields land on the receiver, not on articleHome. This runs before the null check,
		// which relies on PageAble's own null guard.
		super.parseInfo(json);
		boolean ret = false;
		if (json == null) {
			return ret;
		}
		try {
			if (json.has(ROOT_CAT_JSONKEY)) {
				// Entries whose parse fails are dropped. If root_cat is not an array, the empty
				// list stays on the receiver and is not set on articleHome.
				rootCatInfo = new ArrayList<CatInfo>();
				JSONArray rootCatInfoArr = json.optJSONArray(ROOT_CAT_JSONKEY);
				if (rootCatInfoArr != null) {
					for (int i = 0; i < rootCatInfoArr.length(); i++) {
						JSONObject rootCatInfoJsonObj = rootCatInfoArr
								.optJSONObject(i);
						CatInfo rootCatInfoObj = new CatInfo();
						if (rootCatInfoObj.parseInfo(rootCatInfoJsonObj,
								rootCatInfoObj)) {
							rootCatInfo.add(rootCatInfoObj);
						}
					}
					articleHome.setRootCatInfo(rootCatInfo);
				}
			}
			if (json.has(CAT_DATA_JSONKEY)) {
				JSONObject catdataJsonObj = json.optJSONObject(CAT_DATA_JSONKEY);
				CatInfo catInfo = new CatInfo();
				if (catInfo.parseInfo(catdataJsonObj, catInfo)) {
					articleHome.setCurrentCatInfo(catInfo);
				}
			}
			if (json.has(DATA_SLIDE_JSONKEY)) {
				carouselList = new ArrayList<CarouselInfo>();
				JSONArray carouselJsonArr = json.optJSONArray(DATA_SLIDE_JSONKEY);
				if (carouselJsonArr != null) {
					for (int i = 0; i < carouselJsonArr.length(); i++) {
						JSONObject carouselJsonObj = carouselJsonArr
								.optJSONObject(i);
						CarouselInfo carouselInfoObj = new CarouselInfo();
						if (carouselInfoObj.parseInfo(carouselJsonObj,
								carouselInfoObj)) {
							carouselList.add(carouselInfoObj);
						}
					}
					// Only a slideshow array creates articleList here. Its sole entry is the
					// carousel holder, marked first on page 1.
					articleList = new ArrayList<ArticleInfo>();
					ArticleInfo articleInfo = new ArticleInfo();
					if (page == 1) {
						articleInfo.setFirst(true);
					}
					articleInfo.setCarouselInfoList(carouselList);
					articleList.add(articleInfo);
					articleHome.setCarouselList(carouselList);
				}
			}
			if (json.has(DATA_LIST_JSONKEY)) {
				// articleList is a receiver field, so without data_slide in this response, new
				// items append to a list from an earlier call on the same receiver.
				if (articleList == null) {
					articleList = new ArrayList<ArticleInfo>();
				}
				JSONArray jsonArr = json.optJSONArray(DATA_LIST_JSONKEY);
				if (jsonArr != null) {
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject storeJsonObj = jsonArr.optJSONObject(i);
						// Example: 3 slides and 5 list items give 5 entries, where entry 0 holds
						// the carousel plus the first article. Without slides, size is 0 at i ==
						// 0, so 5 new entries are created and the first is marked on page 1.
						if (i == 0 && articleList.size() == 1) {
							ArticleInfo articleInfo = articleList.get(0);
							if (articleInfo.parseInfo(storeJsonObj, articleInfo)) {
							}
						} else {
							ArticleInfo articleInfo = new ArticleInfo();
							if (page == 1 && i == 0) {
								articleInfo.setFirst(true);
							}
							if (articleInfo.parseInfo(storeJsonObj, articleInfo)) {
								articleList.add(articleInfo);
							}
						}
					}
				}
			}
			// This is set even when neither list key exists; it then carries whatever articleList
			// the receiver holds, possibly null.
			articleHome.setArticleList(articleList);
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

}
