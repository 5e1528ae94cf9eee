/*
 * Central constants: a debug switch, storage paths under the external storage root, app
 * identification strings, the cache expiry period and the codes for profile edit actions.
 */
package com.torvibex.util;

import android.os.Environment;

/**
 * app constants
 *
 */
public class MyConstant {

  private static final String TAG = "MyConstant";

  /**
   * When false, MyLogger prints nothing at any level.
   */
  public static final boolean DEBUG = false ;

  private static volatile MyConstant instance = null;

  /***  twitter */
  public final static String TWITTER_APPKEY = "YOUR_TWITTER_APP_KEY";

  public final static String TWITTER_APPSECRET = "YOUR_TWITTER_APP_SECRET";

  /**
   * base path
   */
  public static String BASE_PATH = Environment.getExternalStorageDirectory()
          .getPath() + "/thats";

  /**
   * These paths are computed once when the class loads, so assigning BASE_PATH later does not
   * change them.
   */
  public static String photoWallPath = BASE_PATH + "/photowall/";

  public static String pdfPath = BASE_PATH + "/pdf/";

  public static String apkPath = BASE_PATH + "/";

  /**
   * Unlike the other directory paths, avatarPath has no trailing separator.
   */
  public static String avatarPath = BASE_PATH;

  public static String adPath = BASE_PATH + "/ad.thats";

  /**
   * The trailing slash matters because CacheSqliteHelper appends its database file name directly
   * to this path.
   */
  public static String dbCache = BASE_PATH + "/dbcache/";

  /**
   * version
   */
  public static final String VERSION = "1.0.3";

  /**
   * os version
   */
  public static final String OS = "android";

  public static final String KEY = "thats";

  /**
   * db cache expiry time (seconds)
   */
  public static final long clearCacheTime = 30 * 24 * 60 * 60;

  /**
   * external storage dir
   */
  public static final String IMAGE_DIR = Environment
          .getExternalStorageDirectory() + "";


  /***
   * user ModifyAction
   *
   */
  public interface ModifyAction {
    /** modify nick name */
    int MODIFY_NICKNAME = 101;
    /** modify phone number */
    int MODIFY_PHONE = 102;
    /** modify email */
    int MODIFY_EMAIL = 103;
  }

  public static final String BAIDU_PUSH_APIKEY = "YOUR_BAIDU_PUSH_API_KEY";

}
