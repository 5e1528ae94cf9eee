/*
 * Builds a spinning progress dialog that a tap outside cannot close, leaving its message, showing
 * and dismissing to the caller.
 */
package com.torvibex.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {

	/**
	 * An unshown dialog; callers set its message, show and dismiss it.
	 */
	public static ProgressDialog getProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
