/*
 * Parses a search home reply into article and store lists. PageAble's parseInfo runs first. Then
 * the "articles" and "stores" arrays are each turned into beans, and an entry is kept only when
 * its own parseInfo returns true. The finished lists are stored both in this object's fields and
 * on the searchHome argument.
 */
package com.torvibex.search;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torvibex.bean.ArticleInfo;
import com.torvibex.bean.PageAble;
import com.torvibex.bean.StoreInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchHome extends PageAble {
	private static final String TAG = "SearchHome";
	
	private List<ArticleInfo> articleList;
	private List<StoreInfo> storeList;
	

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
	
	/**
	 * Returns true once both optional arrays have been handled. Any exception makes it false: for
	 * example, a key whose value is not an array makes getJSONArray throw. A list already built
	 * before the failure stays assigned. super.parseInfo is called before the null check, so it
	 * also sees a null json.
	 */
	public boolean parseInfo(JSONObject json, SearchHome searchHome) {
		boolean ret = false;
		
		super.parseInfo(json);

		if (null != json) {
			try {
				
				//获取article数组
				if(json.has("articles")){
					// A fresh list replaces any earlier one only when the key is present; when the
					// key is absent the previous list is kept.
					articleList = new ArrayList<ArticleInfo>();
					JSONArray articleJsonArr = json.getJSONArray("articles");
					if (null != articleJsonArr) {
						for (int i = 0; i < articleJsonArr.length(); i++) {
							JSONObject articleJson = articleJsonArr.getJSONObject(i);
							
							ArticleInfo articleInfo = new ArticleInfo();
							// Entries whose bean parse fails are skipped, so the list can be
							// shorter than the JSON array.
							if(articleInfo.parseInfo(articleJson, articleInfo)) {
								articleList.add(articleInfo);
							}	
						}
						// The list goes onto the searchHome argument, which can be a different
						// object from this one.
						searchHome.setArticleList(articleList);
					}
				}
				
				//获取Stores数组
				if(json.has("stores")){
					storeList = new ArrayList<StoreInfo>();
					JSONArray storeJsonArr = json.getJSONArray("stores");
					if (null != storeJsonArr) {
						for (int i = 0; i < storeJsonArr.length(); i++) {
							JSONObject storeJsonObj = storeJsonArr.getJSONObject(i);
							
							StoreInfo storeInfo = new StoreInfo();
							if(storeInfo.parseInfo(storeJsonObj, storeInfo)) {
								storeList.add(storeInfo);
							}	
						}
						searchHome.setStoreList(storeList);
					}
				}
				ret = true;

			} catch (Exception e) {
				ret = false;
			}
		}
		
		return ret;
	}
}
