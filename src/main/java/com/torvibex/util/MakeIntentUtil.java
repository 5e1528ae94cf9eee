/*
 * Turns an optional JSON payload string into the Intent to open, defaulting to MainActivity when
 * the payload is missing, has no id, or has an id without a specific case.
 */
package com.torvibex.util;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;
import com.torvibex.MainActivity;
import com.torvibex.constant.ActivityId;
import com.torvibex.base.webview.MyWebViewActivity;

public class MakeIntentUtil {

    private static final String TAG = "MakeIntentUtil";
    public static Intent makeIntent(Context context, String customString) throws JSONException {
        Intent targetIntent = null;
        // Payloads that Validator.isEffective rejects never reach the JSON parser; any other text
        // that is not valid JSON makes the constructor below throw JSONException to the caller.
        if (!Validator.isEffective(customString)) {
            targetIntent = new Intent();
            targetIntent.setClass(context.getApplicationContext(), MainActivity.class);
        } else {
            JSONObject customData = new JSONObject(customString);
            int actId;
            if(customData.has("id")){
                actId = customData.optInt("id", 0);
                MyLogger.e(TAG,"推送id:" + actId);
                // A negative id skips every branch and leaves targetIntent null, so {"id":-1}
                // returns null; an id that is not a number becomes 0 through optInt.
                if(actId >= 0) {
                    try {
                        switch (actId) {
                            case ActivityId.MainActivity:
                                targetIntent = new Intent();
                                targetIntent.setClass(context.getApplicationContext(), MainActivity.class);
                                break;
                            case ActivityId.WebViewActivity:
                                // optString gives an empty string when url is absent, so the web
                                // view still opens, with an empty webview_url extra.
                                String targetUrl = customData.optString("url");
                                MyLogger.e(TAG,"推送url:" + targetUrl);
                                targetIntent = new Intent(context.getApplicationContext(), MyWebViewActivity.class);
                                targetIntent.putExtra("webview_url", targetUrl);
                                break;
                            default:
                                targetIntent = new Intent();
                                targetIntent.setClass(context.getApplicationContext(), MainActivity.class);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                targetIntent = new Intent();
                targetIntent.setClass(context.getApplicationContext(), MainActivity.class);
            }
        }

        return targetIntent;
    }
}
