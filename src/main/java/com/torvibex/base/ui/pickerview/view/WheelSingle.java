/*
 * Wraps one WheelView found inside a container view and fills it with a list of strings. setPicker
 * must be called first. It looks up the wheel, installs a new adapter, resets the selection to the
 * first item and sets the text size. The other setters and getCurrent all act on that wheel.
 */
package com.torvibex.base.ui.pickerview.view;

import android.view.View;

import com.torvibex.R;
import com.torvibex.base.ui.pickerview.adapter.ArrayWheelAdapter;
import com.torvibex.base.ui.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.List;

public class WheelSingle<T> {

	private View view;
	private WheelView wv_option1;
	
	private List<String> mOptions1Items;
	private boolean linkage = false;

	public View getView() {
		return view;
	}

	public WheelSingle(View view) {
		super();
		this.view = view;
		setView(view);
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setPicker(ArrayList<String> optionsItems) {
		setPicker(optionsItems, false);
	}

	public void setPicker(List<String> options1Items, boolean linkage) {
		this.linkage = linkage;
		// 选项1
		mOptions1Items = options1Items;
		int displayItemCount = 4;
		wv_option1 = (WheelView) view.findViewById(R.id.options);
		wv_option1.setAdapter(new ArrayWheelAdapter<>(mOptions1Items,
				displayItemCount));
		// Each setPicker call replaces the adapter and resets the selection to 0, so
		// setCurrentItems must be called after it.
		wv_option1.setCurrentItem(0);
		int fontSize = 32;
		wv_option1.setTextSize(fontSize);

	}

	public void setLabels(String label1) {
		// A null label leaves any earlier label in place.
		if (label1 != null)
			wv_option1.setLabel(label1);
	}

	public void setCyclic(boolean cyclic1) {
		wv_option1.setCyclic(cyclic1);
	}

	public int getCurrent() {
		return wv_option1.getCurrentItem();
	}

	public void setCurrentItems(int option1) {
		wv_option1.setCurrentItem(option1);
	}
}
