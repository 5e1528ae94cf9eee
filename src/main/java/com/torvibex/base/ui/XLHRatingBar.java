/*
 * Draws five equal circles in a row: the first mCountSelected in the selected colour and the rest
 * in the normal colour. Size comes from a 12dp mark with a third of that as the gap.
 */
package com.torvibex.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.torvibex.R;

/**
 * A read-only rating of five marks in a row; the first setCountSelected(n) marks are filled with
 * the accent colour, the rest grey.
 */
public class XLHRatingBar extends View {

	private static final int COUNT_NUM = 5;
	private int mCountSelected = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mMarkSize;
	private int mMarkGap;
	private int mSelectedColor;
	private int mNormalColor;

	public XLHRatingBar(Context context) {
		this(context, null);
	}

	public XLHRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMarkSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		// The gap is a third of the mark: 12dp at density 2 gives 24px marks and 8px gaps.
		mMarkGap = mMarkSize / 3;
		mSelectedColor = getResources().getColor(R.color.vw_accent);
		mNormalColor = getResources().getColor(R.color.vw_divider);
	}

	/**
	 * Values below 0 show no filled mark, values above 5 show five.
	 */
	public void setCountSelected(int countSelected) {
		mCountSelected = Math.max(0, Math.min(COUNT_NUM, countSelected));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted width is five marks plus four gaps plus padding: with 24px marks and 8px
		// gaps, 5*24 + 4*8 = 152px.
		int width = getPaddingLeft() + getPaddingRight() + COUNT_NUM * mMarkSize
				+ (COUNT_NUM - 1) * mMarkGap;
		int height = getPaddingTop() + getPaddingBottom() + mMarkSize;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = mMarkSize / 2f;
		float cy = getPaddingTop() + radius;
		for (int i = 0; i < COUNT_NUM; i++) {
			mPaint.setColor(i < mCountSelected ? mSelectedColor : mNormalColor);
			// Circle i is centred half a mark after its left edge, and each next circle moves
			// right by one mark plus one gap.
			float cx = getPaddingLeft() + i * (mMarkSize + mMarkGap) + radius;
			canvas.drawCircle(cx, cy, radius, mPaint);
		}
	}
}
