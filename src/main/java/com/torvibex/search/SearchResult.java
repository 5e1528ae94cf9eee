/*
 * Parses a paged search result whose single "data_list" array is read as articles or as stores,
 * depending on the category id passed in. PageAble's parseInfo runs first. Then the switch picks
 * the element type: the Articles, Listings and UPLOAD_EVENT categories fill articleList, and
 * Events fills storeList. Each kept entry is one whose own parseInfo returned true. The list is
 * set on both this object and the searchResult argument. parseInfo does not fill listingList; that
 * list changes only through its setter.
 */
package com.torvibex.search;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torvibex.bean.ArticleInfo;
import com.torvibex.bean.PageAble;
import com.torvibex.bean.StoreInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchResult extends PageAble {
	private static final String TAG = "SearchResult";
	/**
	 * The same key holds either article or store entries; which one depends only on the categoryId
	 * given to parseInfo.
	 */
	private static final String DATA_LIST_JSONKEY = "data_list";
	
    private List<ArticleInfo> articleList;
	private List<StoreInfo> storeList;
    private List<ListingItemInfo> listingList;

	public List<ArticleInfo> getArticleList() {
		return articleList;
	}

	public void setArticleList(List<ArticleInfo> articleList) {
		this.articleList = articleList;
	}

	public List<StoreInfo> getStoreList() {
		return storeList;
	}

	public void setStoreList(List<StoreInfo> storeList) {
		this.storeList = storeList;
	}

    public List<ListingItemInfo> getListingList() {
        return listingList;
    }

    public void setListingList(List<ListingItemInfo> listingList) {
        this.listingList = listingList;
    }

    /**
     * Returns true for any non-null json unless an exception is thrown. A categoryId that matches
     * no case parses nothing and still returns true, leaving both lists as they were.
     */
    public boolean parseInfo(JSONObject json, SearchResult searchResult, int categoryId) {
		boolean ret = false;
		
		super.parseInfo(json);

		if (null != json) {
			try {
			    switch(categoryId){
                    case SearchActivity.CategoryType.Articles:
                    // Listings and UPLOAD_EVENT results are parsed as ArticleInfo here, the same
                    // as Articles.
                    case SearchActivity.CategoryType.Listings:
                    case SearchActivity.CategoryType.UPLOAD_EVENT:
			            // 获取article数组
                        if(json.has(DATA_LIST_JSONKEY)) {
                            articleList = new ArrayList<ArticleInfo>();
                            // optJSONArray returns null instead of throwing when the value is not
                            // an array. In that case articleList stays a new empty list on this
                            // object, and searchResult's setter is skipped.
                            JSONArray articleJsonArr = json.optJSONArray(DATA_LIST_JSONKEY);
                            if (null != articleJsonArr) {
                                for (int i = 0; i < articleJsonArr
                                        .length(); i++) {
                                    // optJSONObject gives null for an element that is not an
                                    // object. That null is still handed to parseInfo, and its
                                    // return value decides whether the entry is added.
                                    JSONObject articleJson = articleJsonArr.optJSONObject(i);

                                    ArticleInfo articleInfo = new ArticleInfo();
                                    if (articleInfo.parseInfo(
                                            articleJson, articleInfo)) {
                                        articleList.add(articleInfo);
                                    }
                                }
                                searchResult.setArticleList(articleList);
                            }
                        }
                        break;
                    // Only the Events category reads data_list as stores.
                    case SearchActivity.CategoryType.Events:
                        // 获取Stores数组
                        if(json.has(DATA_LIST_JSONKEY)) {
                            storeList = new ArrayList<StoreInfo>();
                            // Same handling as the article branch: a non-array value leaves
                            // storeList empty here and unset on searchResult.
                            JSONArray storeJsonArr = json.optJSONArray(DATA_LIST_JSONKEY);
                            if (null != storeJsonArr) {
                                for (int i = 0; i < storeJsonArr
                                        .length(); i++) {
                                    JSONObject storeJsonObj = storeJsonArr.optJSONObject(i);

                                    StoreInfo storeInfo = new StoreInfo();
                                    if (storeInfo.parseInfo(storeJsonObj, storeInfo)) {
                                        storeList.add(storeInfo);
                                    }
                                }
                                searchResult.setStoreList(storeList);
                            }
                        }
                        break;
                }

				ret = true;

			} catch (Exception e) {
				ret = false;
			}
		}
		
		return ret;
	}
}
