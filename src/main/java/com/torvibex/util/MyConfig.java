/*
 * Holds process-wide app state: a singleton with a registry of Handlers keyed by int, plus static
 * accessors that keep the user id and user info in MySharedPreferences and hold the login flag in
 * memory.
 */
package com.torvibex.util;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.torvibex.bean.UserInfo;

/**
 * Description The is used for config
 *
 */
public class MyConfig {

    private SparseArray<Handler> handlers = null;

    private MyConfig(Context c) {
        handlers = new SparseArray<Handler>();
    }

    private volatile static MyConfig instance;

    //login state
    private static boolean isLogined ;

    public static MyConfig getInstance(Context c) {
        if (instance == null) {
            // The double-checked creation locks on MyConstant.class, not this class, and the
            // Context passed by the first caller is not kept.
            synchronized (MyConstant.class) {
                if (instance == null) {
                    instance = new MyConfig(c);
                }
            }
        }
        return instance;
    }

    public void registerHandler(int num, Handler targetHandler) {
        if (handlers != null) {
            // Registering a second Handler under the same number replaces the first.
            handlers.put(num, targetHandler);
        }
    }

   /****
     * get user id
     *
     * @param ctx
     * @return
     */
    public static String getUserId(Context ctx) {
        String userId = MySharedPreferences.getInstance().getUserId(ctx);
        return userId;
    }

    /****
     * set user id
     *
     * @param ctx
     * @param urid
     */
    public static void setUserId(Context ctx, String urid) {
        MySharedPreferences.getInstance().setUserId(ctx, urid);
    }

    public static void setUserInfo(Context ctx, UserInfo userInfo) {
        MySharedPreferences.getInstance().setUserInfo(ctx, userInfo);
    }

    public static UserInfo getUserInfo(Context ctx) {
        return MySharedPreferences.getInstance().getUserInfo(ctx);
    }

    /**
     * user is logined ?
     *
     * @param ctx
     * @return
     */
    public static boolean isLogined(Context ctx) {
        // Reads only the static flag, which starts false in each process and is not persisted; ctx
        // is not consulted.
        return isLogined;
    }

    /**
     * save logined state.
     *
     * @param flag
     */
    public static void setLogined(boolean flag) {
        isLogined = flag;
    }
}
