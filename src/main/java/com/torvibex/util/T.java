/*
 * Shows short or long toast messages, skipping any text that Validator.isEffective rejects.
 */
package com.torvibex.util;

import android.content.Context;
import android.widget.Toast;

public class T {
	public static void shortToast(Context context, String text){
		if (Validator.isEffective(text)) {
			// Any exception from building or showing the toast is printed and swallowed, never
			// reaching callers.
			try {
				Toast.makeText(context, text,Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	public static void longToast(Context context, String text){
		if (Validator.isEffective(text)) {
			try {
				Toast.makeText(context, text,Toast.LENGTH_LONG).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
