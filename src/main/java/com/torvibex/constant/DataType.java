/*
 * Gives each client operation its own int code, from app start-up to submitting the contact form.
 * Code that receives or dispatches an operation can then tell it apart by value alone. Every value
 * is distinct and written in hex, but the range is not contiguous.
 */
package com.torvibex.constant;

/**
 * <p>
 * Intent命令标识
 * </p>
 */
public interface DataType {

	/**
	 * Codes in use are 0x01–0x06, then 0x0c–0x0d, then 0x18–0x2f with no gaps. A new operation
	 * should take an unused number such as 0x30, because a reused value makes two operations
	 * indistinguishable.
	 */
	public static final int APP_INIT = 0x01;

	public static final int USER_LOGITOUT = 0x02;

	public static final int USER_LOGIN = 0x03;

	public static final int USER_REGISTER = 0x04;

	public static final int MODIFY_USERINFO = 0x05;

	public static final int MODIFY_PASSWORD = 0x06;

	/**
	 * The numbering jumps here from 0x06 to 0x0c, so 0x07–0x0b are free.
	 */
	public static final int UPLOAD_AVATAR = 0x0c;

	public static final int DISCUSS_COMMENT = 0x0d;

	public static final int SEARCH_HOME = 0x1f;

	public static final int PHOTO_WALL = 0x1e;

	public static final int GALLERY_HOME = 0x1c;

	public static final int DIRECTORY_HOME = 0x18;

	public static final int EVENTS_HOME = 0x19;

	public static final int GUIDES_HOME = 0x1a;

	public static final int NEWS_HOME = 0x1b;

	public static final int VIDEO_HOME = 0x1d;

	public static final int SEARCH = 0x20;

	public static final int FAVOURITES = 0x21;

	public static final int MY_COMMENTS = 0x22;

	public static final int MY_REVIEW_COMMENTS = 0x23;

	public static final int DOWNISSUE_HOME = 0x24;

	public static final int UPDATE_EVENT = 0x25;

	public static final int UPDATE_VENUE = 0x26;

	public static final int AROUND_ME = 0x27;

	public static final int COLLECT = 0x28;

	public static final int HOME_HOME = 0x29;

	public static final int UPLOAD_ITEM = 0x2a;

	public static final int GET_ISSUE_URL = 0x2b;

	public static final int CANCEL_COLLECT = 0x2c;

	public static final int FORGOT_PWD = 0x2d;

	public static final int UPLOAD_VENUE_EVENT_PHOTO = 0x2e;

	/**
	 * This is the highest code currently in use.
	 */
	public static final int SUBMIT_CONTACTUS = 0x2f;
}
