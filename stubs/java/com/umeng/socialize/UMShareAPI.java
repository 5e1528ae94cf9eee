/*
 * Stand-in for the UMeng social share SDK's com.umeng.socialize.UMShareAPI, which is not served.
 * The app forwards activity results to it. The stand-in's shares are done when ShareAction has
 * handed their intent to the other app (and reported to the listener then), so no share waits
 * for an activity result.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI sInstance;

    public static UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /**
     * This stub does nothing here; UMeng's UMShareAPI passes the result on to the platform handler
     * that started the activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
