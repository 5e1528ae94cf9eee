/*
 * Grid that, when its parent gives it an unbounded height, asks for room for all its rows at once.
 */
package com.torvibex.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that sits inside a ScrollView, as the photo wall's grid does: measured with no height
 * limit, it takes the full height of all its rows (as MyListView does), so the ScrollView scrolls
 * through every photo instead of the grid showing one screenful.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// Integer.MAX_VALUE >> 2 fits beside the two mode bits of a MeasureSpec and is larger
			// than any real content, so AT_MOST lets the grid measure every row.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
