/*
 * Builds every server endpoint address by appending a path to BASE_URL, so all calls share one
 * scheme and host. Each value is a compile-time constant expression, so the Java compiler inlines
 * the concatenated text into every class that uses it. Changing BASE_URL therefore means
 * recompiling those classes too, not only this file. Several constants resolve to the same
 * address.
 */
package com.torvibex.constant;

/**
 * <p>
 * 接口地址
 * </p>
 * 
 */
public interface URLConstant {

	/**
	 * The base uses HTTPS and has no trailing slash, and every path below starts with "/", so
	 * joining them always yields exactly one separator.
	 */
	public static final String BASE_URL = "https://api.thatsmags.com";
	
	/**
	 * For example, this value is BASE_URL followed by "/public/appinit". HOME_HOME shares the same
	 * "/public" prefix.
	 */
	public static final String APPINIT_URL = BASE_URL + "/public/appinit";

	public static final String USERINFO_URL = BASE_URL
			+ "/usercenter/userinfo";

	public static final String CONTRIBUTE_ARTICLES_URL = BASE_URL
			+ "/longdistance/contribute";

	public static final String LONGDISTANCE_COMMENT_URL = BASE_URL
			+ "/longdistance/comment";

	public static final String LONGDISTANCE_HOME_URL = BASE_URL
			+ "/longdistance/home";

	public static final String FEEDBACK_URL = BASE_URL
			+ "/usercenter/feedback";

	public static final String BIND_PHONE_URL = BASE_URL
			+ "/usercenter/bindphone";

	public static final String BIND_QQ_URL = BASE_URL
			+ "/usercenter/bindqq";

	public static final String MODIFY_PASSWORD_URL = BASE_URL
			+ "/usercenter/modifypassword";

	public static final String UPDATE_USERINFO_URL = BASE_URL
			+ "/user/account/updateinfo";

	public static final String UPLOAD_AVATAR = BASE_URL
			+ "/user/account/avatar";

	public static final String LOGIN_URL = BASE_URL + "/user/account/login";

	public static final String REGISTER_URL = BASE_URL
			+ "/user/account/register";

	public static final String DISCUSS_HOME_URL = BASE_URL
			+ "/discuss/home";

	public static final String DISCUSS_COLLECT_URL = BASE_URL
			+ "/discuss/mycollect";

	public static final String COLLECT_DISCUSS_URL = BASE_URL
			+ "/discuss/collect";

	public static final String OPPOSITION_DISCUSS_URL = BASE_URL
			+ "/discuss/opposition";

	public static final String SUPPORT_DISCUSS_URL = BASE_URL
			+ "/discuss/support";

	public static final String UPLOAD_IMAGE = BASE_URL
			+ "/discuss/discussimg";

	public static final String DISCUSS_COMMENT_URL = BASE_URL
			+ "/discuss/comment";

	public static final String PUBLISH_DISCUSS_URL = BASE_URL
			+ "/discuss/publish";

	public static final String COMMENT_LIST_URL = BASE_URL
			+ "/discuss/commentlist";

	public static final String DELETE_DISCUSS_URL = BASE_URL
			+ "/discuss/delete";

	public static final String LOGINOUT_URL = BASE_URL
			+ "/user/account/logout";

	public static final String USER_SIGN_URL = BASE_URL
			+ "/usercenter/sign";

	public static final String FORGOT_PWD_COMMENTS_URL = BASE_URL
			+ "/user/account/findpwd";

	public static final String GALLERY_HOME_URL = BASE_URL
			+ "/gallery/list";

	public static final String GALLERY_PHOTOWALL_URL = BASE_URL
			+ "/gallery/photo";

	/**
	 * NEWS_HOME_URL, GUIDE_HOME_URL and VIDEO_HOME_URL all resolve to the same "/archive/list"
	 * address. Requests to them can therefore differ only in what else is sent with them.
	 */
	public static final String NEWS_HOME_URL = BASE_URL
			+ "/archive/list";

	public static final String EVENTS_HOME_URL = BASE_URL
			+ "/events/list";

	public static final String EVENTS_PHOTOWALL_URL = BASE_URL
			+ "/events/photo";

	public static final String GUIDE_HOME_URL = BASE_URL
			+ "/archive/list";

	public static final String DIRECTORY_HOME_URL = BASE_URL
			+ "/venue/list";

	public static final String DIRECTORY_PHOTOWALL_URL = BASE_URL
			+ "/venue/photo";

	public static final String VIDEO_HOME_URL = BASE_URL
			+ "/archive/list";

	public static final String SEARCH_URL = BASE_URL + "/archive/search";

	/**
	 * Saving events and saving venues use separate paths under "/user/archive", alongside
	 * UPLOAD_ITEM and UPLOAD_VENUEEVENT_PHOTO.
	 */
	public static final String UPDATE_EVENT_URL = BASE_URL
			+ "/user/archive/save-events";

	public static final String UPDATE_VENUE_URL = BASE_URL
			+ "/user/archive/save-venue";

	public static final String DOWNISSUE_HOME_URL = BASE_URL
			+ "/download/list";

	/**
	 * The list of issues and the file download both sit under the "/download" prefix.
	 */
	public static final String GET_PDF_URL = BASE_URL + "/download/dl";

	public static final String FAVOURITES_URL = BASE_URL
			+ "/user/favorite/list";

	/**
	 * This resolves to the same address as MY_REVIEW_AND_COMMENTS_URL.
	 */
	public static final String MY_COMMENTS_URL = BASE_URL
			+ "/user/plugin/comments/list";

	public static final String MY_REVIEW_AND_COMMENTS_URL = BASE_URL
			+ "/user/plugin/comments/list";

	public static final String AROUND_ME = BASE_URL + "/venue/around";

	public static final String COLLECT = BASE_URL
			+ "/user/favorite/add";
	
	/**
	 * Adding and removing favourites use sibling "/user/favorite" paths, and FAVOURITES_URL lists
	 * the saved items.
	 */
	public static final String CANEL_COLLECT = BASE_URL
			+ "/user/favorite/delete";
	
	public static final String HOME_HOME = BASE_URL
			+ "/public/apphome";

	public static final String UPLOAD_ITEM = BASE_URL
			+ "/user/archive/upload-item";

	public static final String UPLOAD_VENUEEVENT_PHOTO = BASE_URL
			+ "/user/archive/upload-img";
	
	/**
	 * This is written as a full literal rather than BASE_URL plus a path, so changing BASE_URL
	 * leaves this address unchanged.
	 */
	public static final String SUBMIT_CONTACTUS = "https://api.thatsmags.com/public/contact";
}
