/*
 * Part of the Baidu push stand-in (not an SDK class): the push server's side, which the real
 * service receives from the network. Tests and the start push a message or a notification
 * through it; the message reaches the app's receiver as the MESSAGE broadcast (onMessage), a
 * notification as onNotificationArrived plus a shown notification whose click is the
 * notification.CLICK broadcast (onNotificationClicked).
 */
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PushServerStandIn {

    private static final String CHANNEL = "push";
    private static int sNotificationId = 0;

    /** A pass-through message: the receiver's onMessage. */
    public static void pushMessage(Context context, String message, String customContentString) {
        Intent intent = PushManager.toApp(context, PushManager.ACTION_MESSAGE);
        intent.putExtra(PushManager.EXTRA_MESSAGE, message);
        intent.putExtra(PushManager.EXTRA_CUSTOM_CONTENT, customContentString);
        context.sendBroadcast(intent);
    }

    /** A notification: shown by the service, onNotificationArrived, and on a click onNotificationClicked. */
    public static void pushNotification(Context context, String title, String description,
            String customContentString) {
        int id = ++sNotificationId;
        Intent click = PushManager.toApp(context, PushManager.ACTION_NOTIFICATION_CLICK);
        click.putExtra(PushManager.EXTRA_TITLE, title);
        click.putExtra(PushManager.EXTRA_DESCRIPTION, description);
        click.putExtra(PushManager.EXTRA_CUSTOM_CONTENT, customContentString);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, click, flags));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL);
        }
        manager.notify(id, builder.build());

        Intent arrived = PushManager.toApp(context, PushManager.ACTION_RECEIVE);
        arrived.putExtra(PushManager.EXTRA_METHOD, PushManager.METHOD_NOTIFICATION_ARRIVED);
        arrived.putExtra(PushManager.EXTRA_TITLE, title);
        arrived.putExtra(PushManager.EXTRA_DESCRIPTION, description);
        arrived.putExtra(PushManager.EXTRA_CUSTOM_CONTENT, customContentString);
        context.sendBroadcast(arrived);
    }
}
