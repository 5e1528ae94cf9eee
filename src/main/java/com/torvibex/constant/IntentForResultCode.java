/*
 * Defines two separate sets of int codes. Request codes identify which screen was launched for a
 * result, and result codes identify what the returning screen reports. Within each set every value
 * is distinct, but the two sets overlap, so a check must compare against the right set.
 */
package com.torvibex.constant;

/**
 * <p>
 * IntentForResult 请求码标识
 * </p>
 */
public interface IntentForResultCode {

	/**
	 * Request codes cover 0x01–0x0e with each number used once, but they are declared out of
	 * numeric order, so scan the whole group before picking a new value.
	 */
	public static final int BASE_REQUESTCODE = 0x01;

	public static final int LOGIN_REQUESTCODE = 0x02;

	public static final int PHOTO_ZOOM_REQUESTCODE = 0x06;

	public static final int MODIFY_PASSWORD_REQUESTCODE = 0x07;

	public static final int PUBLISH_DISCUSS_REQUESTCODE = 0x08;

	public static final int LONGDISTANCE_COMMENT_REQUESTCODE = 0x0c;

	public static final int MODIFY_AVATAR_BY_CAMERA_REQUESTCODE = 0x05;

	public static final int MODIFY_AVATAR_BY_IMAGE_REQUESTCODE = 0x04;

	public static final int PUBLISH_DISCUSS_PHOTO_BY_IMAGE_REQUESTCODE = 0x09;

	public static final int SEARCH_VENUE_REQUESTCODE = 0x03;

	public static final int DISCUSS_COMMENT_REQUESTCODE = 0x0b;

	public static final int GO_AD_REQUESTCODE = 0x0e;

	public static final int REGISTER_REQUESTCODE = 0x0d;

	/**
	 * The value 0x0a is also BASE_RESULTCODE, and 0x0b–0x0e likewise appear in both sets. A
	 * request code and a result code with the same number are told apart only by which argument
	 * they are compared with.
	 */
	public static final int PUBLISH_DISCUSS_PHOTO_BY_CAMERA_REQUESTCODE = 0x0a;

	/**
	 * Result codes cover 0x0a–0x16 with no repeats, and declaration order differs from numeric
	 * order. For example, DISCUSS_COMMENT_RESULTCODE is 0x14 and sits between 0x0c and 0x0d in the
	 * listing.
	 */
	public static final int BASE_RESULTCODE = 0x0a;

	public static final int LOGIN_RESULTCODE = 0x0b;

	public static final int SEARCH_VENUE_RESULTCODE = 0x0c;

	public static final int DISCUSS_COMMENT_RESULTCODE = 0x14;

	public static final int MODIFY_NICKNAME_RESULTCODE = 0x0d;

	public static final int MODIFY_PHONE_RESULTCODE = 0x0e;

	public static final int MODIFY_EMAIL_RESULTCODE = 0x0f;

	public static final int MODIFY_PASSWORD_RESULTCODE = 0x10;

	public static final int PUBLISH_DISCUSS_RESULTCODE = 0x11;

	public static final int LONGDISTANCE_COMMENT_RESULTCODE = 0x15;

	public static final int PUBLISH_DISCUSS_PHOTO_BY_IMAGE_RESULTCODE = 0x12;

	public static final int REGISTER_RESULTCODE = 0x16;

	public static final int PUBLISH_DISCUSS_PHOTO_BY_CAMERA_RESULTCODE = 0x13;

}
