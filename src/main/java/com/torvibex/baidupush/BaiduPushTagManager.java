/*
 * Keeps the device's Baidu push subscription to one city tag and one version tag, caching the
 * current ones in fields of a single shared instance. Tags already on the server reach fillTag
 * through parseTags (a JSON listing) or fillAllTags (a list), so the caches need filling before
 * setTagCity or setCommonTags run, or an old tag is never deleted. Replacing a tag takes two
 * steps: the old tag is deleted, and only when update is later called with the deleted name is the
 * field cleared and the new tag set. mCityTagToSet carries the pending city across that gap.
 */
package com.torvibex.baidupush;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.torvibex.util.MyConstant;
import com.torvibex.util.MyLogger;

import java.util.List;

/**
 * 百度定阅tag管理类
 */
public class BaiduPushTagManager {
	public static final String TAG = "BaiduPushTagManager";
	private String mTagCity = "";// 定阅城市的tag
	private String mTagVer = "";// 版本信息的tag
	private String mCityTagToSet = "";//需要定阅的城市的tag
	/**
	 * Shared by getInstance. It keeps the context passed on the first call, and later contexts are
	 * ignored until free clears it.
	 */
	static BaiduPushTagManager instance;
	private Context mContext;

	private BaiduPushTagManager(Context context) {
		mContext = context;
	}

	/**
	 * 取得单例实例对象
	 * @param context
	 * @return 单例
	 */
	public static BaiduPushTagManager getInstance(Context context) {
		if (instance == null) {
			instance = new BaiduPushTagManager(context);
		}
		return instance;
	}
	
	/**
	 * 释放单例对象
	 */
	public static void free() {
		instance = null;
	}

	/**
	 * 发送请求tag列表的请求
	 */
	public void requestTags() {
		PushManager.listTags(mContext);
	}
	
	/**
	 * 解析返回的json，记录其中的城市和版本tag
	 * @param tagsString json response
	 */
	public void parseTags(String tagsString) {
		try {
			// Null or empty input leaves the caches untouched. Malformed JSON is caught below and
			// only printed.
			if(null != tagsString && !"".equals(tagsString)){
				JSONObject response = new JSONObject(tagsString);
				if (response.has("response_params")) {
					response = response.optJSONObject("response_params");// 拿到response_params
					if (response.has("groups")) {
						JSONArray array = response.optJSONArray("groups");
						// When several names match a prefix, the last one wins, since fillTag
						// overwrites the field.
						for (int i = 0, len = array.length(); i < len; i++) {
							JSONObject tagObject = array.optJSONObject(i);// 获取每个元素
							if (tagObject.has("name")) {
								String mtag = tagObject.optString("name");// 获取tag信息
								fillTag(mtag);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理百度推送接口的tag列表
	 * @param tags
	 */
	public void fillAllTags(List<String> tags) {
		if(null != tags){
			for (int i =0; i< tags.size();i++) {
				fillTag(tags.get(i));
			}
		}
	}
	
	/**
	 * 一旦发现tag为城市或版本的tag，则将其赋值给内部变量，便于再判断时使用
	 * @param mtag
	 */
	private void fillTag(String mtag){
		if (mtag.startsWith("android_city_")) {
			mTagCity = mtag;
		}else if (mtag.startsWith("android_ver_")) {
			mTagVer = mtag;
		}
	}

	/**
	 * 设置程序自身所需的tag，如版本
	 */
	public void setCommonTags() {
		setTagVer();
	}

	/**
	 * 获取应用程序当前版本号
	 * @return 当前版本的名称
	 */
	private String getVersion() {
		return MyConstant.VERSION;
	}

	/**
	 * 设置城市的tag
	 * @param tagCity 城市的名称
	 */
	public void setTagCity(String tagCity) {
		String tag = "android_city_" + tagCity;
		// If the same tag is cached, there is nothing to do. If another city is cached, it is
		// deleted and this call waits for update. If none is cached, the new tag is set at once.
		if(mTagCity.equals(tag)){
			MyLogger.e(TAG, "the tag city of this device exists, and is the same with now, no need to set again");
			return;
		}else if (!"".equals(mTagCity)) {
			deleteTag(mTagCity);
			// The bare city name is kept because update passes it back here, where the prefix is
			// added again.
			mCityTagToSet = tagCity;//删除完成后，将删除的项进行新tag设定
		}else{
			setTag(tag);
			mTagCity = tag;
		}
	}

	/**
	 * 设置当前版本号的tag
	 */
	private void setTagVer(){
		String tagVer;
		// 注册推送版本标签
		tagVer = "android_ver_" + getVersion();
		
		if(mTagVer.equals(tagVer)){
			MyLogger.e(TAG, "the tag version of this device exists, and is the same with now, no need to set again");
			return;
		}else if (!"".equals(mTagVer)) {
			deleteTag(mTagVer);
		}else{
			setTag(tagVer);
			mTagVer = tagVer;
		}
	}
	
	/**
	 * 定阅相应的tag消息
	 * @param tagStr 待定阅的tag
	 */
	private void setTag(String tagStr){
		List<String> tags = BaiduPushUtils.getTagsList(tagStr);
		PushManager.setTags(mContext, tags);
	}
	
	/**
	 * 从定阅的tag中删除相应的tag
	 * @param tagStr 待删除的tag
	 */
	private void deleteTag(String tagStr){
		List<String> tags = BaiduPushUtils.getTagsList(tagStr);
		PushManager.delTags(mContext, tags);
		MyLogger.e(TAG, "delete tag: " + tagStr);
	}
	
	/**
	 * tag删除成功后更新tag信息，并重新设置相应的tag
	 * @param deletedTag
	 */
	public void update(String deletedTag){
		// For example, deleting "android_ver_1.0" empties mTagVer, so setTagVer then takes its set
		// branch for the current version.
		if (deletedTag.startsWith("android_ver_")) {
			mTagVer = "";
			setTagVer();
		} else if (deletedTag.startsWith("android_city_")) {
			mTagCity = "";
			setTagCity(mCityTagToSet);
		}
	}
}
