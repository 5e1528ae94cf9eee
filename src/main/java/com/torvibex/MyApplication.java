/*
 * Screens send a REQUIRE_DATA map to the static handler, and RequireHandler on the main thread
 * tells the caller to show its dialog. It then runs DataReuireOperate on the data pool with a
 * reply handler made for that one request, and that reply handler forwards the result to the
 * caller. getHandler returns null until onCreate has run. onCreate sizes the pool before it sends
 * the first request.
 */
package com.torvibex;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.base.threadpool.GrandCentralPool;
import com.torvibex.constant.DataType;
import com.torvibex.datacenter.DataReuireOperate;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;

/**
 * The application: starts the thread pools and the app-init request, and relays every screen's
 * data request to DataReuireOperate and its result back to the screen's handler.
 */
public class MyApplication extends Application {

	private static final String TAG = "MyApplication";

	/**
	 * Assigned once in onCreate; every screen reaches RequireHandler through getHandler.
	 */
	private static Handler handler;

	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new RequireHandler(this);
		// Pool size is the core count plus one; for example, 4 cores give 5.
		GrandCentralPool.init(Runtime.getRuntime().availableProcessors() + 1);

		// 应用初始化: restores the login state, the city and the update flag
		ArrayMap<String, Object> param = new ArrayMap<String, Object>();
		// This map carries no CallBackHandler, so callBackHandler in RequireHandler is null for
		// this request.
		param.put("MapKey", TAG + DataType.APP_INIT);
		param.put("DataType", DataType.APP_INIT);
		MessageDispatcher.sendMessage(handler, MessageType.REQUIRE_DATA, param);
	}

	public static Handler getHandler() {
		return handler;
	}

	/**
	 * Synchronized so that two first calls racing each other still create only one tracker.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		}
		return mTracker;
	}

	/**
	 * Takes a request map (MessageType.REQUIRE_DATA): tells the caller's CallBackHandler to show its dialog
	 * (MessageType.SHOW_DIALOG), runs the request on the data pool, then hands it the provider's result (MessageType.REQUIRE_DATA_FINISHED)
	 * and closes the dialog (MessageType.CLOSE_DIALOG), each with arg1 = DataType.
	 */
	private static class RequireHandler extends Handler {

		/**
		 * The application context, held so that the static handler keeps no screen alive.
		 */
		private final Context appContext;

		RequireHandler(Context context) {
			// Request handling and replies both run on the UI thread; only the DataReuireOperate
			// work moves to the pool.
			super(Looper.getMainLooper());
			appContext = context;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MessageType.REQUIRE_DATA) {
				return;
			}
			@SuppressWarnings("unchecked")
			final ArrayMap<String, Object> params = (ArrayMap<String, Object>) msg.obj;
			// DataReuireOperate clears the map, so the caller's handler is taken out first
			final Handler callBackHandler = (Handler) params.get("CallBackHandler");
			// Every request map must carry an Integer under DataType, because unboxing a missing
			// one throws.
			MessageDispatcher.sendMessage(callBackHandler, MessageType.SHOW_DIALOG, (Integer) params.get("DataType"), null);

			// One reply handler per request captures that request's callBackHandler, so results of
			// requests in flight together each reach the screen that asked.
			final Handler replyHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message reply) {
					SparseArray<?> results = (SparseArray<?>) reply.obj;
					// arg1 is passed through from the reply, and only the value under key 1 of the
					// SparseArray goes on to the screen.
					MessageDispatcher.sendMessage(callBackHandler, MessageType.REQUIRE_DATA_FINISHED, reply.arg1, results.get(1));
					MessageDispatcher.sendMessage(callBackHandler, MessageType.CLOSE_DIALOG, reply.arg1, null);
				}
			};
			GrandCentralPool.executeDataAsyncTask(new AsyncTask<Object, Object, Object>() {
				@Override
				protected Object doInBackground(Object... objects) {
					// The result travels only through replyHandler; doInBackground returns null
					// and no onPostExecute is defined.
					new DataReuireOperate(appContext, replyHandler, params).requireOprate(this);
					return null;
				}
			});
		}
	}
}
