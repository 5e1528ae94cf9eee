/*
 * Wraps Handler sends in a null check, so callers can post to a screen's handler without testing
 * it first.
 */
package com.torvibex.message;

import android.os.Handler;
import android.os.Message;

/**
 * Sends messages to handlers; a null handler (a screen not created yet) drops the message.
 */
public class MessageDispatcher {

	public static void sendMessage(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	public static void sendMessage(Handler handler, int what, Object obj) {
		if (handler != null) {
			// Message.obtain takes a message from the pool, with the handler as its target.
			handler.sendMessage(Message.obtain(handler, what, obj));
		}
	}

	public static void sendMessage(Handler handler, int what, int arg1, Object obj) {
		if (handler != null) {
			// arg2 is always 0.
			handler.sendMessage(Message.obtain(handler, what, arg1, 0, obj));
		}
	}
}
