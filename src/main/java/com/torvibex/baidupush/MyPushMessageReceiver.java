package com.torvibex.baidupush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import org.json.JSONException;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.torvibex.MainActivity;
import com.torvibex.R;
import com.torvibex.bean.PushInfo;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.MyLogger;
import com.torvibex.util.MySharedPreferences;

import java.util.List;

/**
 *推送广播接收类
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
	private static final String TAG = "MyPushMessageReceiver";

	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		MyLogger.e(TAG, "onBind errorCode : " + errorCode + ",appid:" + appid
                + ",userId:" + userId + ",channelId:" + channelId
                + ",requestId:" + requestId);

		// Only a successful bind stores the channel id and notifies the main screen. On failure
		// the previously stored id is left as it was.
		if (errorCode == 0) {
			MySharedPreferences.setBaiduPushChannelId(context, channelId);
			// 通知主界面绑定成功
			MessageDispatcher.sendMessage(MainActivity.getHandler(), MessageType.BIND_SUCCESSED);
			
		}
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		MyLogger.e(TAG, "onMessage message : " + message + ",customContentString:" + customContentString);

		PushInfo info = PushInfo.parseInfo(message);
        // Nothing is shown when parseInfo returns null.
        if (info != null ) {
            NotificationManager ntfM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            //point to the intent that will be fired by the PendingIntent when the user clicks the Notification entry
            Intent intentNotification = new Intent(context, MainActivity.class);
            // NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP reuses
            // an existing MainActivity by closing the activities above it.
            intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            // unique data keeps each intent distinct
            intentNotification.setData(Uri.parse("custom://" + System.currentTimeMillis()));
            intentNotification.putExtra("PushInfo", info);
            
            // Each intent carries its own data URI, so request code 0 still yields a separate
            // PendingIntent per message, and UPDATE_CURRENT never overwrites an older one's
            // extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder;
            builder = new NotificationCompat.Builder(context);
            
            // From Lollipop the small icon is drawn from its alpha channel only, so a transparent
            // variant is paired with an accent colour.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            	builder.setSmallIcon(R.drawable.notify_trans);
            	builder.setColor(Color.parseColor("#FFE94424"));
            }else{
            	builder.setSmallIcon(R.drawable.notify);
            }
            
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setTicker("Receive a message from That's")
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(info.getTitle())
                    .setContentText(info.getContent())
                    .setContentIntent(pendingIntent);

            Notification ntf = builder.getNotification();
            
            ntf.flags = Notification.FLAG_AUTO_CANCEL;//Cancel when the user clicks the notification.
            // A fixed id makes every new message replace the previous notification instead of
            // adding another.
            int notificationId = 0;
            ntfM.notify(notificationId , ntf);
        }
	}

	/**
	 * 接收通知点击的函数。 注：推送通知被用户点击前，应用无法通过接口获取通知的内容。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		Log.e(TAG, "onNotificationClicked title:" + title + ",description:"
                + description + ",customContentString:"+ customContentString);

		updateContent(context, customContentString);
	}


	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param successTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param successTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {
		MyLogger.e(TAG, "onDelTags errorCode : " + errorCode);

		// errorCode 0 can still mean a partial result. If any tag failed, nothing is updated, so
		// the manager keeps its old tag and any pending city. Otherwise each deleted tag triggers
		// the matching re-set in the manager.
		if (errorCode == 0) {
			if (failTags != null && failTags.size() > 0) {
				// 有删除失败的tag时不处理
			}else if (successTags != null && successTags.size() >0){
				for (int i = 0; i< successTags.size(); i ++) {
					MyLogger.e(TAG, "the tag " + successTags.get(i) + " is deleted successfully");
					BaiduPushTagManager.getInstance(context).update(successTags.get(i));
				}
			}
		}else{
			MyLogger.e(TAG, "delete Tag Fail, Error Code: " + errorCode);
		}
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		MyLogger.e(TAG, "onListTags errorCode : " + errorCode);
		// A failed listing is only logged. The main screen receives the tag list only on success.
		if (errorCode == 0) {
			MyLogger.e(TAG, "onListTags tags : " + tags);
			// Callback to Activity
			MessageDispatcher.sendMessage(MainActivity.getHandler(), MessageType.GET_TAGS_SUCCESSED, tags);
		}
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		MyLogger.e(TAG, "onUnbind errorCode : " + errorCode);
	}

	private void updateContent(Context context, String content) {
		MyLogger.e("推送返回值updateContent" + content);
		try {
			
			// MainActivity is opened even when parseInfo returns null, and then it carries no
			// PushInfo extra. Any exception while parsing or starting is caught.
			PushInfo pushInfo = PushInfo.parseInfo(content);
			Intent intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if (pushInfo != null) {
				intent.putExtra("PushInfo", pushInfo);
			}
			context.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description,
			String customContentString) {
		MyLogger.e(
				TAG,
				"onNotificationArrived-->title:" + title + ",description:"
						+ description + ", customContentString:" + customContentString);
	}
}
