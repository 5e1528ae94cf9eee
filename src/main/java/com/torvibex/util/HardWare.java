/*
 * Static device helpers: the base parameter map each request starts from (built from
 * MySharedPreferences and MyConstant), screen metrics and view sizing, network and VPN checks,
 * content-URI to path lookup, image cache paths, Base64 of a file, time formatting, keyboard
 * hiding, cache clearing and comparing the server's dotted version with the app's. The three
 * getBaseParams overloads chain: the one-argument form reads the stored city and delegates to the
 * city form, and the boolean form adds one flag to the one-argument result. None of the methods
 * keeps state of its own.
 */
package com.torvibex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.torvibex.user.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The device: screen, network, files, and the parameters every request carries.
 */
public class HardWare {

	private static final String TAG = "HardWare";

	/**
	 * The parameters every request carries: version, login token, city and the last known position.
	 */
	public static ArrayMap<String, String> getBaseParams(Context context) {
		// The city id is read from preferences at call time, so a newly picked city reaches the
		// very next request.
		return getBaseParams(context, MySharedPreferences.getInstance().getCityId(context));
	}

	public static ArrayMap<String, String> getBaseParams(Context context, boolean isKeepSignin) {
		ArrayMap<String, String> params = getBaseParams(context);
		// The flag is added to a complete base map, so it is sent along with version, token, city
		// and position; true sends "1".
		params.put("is_keep_sign", isKeepSignin ? "1" : "0");
		return params;
	}

	public static ArrayMap<String, String> getBaseParams(Context context, String cityId) {
		MySharedPreferences preferences = MySharedPreferences.getInstance();
		// Each call builds a new map, so a caller can add its own keys without affecting any other
		// request.
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("version", MyConstant.VERSION);
		// Values are put as the preferences return them; createParamByMap later sends a null value
		// as empty.
		params.put("token", preferences.getToken(context));
		params.put("city_id", cityId);
		params.put("lat", preferences.getMyLatitude(context));
		params.put("lng", preferences.getMyLongitude(context));
		return params;
	}

	public static void gotoLogin(Activity activity) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * Width is the screen width times widthFactor, height that width times heightFactor.
	 */
	public static void setViewLayoutParams(Context context, View view, double widthFactor, double heightFactor) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			// A view without layout params yet gets a plain ViewGroup.LayoutParams so width and
			// height can still be set.
			params = new ViewGroup.LayoutParams(0, 0);
		}
		params.width = (int) (getScreenWidth(context) * widthFactor);
		// Height derives from the computed width, which keeps the ratio: a 1080 px screen with
		// factors 0.5 and 0.75 gives 540 x 405.
		params.height = (int) (params.width * heightFactor);
		view.setLayoutParams(params);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as unavailable, and the active network
		// must be connected, not just connecting.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getCurDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static String getFilePathByUri(Context context, Uri uri) {
		// A file URI already carries the path; any other URI is resolved through the content
		// resolver's image DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first row is read; the result stays null when the query gives no cursor
				// or no rows.
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Where a downloaded image of this address is kept.
	 */
	public static String getImagePath(String url) {
		// String.valueOf turns a null address into "null" so it still hashes; the same address
		// always maps to the same hex-named file under photoWallPath.
		return MyConstant.photoWallPath + Integer.toHexString(String.valueOf(url).hashCode()) + ".png";
	}

	/**
	 * The file's bytes as Base64 text on one line, without a data-URI prefix.
	 */
	public static String base64Encode(String filePath) {
		try {
			InputStream in = new FileInputStream(filePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			// Reads in 8 KB chunks until read returns -1 at end of file.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			// NO_WRAP keeps the output free of line breaks; any failure is logged and gives an
			// empty string.
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			MyLogger.e(TAG, "base64Encode: " + e.getMessage());
			return "";
		}
	}

	/**
	 * A timestamp in seconds, formatted with the pattern.
	 */
	public static String timeStamp2Date(String timestamp, String pattern) {
		// The seconds are multiplied by 1000 for Date's milliseconds, so "60" is one minute after
		// the epoch; a non-numeric timestamp throws NumberFormatException to the caller.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(timestamp) * 1000));
	}

	public static void closeKeyBoard(Context context, View view) {
		InputMethodManager manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			// Hides the soft keyboard attached to the view's window, and does nothing when the
			// input service is absent.
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void clearCache(Context context) {
		CacheSqliteHelper.getInstance(context).clearCache();
	}

	public static boolean isVpnUsed() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				String name = networkInterface.getName();
				// Any interface that is up and named with a "tun" or "ppp" prefix counts, and the
				// first match ends the scan.
				if (networkInterface.isUp() && (name.startsWith("tun") || name.startsWith("ppp"))) {
					return true;
				}
			}
		} catch (Exception e) {
			MyLogger.e(TAG, "isVpnUsed: " + e.getMessage());
		}
		return false;
	}

	/**
	 * True when the server's dotted version is newer than this app's.
	 */
	public static boolean needUpdateApk(String serverVersion) {
		if (!Validator.isEffective(serverVersion)) {
			return false;
		}
		// Only the server's string is trimmed, and both are split on a literal dot.
		String[] server = serverVersion.trim().split("\\.");
		String[] local = MyConstant.VERSION.split("\\.");
		try {
			// The shorter version is padded with zeros and the first differing part decides:
			// "1.0.4" against "1.0.3" gives true at index 2, "1.1" against "1.0.9" gives true at
			// index 1, and "1.0" against "1.0.0" is equal and falls through to false.
			for (int i = 0; i < Math.max(server.length, local.length); i++) {
				int s = i < server.length ? Integer.parseInt(server[i]) : 0;
				int l = i < local.length ? Integer.parseInt(local[i]) : 0;
				if (s != l) {
					return s > l;
				}
			}
		} catch (NumberFormatException e) {
			// A non-numeric part on either side is logged, and the method then returns false, so
			// no update is offered.
			MyLogger.e(TAG, "needUpdateApk: " + serverVersion);
		}
		return false;
	}
}
