/*
 * Static helpers for the push service. They split a comma-separated string into the tag lists that
 * the tag manager sends, and start or stop push work, printing any exception instead of throwing
 * it.
 */
package com.torvibex.baidupush;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.torvibex.util.MyConstant;
import com.torvibex.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度推送工具类
 */
public class BaiduPushUtils {
	private static final String TAG = "BaiduPushUtils";
	
	/**
	 *	按逗号分割字符串，取得处理后的tag链表
	 * @param originalText
	 * @return tag列表
	 */
	public static List<String> getTagsList(String originalText) {
		MyLogger.e(TAG, "get tags list by : " + originalText);
		List<String> tags = new ArrayList<String>();
		// Cuts at each comma with no trimming, so "x,y,z" gives [x, y, z], and a string with no
		// comma gives a one-element list.
		int indexOfComma = originalText.indexOf(',');
		String tag;
		while (indexOfComma != -1) {
			tag = originalText.substring(0, indexOfComma);
			tags.add(tag);

			originalText = originalText.substring(indexOfComma + 1);
			indexOfComma = originalText.indexOf(',');
		}
		tags.add(originalText);
		return tags;
	}

	
	
	/**
	 * 开启百度push
	 * @param context
	 */
	public static void startBaiduPush(Context context) {
		// A failure from startWork is only printed, so callers get no sign that push did not
		// start.
		try {
			MyLogger.e(TAG, "startBaiduPush");
			// 0: 以API Key方式登录
			PushManager.startWork(context, 0, MyConstant.BAIDU_PUSH_APIKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 停止百度推送
	 * @param context
	 */
	public static void stopBaiduPush(Context context){
		try {
			MyLogger.e(TAG, "stopBaiduPush");
			PushManager.stopWork(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
