/*
 * A dialog picker with one wheel of strings. The constructor inflates its layout into
 * contentContainer, tags the submit and cancel buttons, and wraps the wheel's container in a
 * WheelSingle. setPicker has to run before setSelectOptions, setLabels or setCyclic, because
 * WheelSingle looks up its WheelView only there. Submit passes the wheel's current index to the
 * listener, and both buttons dismiss the dialog.
 */
package com.torvibex.base.ui.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvibex.R;
import com.torvibex.base.ui.pickerview.view.BasePickerView;
import com.torvibex.base.ui.pickerview.view.WheelSingle;

import java.util.List;

public class SinglePickerView<T> extends BasePickerView implements
		View.OnClickListener {

	WheelSingle<T> wheelOptions;
	private View btnSubmit, btnCancel;
	private static final String TAG_SUBMIT = "submit";
	private static final String TAG_CANCEL = "cancel";
	private TextView tvTitle;
	private OnSingleSelectListener singleSelectListener;

	public SinglePickerView(Context context) {
		super(context);
		LayoutInflater.from(context)
				.inflate(R.layout.pickerview_single, contentContainer);

		btnSubmit = findViewById(R.id.btnSubmit);
		// onClick tells the two buttons apart only by these string tags.
		btnSubmit.setTag(TAG_SUBMIT);
		btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setTag(TAG_CANCEL);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		final View optionspicker = findViewById(R.id.optionspicker);

		wheelOptions = new WheelSingle<T>(optionspicker);
	}

	public void setPicker(List<String> optionsItems) {
		wheelOptions.setPicker(optionsItems, false);
	}

	public void setSelectOptions(int option1) {
		wheelOptions.setCurrentItems(option1);
	}

	public void setLabels(String label1) {
		wheelOptions.setLabels(label1);
	}

	public void setCyclic(boolean cyclic) {
		wheelOptions.setCyclic(cyclic);
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		// Any tag other than TAG_CANCEL counts as submit.
		if (tag.equals(TAG_CANCEL)) {
			dismiss();
		} else {
			// With no listener set, submit only dismisses.
			if (singleSelectListener != null) {
				// This is an index into the list given to setPicker, not the string shown.
				int optionsCurrent = wheelOptions.getCurrent();
				singleSelectListener.onSingleSelect(optionsCurrent);
			}
			dismiss();
		}
	}

	public void setOnSingleSelectListener(
			OnSingleSelectListener singleSelectListener) {
		this.singleSelectListener = singleSelectListener;
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public interface OnSingleSelectListener {
		public void onSingleSelect(int option);
	}
}
