/*
 * Shows a non-cyclic single-wheel picker over a list of strings and reports the chosen string
 * through OnSingleSelectedListener. The picker's index callback is turned into the item here, so
 * callers handle words rather than positions.
 */
package com.torvibex.util;

import android.app.Activity;

import com.torvibex.base.ui.pickerview.SinglePickerView;

import java.util.List;

/**
 * Bottom wheel pickers over a list of words.
 */
public class WheelDialogUtil {

	/**
	 * Shows a one-wheel picker over items, titled title, starting at defaultPos (-1, i.e. the
	 * current text is not in the list, starts at the first item). OK hands the picked word to
	 * listener; Cancel or a tap outside the panel closes it without a call.
	 */
	public static void showSingleDialog(Activity activity, String title, int defaultPos,
			final List<String> items, final OnSingleSelectedListener listener) {
		SinglePickerView<String> pickerView = new SinglePickerView<String>(activity);
		pickerView.setPicker(items);
		pickerView.setTitle(title);
		pickerView.setCyclic(false);
		// A negative default position is clamped to 0.
		pickerView.setSelectOptions(defaultPos < 0 ? 0 : defaultPos);
		pickerView.setOnSingleSelectListener(new SinglePickerView.OnSingleSelectListener() {
			@Override
			public void onSingleSelect(int option) {
				// A null listener or list, or an index outside the list, leads to no call at all
				// rather than an exception.
				if (listener != null && items != null && option >= 0 && option < items.size()) {
					listener.onSingleSelectedListener(items.get(option));
				}
			}
		});
		pickerView.show();
	}

	public interface OnSingleSelectedListener {
		void onSingleSelectedListener(String options);
	}
}
