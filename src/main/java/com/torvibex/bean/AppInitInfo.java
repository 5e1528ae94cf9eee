/*
 * Parses the app-initialization response into the target object and also writes results into the
 * MySharedPreferences singleton and MyConfig. parseInfo handles four independent sections in
 * order: latest version, current city, startup ad and login state. Each section runs only if its
 * key is present and delegates to the VersionUpgrade, CityInfo, AdInfo or UserInfo parser. An
 * exception stops the remaining sections and yields false, while preference writes already made
 * stay in place.
 */
package com.torvibex.bean;

import android.content.Context;

import org.json.JSONObject;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyConfig;
import com.torvibex.util.MySharedPreferences;
import com.torvibex.util.Validator;

/**
 * APP initialization, the return to the public information (version update , startup screen information, user information)
 * 
 * 
 */
public class AppInitInfo {
	private static final String TAG = AppInitInfo.class.getSimpleName();

	public static final String LAST_VERSION_JSON = "last_version";
	/**  Current City city */
	private static final String CURRENT_CITY_JSONKEY = "current_city";
	/**  Startup ad */
	private static final String APP_START_AD_JSONKEY = "app_start_ad";
	/**  User login state, 1 login , no login 0 */
	private static final String IS_LOGIN_JSONKEY = "is_login";
	private static final String TOKEN_JSONKEY = "token";
	private static final String USERINFO_JSONKEY = "user_data";

	private CityInfo currentCity;
	private VersionUpgrade versionUpgrade;
	private AdInfo adInfo;
	private int isLogin;
	private String token;
	private UserInfo userInfo;

	public CityInfo getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(CityInfo currentCity) {
		this.currentCity = currentCity;
	}

	public VersionUpgrade getVersionUpgrade() {
		return versionUpgrade;
	}

	public void setVersionUpgrade(VersionUpgrade versionUpgrade) {
		this.versionUpgrade = versionUpgrade;
	}

	public AdInfo getAdInfo() {
		return adInfo;
	}

	public void setAdInfo(AdInfo adInfo) {
		this.adInfo = adInfo;
	}

	public int getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Resolve AppInitInfo information .
	 * 
	 * @param context
	 * @param json
	 * @param appInitInfo
	 * @return
	 */
	public boolean parseInfo(Context context, JSONObject json,
			AppInitInfo appInitInfo) {
		boolean ret = false;
		if (json == null) {
			return ret;
		}
		try {
			// Latest version
			if (json.has(LAST_VERSION_JSON)) {
				VersionUpgrade versionUpgrade = new VersionUpgrade();
				JSONObject versionJsonObj = json
						.optJSONObject(LAST_VERSION_JSON);
				if (VersionUpgrade.parseInfo(versionJsonObj, versionUpgrade)) {
					// Version data is kept only when getSetUpdate(context) returns true; otherwise
					// nothing about the version is saved or set on appInitInfo.
					if (MySharedPreferences.getInstance().getSetUpdate(context)) {
						// When HardWare.needUpdateApk accepts the version, the update flag and the
						// whole VersionUpgrade are saved to preferences. appInitInfo receives the
						// version whether or not that check passes.
						if (HardWare.needUpdateApk(versionUpgrade.getVersion())) {
							MySharedPreferences.getInstance().setUpdateApk(
									context, true);
							MySharedPreferences.getInstance().setVersion(
									context, versionUpgrade);
						}
						appInitInfo.setVersionUpgrade(versionUpgrade);
					}
				}
			}
			// City
			if (json.has(CURRENT_CITY_JSONKEY)) {
				CityInfo cityInfo = new CityInfo();
				JSONObject cityInfojson = json
						.optJSONObject(CURRENT_CITY_JSONKEY);
				// A parsed city is both returned on appInitInfo and saved to preferences.
				if (cityInfo.parseInfo(cityInfojson, cityInfo)) {
					appInitInfo.setCurrentCity(cityInfo);
					if (cityInfo != null) {
						MySharedPreferences.getInstance().setCityInfo(context,
								cityInfo);
					}
				}
			}
			// Start ad
			if (json.has(APP_START_AD_JSONKEY)) {
				AdInfo adInfo = new AdInfo();
				JSONObject adInfojson = json
						.optJSONObject(APP_START_AD_JSONKEY);
				// The startup ad is only placed on appInitInfo and is never written to preferences
				// here.
				if (adInfo.parseInfo(adInfojson, adInfo)) {
					appInitInfo.setAdInfo(adInfo);
				}
			}
			// User login state
			if (json.has(IS_LOGIN_JSONKEY)) {
				// This writes the receiver's own isLogin field as well as the target's. A
				// non-numeric value reads as 0 through optInt's fallback.
				isLogin = json.optInt(IS_LOGIN_JSONKEY, 0);
				appInitInfo.setIsLogin(isLogin);
				// Only the values 1 and 0 trigger any action. Any other value is stored on the
				// objects but leaves preferences and MyConfig untouched.
				if (isLogin == 1) {
					MyConfig.setLogined(true);
					// The token is saved only when Validator.isEffective accepts it; otherwise the
					// previously stored token remains.
					if (json.has(TOKEN_JSONKEY)) {
						String token = json.optString(TOKEN_JSONKEY);
						if (Validator.isEffective(token)) {
							MySharedPreferences.getInstance().setToken(context,
									token);
							appInitInfo.setToken(token);
						}
					}
					if (json.has(USERINFO_JSONKEY)) {
						// getJSONObject throws when user_data is not an object. The whole parse
						// then returns false, with the login flag and token already set.
						JSONObject userInfoJson = json
								.getJSONObject(USERINFO_JSONKEY);
						UserInfo userInfo = new UserInfo();
						if (userInfo.parseInfo(userInfoJson, userInfo)) {
							MySharedPreferences.getInstance().setUserInfo(
									context, userInfo);
							appInitInfo.setUserInfo(userInfo);
						}

					}

				} else if (isLogin == 0) {
					MySharedPreferences.getInstance().setToken(context, "");
					MySharedPreferences.getInstance().setUserInfo(context, null);
				}
			}

			ret = true;
		} catch (Exception e) {

		}
		return ret;
	}

}
