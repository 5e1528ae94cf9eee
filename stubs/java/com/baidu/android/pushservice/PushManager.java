/*
 * Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager, which is not
 * served. It does on this machine what the push service would hand back to the app: binding
 * (onBind), unbinding (onUnbind) and the app's tag set (onListTags, onSetTags, onDelTags),
 * delivered as broadcasts to the app's own package, so the manifest's registration of the app's
 * PushMessageReceiver is what connects them. The ids and the tag set are kept per app in
 * SharedPreferences. Only the members the app calls.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PushManager {

    static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    // extras of the broadcasts; PushMessageReceiver.onReceive unpacks them
    static final String EXTRA_METHOD = "method";
    static final String EXTRA_ERROR_CODE = "error_code";
    static final String EXTRA_REQUEST_ID = "request_id";
    static final String EXTRA_APP_ID = "app_id";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_TAGS = "tags";
    static final String EXTRA_SUCCESS_TAGS = "success_tags";
    static final String EXTRA_FAIL_TAGS = "fail_tags";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_DESCRIPTION = "description";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    static final String METHOD_BIND = "bind";
    static final String METHOD_UNBIND = "unbind";
    static final String METHOD_SET_TAGS = "set_tags";
    static final String METHOD_DEL_TAGS = "del_tags";
    static final String METHOD_LIST_TAGS = "list_tags";
    static final String METHOD_NOTIFICATION_ARRIVED = "notification_arrived";

    /** This stand-in's error code when every tag of a set or delete request failed. */
    static final int ERROR_ALL_TAGS_FAILED = 1;

    private static final String PREFS = "pushservice_standin";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_TAGS = "tags";
    private static final Random RANDOM = new Random();

    /** Binds the app (loginType 0: by API key); the result reaches the receiver's onBind. */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(KEY_CHANNEL_ID)) {
            sp.edit().putString(KEY_USER_ID, newId()).putString(KEY_CHANNEL_ID, newId()).apply();
        }
        Intent intent = result(context, METHOD_BIND, 0);
        intent.putExtra(EXTRA_APP_ID, String.valueOf(apiKey.hashCode() & Integer.MAX_VALUE));
        intent.putExtra(EXTRA_USER_ID, sp.getString(KEY_USER_ID, null));
        intent.putExtra(EXTRA_CHANNEL_ID, sp.getString(KEY_CHANNEL_ID, null));
        context.sendBroadcast(intent);
    }

    /** Unbinds the app; the result reaches the receiver's onUnbind. */
    public static void stopWork(Context context) {
        context.sendBroadcast(result(context, METHOD_UNBIND, 0));
    }

    /** The app's current tags reach the receiver's onListTags. */
    public static void listTags(Context context) {
        Intent intent = result(context, METHOD_LIST_TAGS, 0);
        intent.putStringArrayListExtra(EXTRA_TAGS, tags(context));
        context.sendBroadcast(intent);
    }

    /** Adds the tags to the app's set; an empty tag fails. The lists reach onSetTags. */
    public static void setTags(Context context, List<String> tags) {
        ArrayList<String> current = tags(context);
        ArrayList<String> success = new ArrayList<String>();
        ArrayList<String> fail = new ArrayList<String>();
        for (String tag : tags) {
            if (tag == null || tag.length() == 0) {
                fail.add(tag);
            } else {
                if (!current.contains(tag)) {
                    current.add(tag);
                }
                success.add(tag);
            }
        }
        saveTags(context, current);
        context.sendBroadcast(tagsResult(context, METHOD_SET_TAGS, success, fail));
    }

    /** Removes the tags from the app's set; a tag not in it fails. The lists reach onDelTags. */
    public static void delTags(Context context, List<String> tags) {
        ArrayList<String> current = tags(context);
        ArrayList<String> success = new ArrayList<String>();
        ArrayList<String> fail = new ArrayList<String>();
        for (String tag : tags) {
            if (current.remove(tag)) {
                success.add(tag);
            } else {
                fail.add(tag);
            }
        }
        saveTags(context, current);
        context.sendBroadcast(tagsResult(context, METHOD_DEL_TAGS, success, fail));
    }

    /** A broadcast to the app's own package, for the receiver its manifest registers. */
    static Intent toApp(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private static Intent result(Context context, String method, int errorCode) {
        Intent intent = toApp(context, ACTION_RECEIVE);
        intent.putExtra(EXTRA_METHOD, method);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        intent.putExtra(EXTRA_REQUEST_ID, newId());
        return intent;
    }

    private static Intent tagsResult(Context context, String method, ArrayList<String> success,
            ArrayList<String> fail) {
        Intent intent = result(context, method, success.isEmpty() ? ERROR_ALL_TAGS_FAILED : 0);
        intent.putStringArrayListExtra(EXTRA_SUCCESS_TAGS, success);
        intent.putStringArrayListExtra(EXTRA_FAIL_TAGS, fail);
        return intent;
    }

    private static ArrayList<String> tags(Context context) {
        ArrayList<String> tags = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(KEY_TAGS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                tags.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tags;
    }

    private static void saveTags(Context context, List<String> tags) {
        prefs(context).edit().putString(KEY_TAGS, new JSONArray(tags).toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String newId() {
        return String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE);
    }
}
