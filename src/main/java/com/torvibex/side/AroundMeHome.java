/*
 * Parses an around-me reply into category entries from "type_list" and store entries from
 * "data_list". It does not extend PageAble, so no paging fields are read. Each list is built only
 * when its key is present and its value is an array. An entry is kept when its own parseInfo
 * returns true, and the list is set on the home argument. AroundMeActivity reads typeList to fill
 * its rows.
 */
package com.torvibex.side;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torvibex.bean.CatInfo;
import com.torvibex.bean.StoreInfo;

import java.util.ArrayList;
import java.util.List;

public class AroundMeHome {

	private static final String TAG = "aroundmes";
	private static final String TYPE_LIST_JSONKEY = "type_list";
	private static final String DATA_LIST_JSONKEY = "data_list";
	
	private List<CatInfo> typeList;
	private List<StoreInfo> storeList;
	
	public List<StoreInfo> getStoreList() {
		return storeList;
	}

	public void setStoreList(List<StoreInfo> storeList) {
		this.storeList = storeList;
	}

	public List<CatInfo> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<CatInfo> typeList) {
		this.typeList = typeList;
	}

	/**
	 * Returns true for non-null json unless an exception is thrown. An exception is swallowed and
	 * false is returned, but any list already built stays assigned.
	 */
	public boolean parseInfo(JSONObject json, AroundMeHome home) {
		boolean ret = false;
		if (null != json) {
			try {
				//获取类型数组
				if(json.has(TYPE_LIST_JSONKEY)){
					typeList = new ArrayList<CatInfo>();
					
					// A value that is not an array gives null here. typeList is then left as an
					// empty list on this object, and home's list is not set.
					JSONArray rootCatInfoArr = json.optJSONArray(TYPE_LIST_JSONKEY);
					if (null != rootCatInfoArr) {
						for (int i = 0; i < rootCatInfoArr.length(); i++) {
							JSONObject rootCatInfoJson = rootCatInfoArr.optJSONObject(i);
							CatInfo catInfo = new CatInfo();
							// Categories whose parse fails are dropped, so row positions in
							// AroundMeActivity count only the kept entries.
							if(catInfo.parseInfo(rootCatInfoJson, catInfo)) {
								typeList.add(catInfo);
							}	
						}
						home.setTypeList(typeList);
					}
				}
				
				//获取Stores数组
				if(json.has(DATA_LIST_JSONKEY)){
					storeList = new ArrayList<StoreInfo>();
					JSONArray storeJsonArr = json.optJSONArray(DATA_LIST_JSONKEY);
					if (null != storeJsonArr) {
						for (int i = 0; i < storeJsonArr.length(); i++) {
							JSONObject storeJsonObj = storeJsonArr.optJSONObject(i);
							
							StoreInfo storeInfo = new StoreInfo();
							if(storeInfo.parseInfo(storeJsonObj, storeInfo)) {
								storeList.add(storeInfo);
							}	
						}
						home.setStoreList(storeList);
					}
				}
				
				ret = true;
			} catch (Exception e) {
			}
		}
		return ret;
	}
}
