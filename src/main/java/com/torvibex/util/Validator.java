/*
 * Stateless checks on text typed by the user or sent by the server: non-blank and not the word
 * "null", email and phone shape by regular expression, and length ranges for password and
 * username. Every check returns false for null.
 */
package com.torvibex.util;

import java.util.regex.Pattern;

/**
 * Checks of text the user types or the server sends.
 */
public class Validator {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * An optional leading plus, then 6 to 20 characters that are each a digit, space or hyphen; a
	 * letter anywhere fails.
	 */
	private static final Pattern MOBILE_PHONE = Pattern.compile("^\\+?[0-9 -]{6,20}$");

	public static boolean isEffective(String text) {
		// Both checks work on the trimmed text, so "  null " counts as not effective, just as an
		// all-space string does.
		return text != null && text.trim().length() > 0 && !"null".equals(text.trim());
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isMobilePhone(String phone) {
		return phone != null && MOBILE_PHONE.matcher(phone).matches();
	}

	public static boolean isPasswLength(String password) {
		return password != null && password.length() >= 6 && password.length() <= 20;
	}

	public static boolean isUsernameLength(String username) {
		return username != null && username.length() >= 3 && username.length() <= 20;
	}
}
