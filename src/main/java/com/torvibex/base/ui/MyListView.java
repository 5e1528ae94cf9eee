/*
 * Makes a ListView measure all its rows when its parent gives it unlimited height, switched by
 * isInScrollView.
 */
package com.torvibex.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that can sit inside a ScrollView. A ScrollView measures its content with no height
 * limit, and a plain ListView then shows a single row; while in a scroll view this list measures
 * itself to the full height of all its rows instead. setInScrollView(false) turns that off for
 * lists that scroll on their own.
 */
public class MyListView extends ListView {

	/**
	 * True by default: several screens nest the list in a ScrollView without calling
	 * setInScrollView.
	 */
	private boolean isInScrollView = true;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setInScrollView(boolean inScrollView) {
		// Lays out again only on a real change, because the flag matters only at the next measure.
		if (isInScrollView != inScrollView) {
			isInScrollView = inScrollView;
			requestLayout();
		}
	}

	/**
	 * Only an unbounded height (what a ScrollView gives) is replaced, so a list given a fixed or
	 * bounded height, as in the popups, still scrolls within it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isInScrollView
				&& MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
			// MeasureSpec. AT_MOST with it makes ListView add up every row's height instead of
			// measuring one row.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
