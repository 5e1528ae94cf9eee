/*
 * Wraps android.util.Log behind static methods for five levels. Each overload without a tag uses
 * DEFAULT_TAG, and every call ends in print, which writes only when MyConstant.DEBUG is true.
 */
package com.torvibex.util;

import android.util.Log;

/**
 * Description The is used for logger
 *
 */
public class MyLogger {

    /** Log tag */
    private final static String DEFAULT_TAG = "Thats";

    private MyLogger() {
        // Throwing here blocks instances even when the private constructor is reached by
        // reflection.
        throw new UnsupportedOperationException("所有方法都是静态方法，不支持实例化！");
    }

    /**
     * These level codes only select which Log method print calls; they are not compared as a
     * threshold.
     */
    private final static int LEVEL_V = 1;

    private final static int LEVEL_D = 2;

    private final static int LEVEL_I = 3;

    private final static int LEVEL_W = 4;

    private final static int LEVEL_E = 5;

    public static void v(String msg) {
        v(DEFAULT_TAG, msg);
    }

    public static void v(String tag, String msg) {
        print(LEVEL_V, tag, msg);
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        print(LEVEL_D, tag, msg);
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        print(LEVEL_I, tag, msg);
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        print(LEVEL_W, tag, msg);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        print(LEVEL_E, tag, msg);
    }

    private static void print(int level, String tag, String msg) {
        // DEBUG is a compile-time false constant, so with the current setting every message is
        // dropped, though callers still build their message strings.
        if (MyConstant.DEBUG) {
            if (level == LEVEL_V) {
                Log.v(tag, msg);
            } else if (level == LEVEL_D) {
                Log.d(tag, msg);
            } else if (level == LEVEL_I) {
                Log.i(tag, msg);
            } else if (level == LEVEL_W) {
                Log.w(tag, msg);
            } else if (level == LEVEL_E) {
                Log.e(tag, msg);
            }
        }
    }

}
