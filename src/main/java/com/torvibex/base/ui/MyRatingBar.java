/*
 * A RatingBar that snaps every rating change to a whole number of at least one: values below 1
 * become 1 and others are truncated toward zero.
 */
package com.torvibex.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class MyRatingBar extends RatingBar {

	public MyRatingBar(Context context) {
		super(context);
		setOnRatingBarChangeListener(changeListener);
	}

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnRatingBarChangeListener(changeListener);
	}

	/**
	 * This field initializer runs before the constructor bodies, so the listener is already set
	 * when they register it.
	 */
	RatingBar.OnRatingBarChangeListener changeListener = new OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			int ratingTemp;
			// Example: 0.5 becomes 1 and 3.7 becomes 3. Calling setRating again with a whole value
			// leaves it unchanged.
			if (rating < 1) {
				ratingTemp = 1;
			} else {
				ratingTemp = (int) rating;
			}
			ratingBar.setRating(ratingTemp);
		}
	};
}
