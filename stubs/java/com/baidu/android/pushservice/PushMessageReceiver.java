/*
 * Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushMessageReceiver, which is
 * not served. The app subclasses it and registers the subclass in its manifest for the actions
 * MESSAGE, RECEIVE and notification.CLICK; onReceive unpacks the broadcasts that the stand-in
 * PushManager and PushServerStandIn send into the eight callbacks the app overrides.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PushManager.ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(PushManager.EXTRA_MESSAGE),
                    intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
        } else if (PushManager.ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra(PushManager.EXTRA_TITLE),
                    intent.getStringExtra(PushManager.EXTRA_DESCRIPTION),
                    intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
        } else if (PushManager.ACTION_RECEIVE.equals(action)) {
            String method = intent.getStringExtra(PushManager.EXTRA_METHOD);
            int errorCode = intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, 0);
            String requestId = intent.getStringExtra(PushManager.EXTRA_REQUEST_ID);
            if (PushManager.METHOD_BIND.equals(method)) {
                onBind(context, errorCode, intent.getStringExtra(PushManager.EXTRA_APP_ID),
                        intent.getStringExtra(PushManager.EXTRA_USER_ID),
                        intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID), requestId);
            } else if (PushManager.METHOD_UNBIND.equals(method)) {
                onUnbind(context, errorCode, requestId);
            } else if (PushManager.METHOD_SET_TAGS.equals(method)) {
                onSetTags(context, errorCode,
                        intent.getStringArrayListExtra(PushManager.EXTRA_SUCCESS_TAGS),
                        intent.getStringArrayListExtra(PushManager.EXTRA_FAIL_TAGS), requestId);
            } else if (PushManager.METHOD_DEL_TAGS.equals(method)) {
                onDelTags(context, errorCode,
                        intent.getStringArrayListExtra(PushManager.EXTRA_SUCCESS_TAGS),
                        intent.getStringArrayListExtra(PushManager.EXTRA_FAIL_TAGS), requestId);
            } else if (PushManager.METHOD_LIST_TAGS.equals(method)) {
                onListTags(context, errorCode,
                        intent.getStringArrayListExtra(PushManager.EXTRA_TAGS), requestId);
            } else if (PushManager.METHOD_NOTIFICATION_ARRIVED.equals(method)) {
                onNotificationArrived(context, intent.getStringExtra(PushManager.EXTRA_TITLE),
                        intent.getStringExtra(PushManager.EXTRA_DESCRIPTION),
                        intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
            }
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags,
            String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
            String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContentString);
}
