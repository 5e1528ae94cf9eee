/*
 * The constructor builds both children once and reads the two attributes. After that, only the
 * view's selected state changes. LinearLayout passes setSelected on to its children, so the word's
 * ColorStateList and any selector on the icon follow it.
 */
package com.torvibex.base.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvibex.R;

/**
 * A bottom tab: an icon above a word, both given in the layout (app:itvIcon, app:itvText).
 * setITSelected marks the tab as the current one: the word turns to the accent colour and the
 * icon takes its selected state (an itvIcon selector with state_selected shows it).
 */
public class ImageTextView extends LinearLayout {

	private ImageView mImageView;
	private TextView mTextView;

	public ImageTextView(Context context) {
		this(context, null);
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// The tab itself takes the taps; its children are not made clickable.
		setClickable(true);

		// The icon is fixed at 24 dp square, whatever the drawable's own size.
		int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
				getResources().getDisplayMetrics());
		mImageView = new ImageView(context);
		mTextView = new TextView(context);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mTextView.setGravity(Gravity.CENTER);
		// The first matching state wins: selected gives the accent colour, and the empty set
		// matches everything else, giving the light colour.
		mTextView.setTextColor(new ColorStateList(
				new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { getResources().getColor(R.color.vw_accent),
						getResources().getColor(R.color.vw_text_light) }));

		// With null attrs, from the one-argument constructor, both attributes come back null,
		// leaving no icon and no text.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
		mImageView.setImageDrawable(a.getDrawable(R.styleable.ImageTextView_itvIcon));
		mTextView.setText(a.getString(R.styleable.ImageTextView_itvText));
		// Recycled once both values have been read.
		a.recycle();

		addView(mImageView, new LayoutParams(iconSize, iconSize));
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	public TextView getTextView() {
		return mTextView;
	}

	/**
	 * The selected state is passed on to the icon and the word.
	 */
	public void setITSelected(boolean selected) {
		// Only the selected state is set; the colours change through the state lists set up in the
		// constructor.
		setSelected(selected);
	}
}
