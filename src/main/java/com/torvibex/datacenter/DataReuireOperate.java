/*
 * Runs one data request on the calling background task and reports the outcome to a Handler. The
 * constructor stores the context, handler and parameter map, and requireOprate is then called with
 * the AsyncTask it runs in. requireOprate reads "MapKey" and "DataType" from the map and calls the
 * matching DataProvider method. It stores the key at index 0 and the provider's SparseArray at
 * index 1 of a shared result array. Unless the task was cancelled, it posts that array with
 * REQUIRE_DATA_FINISHED, after which the instance holds no handler.
 */
package com.torvibex.datacenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import com.torvibex.bean.EventInfo;
import com.torvibex.bean.UserInfo;
import com.torvibex.bean.VenueInfo;
import com.torvibex.constant.DataType;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.MyLogger;
import com.torvibex.util.Validator;

/**
 * @Title: DataReuireOperate.java
 * @Package com.torvibex.datacenter
 * @Description: 用来操作请求数据的类
 */
public class DataReuireOperate {

	private static final String TAG = "DataReuireOperate";

	/**
	 * Receives the finished-request message; set to null once requireOprate has dispatched.
	 */
	private Handler appHandler;
	/**
	 * Passed as the first argument to every DataProvider call.
	 */
	private Context appContext;

	/**
	 * The caller's own map, stored by reference, so the params.clear() calls in the switch also
	 * empty the caller's map. It must hold "MapKey" as a String and "DataType" as an Integer, plus
	 * the keys the chosen case reads.
	 */
	private ArrayMap<String, Object> params;
	/**
	 * Index 0 holds the map key and index 1 the provider result. A receiver finds neither entry
	 * when the key is invalid, and only the key when the type is unknown.
	 */
	private SparseArray<Object> results = new SparseArray<Object>();

	/**
	 * Sent as the message argument so the receiver can tell which request finished, even when no
	 * provider call was made.
	 */
	private int dataType;// 数据请求类型的标识；

	public DataReuireOperate(Context context, Handler handler,
			ArrayMap<String, Object> params) {
		this.appContext = context;
		this.appHandler = handler;
		this.params = params;
	}

	/**
	 * 请求操作方法
	 */
	public void requireOprate(AsyncTask<Object, Object, Object> asyncTask) {
		MyLogger.i(TAG, "requireOprate!");
		// With no map, nothing is requested or sent, and the handler reference is kept.
		if (params != null) {
			String mapKey = (String) params.get("MapKey");
			// Auto-unboxing into the int field throws NullPointerException if "DataType" is
			// absent, so callers must always set it.
			dataType = (Integer) params.get("DataType");

			// An ineffective key skips the provider entirely. The message is still sent below,
			// carrying an empty result array.
			if (Validator.isEffective(mapKey)) {

				// Echoing the key back lets the receiver match this result to the request that
				// produced it.
				results.put(0, mapKey);// 获取mapkey；
				
				DataProvider dataProvider = DataProvider.getInstance();
				
				// Each case casts map values to the types its provider method takes. A value
				// stored under the right key with another type throws ClassCastException here.
				switch (dataType) {

				case DataType.APP_INIT:// 初始化方法
					SparseArray<Object> appInitResult=dataProvider
									.appInit(appContext);
					results.put(1,appInitResult);
					// Each handled case empties the map after the provider returns, so the map
					// cannot be reused for a second request without refilling it.
					params.clear();
					break;
					
				case DataType.USER_LOGITOUT:// 用户退出登录
					SparseArray<Object> logoutResult=dataProvider
							.userLoginOut(appContext);
					results.put(1,logoutResult);
					params.clear();
					break;

				case DataType.USER_LOGIN:// 用户登录
					SparseArray<Object> loginResult = dataProvider
							.userLogin(appContext, (String) params.get("username"),
									(String) params.get("passwd"), (Boolean) params.get("is_keep_sign"));
					results.put(1, loginResult);
					params.clear();
					break;

				case DataType.USER_REGISTER:// 用户注册
					SparseArray<Object> registerResult = dataProvider
							.userRegister(appContext, (String) params.get("username"),
									(String) params.get("email"), (String) params.get("mobile"), (String) params.get("passwd"));
					results.put(1, registerResult);
					params.clear();
					break;

				case DataType.MODIFY_USERINFO:// 刷新用户信息
					SparseArray<Object> modifyResult = dataProvider
							.updateUserInfo(appContext,(UserInfo)params.get("userinfo"), (Boolean) params.get("has_avatar"));
					results.put(1, modifyResult);
					params.clear();
					break;

				case DataType.UPLOAD_AVATAR:// 用户上传图片头像
					SparseArray<Object> uploadAvatarResult = dataProvider
							.uploadAvatar(appContext,(String) params.get("photopath"));
					results.put(1, uploadAvatarResult);
					params.clear();
					break;

				case DataType.COLLECT:// 收藏
					SparseArray<Object> collectionResult = dataProvider
							.collect(appContext,(String) params.get("type_id"), (String) params.get("target_id"));
					results.put(1, collectionResult);
					params.clear();
					break;
					
				case DataType.CANCEL_COLLECT:// 取消收藏
					SparseArray<Object> cancelCollectionResult = dataProvider
							.cancelCollect(appContext,(String) params.get("type_id"), (String) params.get("target_id"));
					results.put(1, cancelCollectionResult);
					params.clear();
					break;
					
				case DataType.HOME_HOME:// 获取首页信息
					SparseArray<Object> homeResult = dataProvider
							.getHomeHome(appContext);
					results.put(1, homeResult);
					params.clear();
					break;

				case DataType.DIRECTORY_HOME:// 获取venue列表
					SparseArray<Object> directoryHome = dataProvider
							.getDirectoryHome(appContext, (Integer) params.get("page"),
									(String) params.get("nearby"), (String) params.get("category"), (String) params.get("region"));
					results.put(1, directoryHome);
					params.clear();
					break;

				case DataType.EVENTS_HOME:// 获取event列表
					SparseArray<Object> eventsHome = dataProvider
							.getEventsHome(appContext, (Integer) params.get("page"),
									(String) params.get("nearby"),(String) params.get("category"), (String) params.get("region"), (String) params.get("date"));
					results.put(1, eventsHome);
					params.clear();
					break;

				case DataType.GUIDES_HOME:// 获取指南列表
					SparseArray<Object> guideHome = dataProvider
							.getGuideHome(appContext, (Integer) params.get("page"));
					results.put(1, guideHome);
					params.clear();
					break;

				case DataType.NEWS_HOME:// 获取news列表
					SparseArray<Object> newsHome = dataProvider
							.getNewsHome(appContext, (Integer) params.get("page"),
									(String) params.get("cat_id"));
					results.put(1, newsHome);
					params.clear();
					break;

				case DataType.GALLERY_HOME:// 获取photo列表数据
					SparseArray<Object> galleryHome = dataProvider
							.getGalleryHome(appContext, (Integer) params.get("page"));
					results.put(1, galleryHome);
					params.clear();
					break;

				case DataType.VIDEO_HOME:// 获取video列表数据
					SparseArray<Object> videoHome = dataProvider
							.getVideoHome(appContext, (Integer) params.get("page"));
					results.put(1, videoHome);
					params.clear();
					break;
					
				case DataType.PHOTO_WALL:// 获取Photo Wall列表数据
					SparseArray<Object> photoWallHome = dataProvider
							.getPhotoWallHome(appContext, (Integer) params.get("page"), (String) params.get("channel"), (String) params.get("giid"));
					results.put(1, photoWallHome);
					params.clear();
					break;
					
				case DataType.SEARCH:// 获取搜索结果
					SparseArray<Object> searchResult = dataProvider
							.getSearch(appContext, (Integer) params.get("page"),
									(Integer) params.get("category"), (String) params.get("content"));
					results.put(1, searchResult);
					params.clear();
					break;
					
				case DataType.FAVOURITES:// 获取我的收藏列表数据
					SparseArray<Object> favouritesHome = dataProvider
							.getMyFavourites(appContext, (Integer) params.get("page"),
									(String) params.get("type_id"));
					results.put(1, favouritesHome);
					params.clear();
					break;
					
				case DataType.MY_COMMENTS:// 获取我的评论列表数据
					SparseArray<Object> commentHome = dataProvider
							.getMyComments(appContext, (Integer) params.get("page"),
									(String) params.get("category"));
					results.put(1, commentHome);
					params.clear();
					break;
					
				case DataType.MY_REVIEW_COMMENTS:// 获取我的评论和回复列表数据
					SparseArray<Object> reviewHome = dataProvider
							.getMyReviewAndComments(appContext, (Integer) params.get("page"),
									(String) params.get("type_id"));
					results.put(1, reviewHome);
					params.clear();
					break;
					
				case DataType.DOWNISSUE_HOME:// 获取download问题数据
					SparseArray<Object> downIssueHome = dataProvider
							.getDownIssueHome(appContext, (Integer) params.get("page"));
					results.put(1, downIssueHome);
					params.clear();
					break;
					
				case DataType.UPDATE_EVENT:// 提交个人活动信息
					SparseArray<Object> updateEvent = dataProvider
							.commitUpdateEvent(appContext,
									(EventInfo) params.get("eventinfo"), (UserInfo) params.get("userinfo"));
					results.put(1, updateEvent);
					params.clear();
					break;
					
				case DataType.UPDATE_VENUE:// 提交个人场地信息
					SparseArray<Object> updateVenue = dataProvider
							.commitUpdateVenue(appContext,
									(VenueInfo) params.get("venueifno"), (UserInfo) params.get("userinfo"));
					results.put(1, updateVenue);
					params.clear();
					break;
					
				case DataType.AROUND_ME:// 获取around me列表数据
					SparseArray<Object> aroundMe = dataProvider
							.getAroundMe(appContext,(String) params.get("type_id"));
					results.put(1, aroundMe);
					params.clear();
					break;
					
				case DataType.GET_ISSUE_URL:// 下载pdf
					SparseArray<Object> pdfResult = dataProvider
							.getPdfUrl(appContext,(String) params.get("id"));
					results.put(1, pdfResult);
					params.clear();
					break;
					
				case DataType.UPLOAD_VENUE_EVENT_PHOTO:// 上传图片地某个活动和场地
					SparseArray<Object> uploadVenueEventPhoto = dataProvider
							.uploadVenueEventPhoto(appContext,(String) params.get("cat_id"),
									(String) params.get("target_id"), (String) params.get("photopath"));
					results.put(1, uploadVenueEventPhoto);
					params.clear();
					break;
					
				case DataType.UPLOAD_ITEM:// 获取上传图片或者评论的item信息
					SparseArray<Object> uploadItemResult = dataProvider
							.getUploadItem(appContext,(String) params.get("cat_id"));
					results.put(1, uploadItemResult);
					params.clear();
					break;
					
				case DataType.FORGOT_PWD:// 忘记密码
					SparseArray<Object> forgetPwdResult = dataProvider
							.forgotPwd(appContext,(String) params.get("email"));
					results.put(1, forgetPwdResult);
					params.clear();
					break;
					
				case DataType.SUBMIT_CONTACTUS:// 提交Contact Us
					SparseArray<Object> submitContactUs = dataProvider
							.submitContactUs(appContext, (String) params.get("realname"), 
									(String) params.get("email"), (String) params.get("subject"),
									(String) params.get("department_id"), (String) params.get("message"));
					results.put(1, submitContactUs);
					params.clear();
					break;

				// An unrecognised type calls no provider and leaves the map uncleared. The message
				// still goes out with only the key in the results.
				default:
					break;
				}
			} else {
				// Logged only; control falls through to the dispatch step, so the receiver still
				// gets a reply.
				MyLogger.e(TAG, "mapkey is null!");
			}

			// The provider work has already run by now, so this check only stops the result from
			// reaching a handler whose task was cancelled.
			if (!asyncTask.isCancelled()) {

				// 发送请求结果给注册的引用handler进行处理
				MessageDispatcher.sendMessage(appHandler,
						MessageType.REQUIRE_DATA_FINISHED, dataType, results);

			}

			// Dropping the reference means this instance no longer keeps the handler reachable
			// after it has reported.
			appHandler = null;

		}

	}

}
