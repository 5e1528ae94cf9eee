/*
 * One static client with 15 s connect and 30 s read timeouts serves every call. postString and
 * getString both go through execute, which blocks the calling thread and turns any failure into
 * null, so they belong on a worker thread. downImgAsync runs on OkHttp's own threads and posts
 * both its success and its error through a main-looper handler.
 */
package com.torvibex.base.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.torvibex.util.MyLogger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * HTTP through one OkHttp client: synchronous text requests for the data thread, and image
 * downloads delivered on the main thread.
 */
public class OKHttpClientManager {

	private static final String TAG = "OKHttpClientManager";

	/**
	 * Shared so that all requests use the same timeouts and connection pool.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	static {
		client.setConnectTimeout(15, TimeUnit.SECONDS);
		client.setReadTimeout(30, TimeUnit.SECONDS);
	}

	/**
	 * Both methods are called on the main thread by downImgAsync.
	 */
	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}

	/**
	 * POSTs the map as a form; a null value is left out. Returns the body text, or null on failure.
	 */
	public static String postString(String url, ArrayMap<String, String> params) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				// Entries with a null value are skipped, so they are not sent at all.
				if (params.valueAt(i) != null) {
					builder.add(params.keyAt(i), params.valueAt(i));
				}
			}
		}
		return execute(new Request.Builder().url(url).post(builder.build()).build());
	}

	public static String getString(String url) {
		return execute(new Request.Builder().url(url).build());
	}

	private static String execute(Request request) {
		try {
			Response response = client.newCall(request).execute();
			// A non-2xx status is logged with its code and returns null, the same as a network
			// error, so callers cannot tell the two apart.
			if (response.isSuccessful()) {
				// Reads the whole body into memory as one string.
				return response.body().string();
			}
			MyLogger.e(TAG, request.urlString() + " answered " + response.code());
		} catch (Exception e) {
			MyLogger.e(TAG, request.urlString() + ": " + e.getMessage());
		}
		return null;
	}

	public static void downImgAsync(String url, final ResultCallback callback) {
		final Request request = new Request.Builder().url(url).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request failed, final IOException e) {
				deliverError(callback, request, e);
			}

			@Override
			public void onResponse(Response response) {
				try {
					// decodeStream returns null when the bytes are not an image; that case is
					// turned into an IOException so it takes the error path.
					final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
					if (bitmap == null) {
						throw new IOException("not an image: " + request.urlString());
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// The callback is raw and receives a Bitmap, so callers declare
							// ResultCallback<Bitmap>.
							callback.onResponse(bitmap);
						}
					});
				} catch (IOException e) {
					deliverError(callback, request, e);
				}
			}
		});
	}

	private static void deliverError(final ResultCallback callback, final Request request, final Exception e) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}
}
