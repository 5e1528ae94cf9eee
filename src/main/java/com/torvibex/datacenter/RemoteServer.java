/*
 * Builds HTTP requests for the app's remote API and returns each raw response body as a String for
 * callers to parse. Every method starts from the map returned by HardWare.getBaseParams, adds its
 * own fields, and then does one of two things: it posts the map as a form through
 * OKHttpClientManager.postString, or it flattens the map with DataConverter.createParamByMap into
 * a query string for OKHttpClientManager.getString. The methods share no state apart from the TAG
 * used for MyLogger and values read from MySharedPreferences, so they can be called in any order.
 * Every method that takes a page number raises values below 1 to 1 before sending it.
 */
package com.torvibex.datacenter;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.torvibex.base.http.OKHttpClientManager;
import com.torvibex.bean.EventInfo;
import com.torvibex.bean.UserInfo;
import com.torvibex.bean.VenueInfo;
import com.torvibex.search.SearchActivity;
import com.torvibex.util.DataConverter;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyLogger;
import com.torvibex.util.MySharedPreferences;
import com.torvibex.util.Validator;

public class RemoteServer {

	private static final String TAG = "RemoteServer";

	/**
	 * Any attempt to construct an instance throws UnsupportedOperationException, so the class is
	 * used only through its static methods.
	 */
	public RemoteServer() {
		throw new UnsupportedOperationException("RemoteServer所有方法为static方法，不能创建对象");
	}

	/**
	 * 应用初始化
	 */
	public static String appInit(Context con) {
		String result = "";
		String url = "";
		// The keep-signed-in preference goes to the two-argument getBaseParams overload, unlike
		// the other methods, so the start-up base parameters can differ depending on that saved
		// choice.
		boolean isKeepSignin = MySharedPreferences.getInstance().getKeepSign(con);
		ArrayMap<String, String> params = HardWare.getBaseParams(con, isKeepSignin);
		url = "https://api.app.example/public/appinit";
		MyLogger.i(TAG, "appInit url:" + url + "\nparams:" + DataConverter.createParamByMap(params));
		// The base parameters are sent as a POST form, and the body comes back unparsed;
		// interpreting it is left to the caller.
		result = OKHttpClientManager.postString(url, params);
		MyLogger.i(TAG, "appInit result:" + result);
		return result;
	}

	/**
	 * 首页
	 */
	public static String getHomeHome(Context con) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		url = "https://api.app.example/public/apphome";
		MyLogger.i(TAG, "getHomeHome url:" + url + "\nparams:" + DataConverter.createParamByMap(params));
		// Sends only the base parameters, with nothing added, as a POST form.
		result = OKHttpClientManager.postString(url, params);
		MyLogger.i(TAG, "getHomeHome result:" + result);
		return result;
	}

	/**
	 * 用户注册
	 */
	public static String userRegister(Context con, String register_name, String email, String phone,
			String register_pwd) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		// The username is added only when Validator.isEffective accepts it; otherwise the key is
		// left out of the form rather than sent empty.
		if (Validator.isEffective(register_name)) {
			params.put("username", register_name);
		}
		// Email and mobile are put unconditionally, so they are sent exactly as the caller passed
		// them.
		params.put("email", email);
		params.put("mobile", phone);
		// The password fills both passwd and repasswd with the same value, so the confirmation
		// field always equals the password; when the password is rejected by isEffective, neither
		// key is sent.
		if (Validator.isEffective(register_pwd)) {
			params.put("passwd", register_pwd);
			params.put("repasswd", register_pwd);
		}
		url = "https://api.app.example/user/account/register";
		// params carry the password, so they are not logged
		MyLogger.i(TAG, "userRegister url:" + url);
		// Credentials travel only in the POST form body, never in the logged text.
		result = OKHttpClientManager.postString(url, params);
		MyLogger.i(TAG, "userRegister result:" + result);
		return result;
	}

	/**
	 * 登录
	 */
	public static String userLogin(Context con, String username, String user_pwd) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		// Each credential is added only when isEffective accepts it, so a missing field is absent
		// from the form rather than present and empty.
		if (Validator.isEffective(username)) {
			params.put("username", username);
		}
		if (Validator.isEffective(user_pwd)) {
			params.put("passwd", user_pwd);
		}
		url = "https://api.app.example/user/account/login";
		// params carry the password, so they are not logged
		MyLogger.i(TAG, "userLogin url:" + url);
		result = OKHttpClientManager.postString(url, params);
		MyLogger.i(TAG, "userLogin result:" + result);
		return result;
	}

	/**
	 * 注销
	 */
	public static String userLoginOut(Context con) {
		String result = "";
		String url = "";
		// Logout sends only the base parameters; the request carries nothing specific to the
		// current user beyond whatever getBaseParams supplies.
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		url = "https://api.app.example/user/account/logout";
		MyLogger.i(TAG, "userLoginOut url:" + url + "\nparams:" + DataConverter.createParamByMap(params));
		result = OKHttpClientManager.postString(url, params);
		MyLogger.i(TAG, "userLoginOut result:" + result);
		return result;
	}

	/**
	 * 修改用户信息
	 */
	public static String updateUserInfo(Context con, UserInfo userInfo, boolean isNeedModifyAvatar) {
		// Starts as null rather than "", so a null userInfo yields null with no request made;
		// callers must handle both null and the server's text.
		String result = null;
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		if (userInfo == null) {
			return result;
		}
		// Only nickname, gender, country and mobile are sent, copied as-is from userInfo under the
		// server's sd_ and plain key names.
		params.put("nickname", userInfo.getNickname());
		params.put("sd_gender", userInfo.getGender());
		params.put("sd_country", userInfo.getCountry());
		params.put("mobile", userInfo.getMobile());
		url = "https://api.app.example/user/account/updateinfo";
		MyLogger.i(TAG, "updateUserInfo url:" + url + "\nparams:" + DataConverter.createParamByMap(params));
		result = OKHttpClientManager.postString(url, params);
		MyLogger.i(TAG, "updateUserInfo result:" + result);
		return result;
	}

	/**
	 * 获取用户信息
	 */
	public static String getUserInfo(Context con, String uid) {
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		// The user id is sent under the key urid, and only when isEffective accepts it.
		if (Validator.isEffective(uid)) {
			params.put("urid", uid);
		}
		String url_p = "https://api.app.example/usercenter/userinfo?";
		// Unlike the other methods, this one writes no log lines for either the request or the
		// response.
		String result = OKHttpClientManager.postString(url_p, params);
		return result;
	}

	/**
	 * 用户上传头像
	 */
	public static String uploadAvatar(Context con, String path) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		// The file at path is read and base64-encoded by HardWare.base64Encode, then wrapped as a
		// data URI so the server gets the image inline in the form field img.
		String img = HardWare.base64Encode(path);
		// The prefix is fixed to image/png for every file passed in.
		img = "data:image/png;base64," + img;
		params.put("img", img);
		url = "https://api.app.example/user/account/avatar";
		MyLogger.i(TAG, "uploadAvatar url:" + url + "\nparams:" + DataConverter.createParamByMap(params));
		result = OKHttpClientManager.postString(url, params);
		MyLogger.i(TAG, "uploadAvatar result:" + result);
		return result;
	}

	/**
	 * 上传景点或活动图片
	 */
	public static String uploadVenueEventPhoto(Context con, String categoryId, String target_id, String filePath) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		// Encoded the same way as uploadAvatar; categoryId and target_id tell the server which
		// item the image belongs to.
		String img = HardWare.base64Encode(filePath);
		img = "data:image/png;base64," + img;
		params.put("img", img);
		params.put("cat_id", categoryId);
		params.put("target_id", target_id);
		url = "https://api.app.example/user/archive/upload-img";
		MyLogger.i(TAG, "uploadVenueEventPhoto url:" + url + "\nparams:" + DataConverter.createParamByMap(params));
		result = OKHttpClientManager.postString(url, params);
		MyLogger.i(TAG, "uploadVenueEventPhoto result:" + result);
		return result;
	}

	/**
	 * 目录主页 page 小于1时按1处理
	 */
	public static String getDirectoryHome(Context con, int page, String distance, String category, String region) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		// For example, page -3 or 0 is sent as 1, while page 2 is sent as the string 2.
		if (page <= 0) {
			page = 1;
		}
		params.put("distance", distance);
		// The cat_id is fixed to directory, and the caller's category travels as type_id, so
		// category filters within the directory listing.
		params.put("cat_id", "directory");
		params.put("type_id", category);
		params.put("region", region);
		params.put("page", page + "");
		// The whole map, base parameters included, becomes the query string of a GET request
		// instead of a form body.
		url = "https://api.app.example/venue/list?" + DataConverter.createParamByMap(params);
		MyLogger.i(TAG, "getDirectoryHome url:" + url);
		result = OKHttpClientManager.getString(url);
		MyLogger.i(TAG, "getDirectoryHome result:" + result);
		return result;
	}

	/**
	 * 活动主页 page 小于1时按1处理
	 */
	public static String getEventsHome(Context con, int page, String distance, String category, String region, String dateline) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		if (page <= 0) {
			page = 1;
		}
		params.put("distance", distance);
		// Same shape as getDirectoryHome but with cat_id events and the events list endpoint.
		params.put("cat_id", "events");
		params.put("type_id", category);
		params.put("region", region);
		params.put("page", page + "");
		// The dateline filter is optional and is omitted unless isEffective accepts it.
		if (Validator.isEffective(dateline)) {
			params.put("dateline", dateline);
		}
		url = "https://api.app.example/events/list?" + DataConverter.createParamByMap(params);
		MyLogger.i(TAG, "getEventsHome url:" + url);
		result = OKHttpClientManager.getString(url);
		MyLogger.i(TAG, "getEventsHome result:" + result);
		return result;
	}

	/**
	 * 指南主页 cat_id=guides
	 */
	public static String getGuideHome(Context con, int page) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		if (page <= 0) {
			page = 1;
		}
		params.put("page", page + "");
		// Guides share the generic archive list endpoint with news and videos; cat_id alone
		// selects guides here.
		params.put("cat_id", "guides");
		url = "https://api.app.example/archive/list?" + DataConverter.createParamByMap(params);
		MyLogger.i(TAG, "getGuideHome url:" + url);
		result = OKHttpClientManager.getString(url);
		MyLogger.i(TAG, "getGuideHome result:" + result);
		return result;
	}

	/**
	 * 新闻首页 ./archive/list
	 */
	public static String getNewsHome(Context con, int page, String catId) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params;
		// With an effective catId, the default base parameters plus cat_id are used; without one,
		// the base parameters come from the overload given the string 999, and no cat_id is sent.
		if (Validator.isEffective(catId)) {
			params = HardWare.getBaseParams(con);
			params.put("cat_id", catId);
		} else {
			params = HardWare.getBaseParams(con, "999");
		}
		if (page <= 0) {
			page = 1;
		}
		params.put("page", page + "");
		// The page size is fixed at 10 items.
		params.put("limit", "10");
		url = "https://api.app.example/archive/list?" + DataConverter.createParamByMap(params);
		MyLogger.i(TAG, "getNewsHome url:" + url);
		result = OKHttpClientManager.getString(url);
		MyLogger.i(TAG, "getNewsHome result:" + result);
		return result;
	}

	/**
	 * 用户提交活动或景点 /user/archive/upload-item
	 */
	public static String getUploadItem(Context con, String cateId) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		// Only the category id is added; it is posted as a form.
		params.put("cat_id", cateId);
		url = "https://api.app.example/user/archive/upload-item";
		MyLogger.i(TAG, "getUploadItem url:" + url + "\nparams:" + DataConverter.createParamByMap(params));
		result = OKHttpClientManager.postString(url, params);
		MyLogger.i(TAG, "getUploadItem result:" + result);
		return result;
	}

	/**
	 * 画廊 cat_id = galleries, limit 10
	 */
	public static String getGalleryHome(Context con, int page) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		if (page <= 0) {
			page = 1;
		}
		params.put("page", page + "");
		params.put("cat_id", "galleries");
		// Galleries use their own list endpoint, with a fixed page size of 10.
		params.put("limit", "10");
		url = "https://api.app.example/gallery/list?" + DataConverter.createParamByMap(params);
		MyLogger.i(TAG, "getGalleryHome url:" + url);
		result = OKHttpClientManager.getString(url);
		MyLogger.i(TAG, "getGalleryHome result:" + result);
		return result;
	}

	/**
	 * 视频列表 cat_id=videos, limit 20
	 */
	public static String getVideoHome(Context con, int page) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		if (page <= 0) {
			page = 1;
		}
		params.put("page", page + "");
		params.put("cat_id", "videos");
		// Videos use the archive list endpoint with a page size of 20, twice that of news and
		// galleries.
		params.put("limit", "20");
		url = "https://api.app.example/archive/list?" + DataConverter.createParamByMap(params);
		MyLogger.i(TAG, "getVideoHome url:" + url);
		result = OKHttpClientManager.getString(url);
		MyLogger.i(TAG, "getVideoHome result:" + result);
		return result;
	}

	/**
	 * 照片墙 catid:2(景点) 3(活动) 4(画廊), giid 为空时返回 null
	 */
	public static String getPhotoWallHome(Context con, int page, String catid, String giid) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		if (page <= 0) {
			page = 1;
		}
		params.put("page", page + "");
		// Page and limit are filled before the giid check, but that work is discarded if the
		// method returns early.
		params.put("limit", "24");
		// An empty or ineffective gallery or item id returns null without any network call.
		if (!Validator.isEffective(giid)) {
			return null;
		}
		params.put("id", giid);
		// The catid string picks the endpoint: 2 is venue photos, 3 is event photos, 4 is gallery
		// photos. For example, catid 3, giid 15 and page 0 give a GET to the events photo endpoint
		// with id=15, page=1 and limit=24.
		if ("2".equals(catid)) { // 景点
			url = "https://api.app.example/venue/photo";
		} else if ("3".equals(catid)) { // 活动
			url = "https://api.app.example/events/photo";
		} else if ("4".equals(catid)) { // 画廊
			url = "https://api.app.example/gallery/photo";
		}
		url = url + "?" + DataConverter.createParamByMap(params);
		MyLogger.i(TAG, "getPhotoWallHome url:" + url);
		result = OKHttpClientManager.getString(url);
		MyLogger.i(TAG, "getPhotoWallHome result:" + result);
		return result;
	}

	/**
	 * 搜索 /archive/search 参数k:关键词
	 */
	public static String getSearch(Context con, int page, int category, final String content) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params;
		// For category 4, the city id saved via getUploadEventCityId is passed to the
		// getBaseParams overload when isEffective accepts it; otherwise, and for every other
		// category, the default base parameters are used.
		if (category == 4) {

			String city = MySharedPreferences.getInstance().getUploadEventCityId(con);
			if (Validator.isEffective(city)) {
				params = HardWare.getBaseParams(con, city);
			} else {
				params = HardWare.getBaseParams(con);
			}
		} else {
			params = HardWare.getBaseParams(con);
		}
		if (page <= 0) {
			page = 1;
		}
		params.put("page", page + "");
		// Listings and UPLOAD_EVENT both search venues; any other category sends no cat_id at all.
		switch (category) {
		case SearchActivity.CategoryType.Articles:
			params.put("cat_id", "article");
			break;
		case SearchActivity.CategoryType.Listings:
			params.put("cat_id", "venue");
			break;
		case SearchActivity.CategoryType.Events:
			params.put("cat_id", "events");
			break;
		case SearchActivity.CategoryType.UPLOAD_EVENT:
			params.put("cat_id", "venue");
			break;
		}
		// The keyword is sent as k after cat_id is chosen; content goes in unchecked.
		params.put("k", content);
		url = "https://api.app.example/archive/search?" + DataConverter.createParamByMap(params);
		MyLogger.i(TAG, "getSearch url:" + url);
		result = OKHttpClientManager.getString(url);
		MyLogger.i(TAG, "getSearch result:" + result);
		return result;

	}

	/**
	 * 我的收藏 /user/favorite/list
	 */
	public static String getMyFavourites(Context con, int page, String type_id) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		// Uses page < 1, which for an int is the same clamp as the page <= 0 checks elsewhere.
		if (page < 1) {
			page = 1;
		}
		params.put("page", page + "");

		// The type_id is always put, even when null or empty.
		params.put("type_id", type_id);
		url = "https://api.app.example/user/favorite/list?" + DataConverter.createParamByMap(params);
		MyLogger.i(TAG, "getMyFavourites url:" + url);
		result = OKHttpClientManager.getString(url);
		MyLogger.i(TAG, "getMyFavourites result:" + result);
		return result;
	}

	/**
	 * 获取我的点评
	 */
	public static String getMyComments(Context con, int page, String category) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		if (page < 1) {
			page = 1;
		}
		params.put("page", page + "");
		// Filters by a key named category and sends it as a GET query.
		params.put("category", category);
		url = "https://api.app.example/user/plugin/comments/list?" + DataConverter.createParamByMap(params);
		MyLogger.i(TAG, "getMyComments url:" + url);
		result = OKHttpClientManager.getString(url);
		MyLogger.i(TAG, "getMyComments result:" + result);
		return result;
	}

	/**
	 * 我的评论 /user/plugin/comments/list
	 */
	public static String getMyReviewAndComments(Context con, int page, String type_id) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		if (page < 1) {
			page = 1;
		}
		params.put("page", page + "");
		if (Validator.isEffective(type_id)) {
			params.put("type_id", type_id);
		}
		// Same comments list endpoint as getMyComments, but sent as a POST form and filtered by
		// type_id, which is added only when effective, instead of category.
		url = "https://api.app.example/user/plugin/comments/list";
		MyLogger.i(TAG, "getMyReviewAndComments url:" + url + "\nparams:" + DataConverter.createParamByMap(params));
		result = OKHttpClientManager.postString(url, params);
		MyLogger.i(TAG, "getMyReviewAndComments result:" + result);
		return result;
	}

	/**
	 * 忘记密码 user/account/findpwd
	 */
	public static String forgotPwd(Context con, String email) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		// The email is sent unchecked; any validation happens before this call or on the server.
		params.put("email", email);
		url = "https://api.app.example/user/account/findpwd";
		MyLogger.i(TAG, "forgotPwd url:" + url + "\nparams:" + DataConverter.createParamByMap(params));
		result = OKHttpClientManager.postString(url, params);
		MyLogger.i(TAG, "forgotPwd result:" + result);
		return result;
	}

	/**
	 * 下载杂志期数列表 /download/list
	 */
	public static String getDownIssueHome(Context con, int page) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		if (page < 1) {
			page = 1;
		}
		// Only the page number is added to the base parameters for the issue list GET.
		params.put("page", page + "");
		url = "https://api.app.example/download/list?" + DataConverter.createParamByMap(params);
		MyLogger.i(TAG, "getDownIssueHome url:" + url);
		result = OKHttpClientManager.getString(url);
		MyLogger.i(TAG, "getDownIssueHome result:" + result);
		return result;
	}

	/**
	 * 获取杂志地址 /download/dl
	 */
	public static String getPdfUrl(Context con, String id) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		// The issue id is posted, and the response text is returned unparsed, leaving the caller
		// to pull the download address out of it.
		params.put("id", id);
		url = "https://api.app.example/download/dl";
		MyLogger.i(TAG, "getPdfUrl url:" + url + "\nparams:" + DataConverter.createParamByMap(params));
		result = OKHttpClientManager.postString(url, params);
		MyLogger.i(TAG, "getPdfUrl result:" + result);
		return result;

	}

	/**
	 * 添加活动 user/archive/save-events
	 */
	public static String commitUpdateEvent(Context con, EventInfo eventInfo, UserInfo userInfo) {
		// A null eventInfo returns null before any request, as in updateUserInfo.
		String result = null;
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		if (eventInfo == null) {
			return result;
		}
		// The id is always sent as the string 0 for this submission.
		params.put("id", "0");
		// Each value is appended to "", which turns numbers into text and any null getter result
		// into the text null rather than dropping the key.
		params.put("sd_city_id", eventInfo.getCityId() + "");
		params.put("cat_id", "events");
		params.put("type_id", eventInfo.getCategoryId() + "");
		params.put("venue_id", eventInfo.getVenueId() + ""); // venue id
		params.put("subject", eventInfo.getName() + ""); // event name
		params.put("run_type", eventInfo.getWhichDay() + ""); // which day to run
		params.put("run_days", eventInfo.getRunDays() + ""); // the weekday to run
		params.put("begin_dt", eventInfo.getStartDay() + ""); // event's start date
		params.put("end_dt", eventInfo.getEndDay() + ""); // event's end date
		params.put("sd_description", eventInfo.getDescription() + ""); // event's description
		params.put("hours", eventInfo.getStartTime() + ""); // event's start time
		params.put("vemail", eventInfo.getEmail() + "");
		params.put("website", eventInfo.getWebsite() + "");
		// The submitter's name, email and phone come from userInfo and travel with the event under
		// the sInput keys.
		params.put("sInputName", userInfo.getUsername() + "");
		params.put("sInputEmail", userInfo.getEmail() + "");
		params.put("sInputPhone", userInfo.getMobile() + "");
		url = "https://api.app.example/user/archive/save-events";
		MyLogger.i(TAG, "commitUpdateEvent url:" + url + "\nparams:" + DataConverter.createParamByMap(params));
		result = OKHttpClientManager.postString(url, params);
		MyLogger.i(TAG, "commitUpdateEvent result:" + result);
		return result;

	}
	
	
	/**
	 * 增加景点 user/archive/save-venue
	 */
	public static String commitUpdateVenue(Context con, VenueInfo venueInfo, UserInfo userInfo) {
		String result = null;
		String url = "";
		ArrayMap<String, String> params = HardWare.getBaseParams(con);
		if (venueInfo == null) {
			return result;
		}
		params.put("id", "0");
		// The cat_id directory matches the category used by getDirectoryHome, and type_id and
		// region carry the same kinds of ids that listing filters on.
		params.put("cat_id", "directory");
		params.put("type_id", venueInfo.getCategoryId() + "");
		params.put("region", venueInfo.getRegionId() + ""); 
		// English and Chinese title and address are sent as separate fields; each null becomes the
		// text null via the "" concatenation.
		params.put("entitle", venueInfo.getEnName() + ""); 
		params.put("cntitle", venueInfo.getChName() + ""); 
		params.put("enaddress", venueInfo.getEnAddress() + "");
		params.put("cnaddress", venueInfo.getChAddress() + "");
		params.put("hours", venueInfo.getHours() + "");
		params.put("phone", venueInfo.getListingPhone() + "");
		params.put("vemail", venueInfo.getEmail() + "");
		params.put("website", venueInfo.getWebsite() + "");
		params.put("sd_description", venueInfo.getDescription() + "");
		// the venue position is the user's current location
		String lng = MySharedPreferences.getInstance().getMyLongitude(con)+"";
		String lat = MySharedPreferences.getInstance().getMyLatitude(con)+"";
		// Latitude and longitude are read from preferences as text, where "+ """ turns a null into
		// "null".
		params.put("maplat", lat);
		params.put("maplng", lng);
		// Submitter contact fields are filled from userInfo in the same way as commitUpdateEvent.
		params.put("sInputName", userInfo.getUsername() + "");
		params.put("sInputEmail", userInfo.getEmail() + "");
		params.put("sInputPhone", userInfo.getMobile() + "");
		url = "https://api.app.example/user/archive/save-venue";
		MyLogger.i(TAG, "commitUpdateVenue url:" + url + "\nparams:" + DataConverter.createParamByMap(params));
		result = OKHttpClientManager.postString(url, params);
		MyLogger.i(TAG, "commitUpdateVenue result:" + result);
		return result;

	}
	

	/**
	 *  周围 /venue/around
	 */
	public static String getAroundMe(Context con, String typeId) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params;
		params = HardWare.getBaseParams(con);
		// Only an effective typeId narrows the nearby search; otherwise the GET carries just the
		// base parameters.
		if (Validator.isEffective(typeId)) {
			params.put("type_id", typeId);
		}
		url = "https://api.app.example/venue/around?" + DataConverter.createParamByMap(params);
		MyLogger.i(TAG, "getAroundMe url:" + url);
		result = OKHttpClientManager.getString(url);
		MyLogger.i(TAG, "getAroundMe result:" + result);
		return result;

	}
	
	/**
	 *  提交联系我们
	 */
	public static String submitContactUs(Context appCon, String realname, String email,String subject,String departmentId,String message) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params;
		// All five form fields are put as given, with no checks, and posted to the contact
		// endpoint.
		params = HardWare.getBaseParams(appCon);
		params.put("realname",realname);
		params.put("email",email);
		params.put("subject",subject);//title名字,主题
		params.put("department_id",departmentId);
		params.put("message",message);
		url = "https://api.app.example/public/contact";
		MyLogger.i(TAG, "submitContactUs url:" + url+"\nparams:" + DataConverter.createParamByMap(params));
		result = OKHttpClientManager.postString(url,params);
		MyLogger.i(TAG, "submitContactUs result:" + result);
		return result;

	}
	
	/**
	 * 收藏
	 */
	public static String collect(Context appContext,String typeId,String id) {
		
		String result = "";
		String url = "";
		ArrayMap<String, String> params;
		params = HardWare.getBaseParams(appContext);
		if(Validator.isEffective(typeId)){
			if(!Validator.isEffective(id)){
				
			}
		}
		// The type and target ids are always sent as given, whatever the checks above found.
		params.put("type_id",typeId);
		params.put("target_id",id);
		url = "https://api.app.example/user/favorite/add";
		MyLogger.i(TAG, "collect url:" + url+"\nparams:" + DataConverter.createParamByMap(params));
		result = OKHttpClientManager.postString(url,params);
		MyLogger.i(TAG, "collect result:" + result);
		return result;

	}
	
	

	/**
	 * 取消收藏
	 */
	public static String cancelCollect(Context appContext,String typeId,String id) {
		String result = "";
		String url = "";
		ArrayMap<String, String> params;
		params = HardWare.getBaseParams(appContext);
		// Sends the same type_id and target_id keys as collect, but to the delete endpoint, so the
		// pair identifies which favourite to remove.
		params.put("type_id",typeId);
		params.put("target_id",id);
		url = "https://api.app.example/user/favorite/delete";
		MyLogger.i(TAG, "cancelCollect url:" + url+"\nparams:" + DataConverter.createParamByMap(params));
		result = OKHttpClientManager.postString(url,params);
		MyLogger.i(TAG, "cancelCollect result:" + result);
		return result;

	}
	
}
