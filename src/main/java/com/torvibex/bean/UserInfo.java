/*
 * Holds the user's profile fields. They are filled from a JSON object whose key names are the
 * constants below, and the class is Serializable so the whole record can be written with Java
 * serialization.
 */
package com.torvibex.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The logged-in user's record.
 */
public class UserInfo implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable after changes that stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public static final String USERNAME_JSONKEY = "username";
	public static final String EMAIL_JSONKEY = "email";
	public static final String MOBILE_JSONKEY = "mobile";
	public static final String NICKNAME_JSONKEY = "nickname";
	/**
	 * Gender and country are read from the prefixed keys, not from plain gender or country keys.
	 */
	public static final String GENDER_JSONKEY = "sd_gender";
	public static final String COUNTRY_JSONKEY = "sd_country";
	public static final String AVATAR_JSONKEY = "avatar";
	public static final String CREATETIME_JSONKEY = "createtime";

	private String username;
	private String email;
	private String mobile;
	private String nickname;
	private String gender;
	private String country;
	private String avatar;
	/**
	 * Has no setter; only parseInfo fills it.
	 */
	private String createTime;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * Copies the present keys of json into info; false for a null json.
	 */
	public boolean parseInfo(JSONObject json, UserInfo info) {
		// A null json returns false and leaves every field of info unchanged.
		if (json == null) {
			return false;
		}
		// Each key falls back to the value info already has, so a partial object, such as one
		// holding only nickname, updates that field and keeps the rest. A non-string value is
		// stored as its text, for example the number 5 as "5".
		info.username = json.optString(USERNAME_JSONKEY, info.username);
		info.email = json.optString(EMAIL_JSONKEY, info.email);
		info.mobile = json.optString(MOBILE_JSONKEY, info.mobile);
		info.nickname = json.optString(NICKNAME_JSONKEY, info.nickname);
		info.gender = json.optString(GENDER_JSONKEY, info.gender);
		info.country = json.optString(COUNTRY_JSONKEY, info.country);
		info.avatar = json.optString(AVATAR_JSONKEY, info.avatar);
		info.createTime = json.optString(CREATETIME_JSONKEY, info.createTime);
		return true;
	}
}
