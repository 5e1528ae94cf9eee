/*
 * Static helpers that turn app data into the text forms that requests and screens need. They build
 * a URL-encoded query string from a map, add size parameters to an image address, and give a month
 * and day as a short name and ordinal. They also render metres as m or km text, count the days
 * between two dates, and write a bitmap to a PNG file. None of them keeps state, and each catches
 * its own parse or I/O failure, falling back to its input, null, zero or a logged no-op.
 */
package com.torvibex.util;

import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions of request parameters, dates, distances and images.
 */
public class DataConverter {

	private static final String TAG = "DataConverter";

	/**
	 * Indexed by month - 1, so month 1 gives "Jan"; the range check in getEventDateFrom keeps the
	 * index within 0..11.
	 */
	private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * k1=v1&k2=v2 with URL-encoded values; a null value is sent empty.
	 */
	public static String createParamByMap(ArrayMap<String, String> params) {
		StringBuilder builder = new StringBuilder();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				// A separator goes before every pair but the first, so {a=1, b=null} gives
				// "a=1&b="; keys are appended without encoding, and only values pass through
				// urlEncode.
				if (builder.length() > 0) {
					builder.append('&');
				}
				String value = params.valueAt(i);
				builder.append(params.keyAt(i)).append('=').append(value == null ? "" : urlEncode(value));
			}
		}
		return builder.toString();
	}

	private static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	public static String urlDecode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * The server's image at the given size: width, height and crop mode as query parameters.
	 */
	public static String getCutImageUrl(String url, int width, int height, int mode) {
		if (!Validator.isEffective(url)) {
			return url;
		}
		// An existing query decides the separator, so "a.png?v=2" with 100, 80 and mode 1 becomes
		// "a.png?v=2&w=100&h=80&mode=1"; a null, blank or "null" address is returned as is.
		return url + (url.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height + "&mode=" + mode;
	}

	/**
	 * [0] the month's short name, [1] the two-digit day with its ordinal suffix, e.g. "05th".
	 */
	public static String[] getEventDateFrom(int month, int day) {
		// Only the general range 1..31 is checked, not the length of the given month, so day 31
		// passes for any month.
		if (month < 1 || month > 12 || day < 1 || day > 31) {
			return null;
		}
		String suffix = "th";
		// 11, 12 and 13 keep "th"; otherwise the last digit picks the suffix, e.g. 21 gives
		// "21st", 22 gives "22nd" and 3 gives "03rd".
		if (day < 11 || day > 13) {
			switch (day % 10) {
			case 1:
				suffix = "st";
				break;
			case 2:
				suffix = "nd";
				break;
			case 3:
				suffix = "rd";
				break;
			default:
				break;
			}
		}
		return new String[] { MONTHS[month - 1], String.format(Locale.US, "%02d", day) + suffix };
	}

	/**
	 * Metres as "850m", or kilometres with one decimal from 1000 m on, e.g. "1.2km".
	 */
	public static String getStringByDistance(String distance) {
		try {
			double metres = Double.parseDouble(distance);
			if (metres < 1000) {
				// The check runs before rounding, so 999.6 becomes "1000m" while 1000 becomes
				// "1.0km".
				return Math.round(metres) + "m";
			}
			// 1234 gives "1.2km"; Locale.US keeps the decimal separator a dot on every device.
			return String.format(Locale.US, "%.1fkm", metres / 1000);
		} catch (Exception e) {
			// Null or non-numeric text makes parseDouble throw, so the input comes back unchanged.
			return distance;
		}
	}

	/**
	 * Days from start to end, both yyyy-MM-dd; 0 when either cannot be read.
	 */
	public static long getDateDistance(String start, String end) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try {
			// The millisecond difference is divided by one day's milliseconds with integer
			// division, so a partial day is dropped and an end before the start gives a negative
			// count.
			return (format.parse(end).getTime() - format.parse(start).getTime()) / (24L * 60 * 60 * 1000);
		} catch (Exception e) {
			MyLogger.e(TAG, "getDateDistance: " + e.getMessage());
			return 0;
		}
	}

	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return;
		}
		File file = new File(path);
		// Missing parent folders are created first so the output stream can open the file.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			MyLogger.e(TAG, "saveBitmap: " + e.getMessage());
		}
	}

	public static String getCurDayTime() {
		// The current local time to the second, in a fixed pattern that does not depend on the
		// device locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
