/*
 * Draws a column of rows around a fractional scroll position, mPosition, and turns touches into
 * changes of it. Drags change it directly through setPosition. Flings and snaps run in mScroller
 * in pixel units, and computeScroll converts back by dividing by the row height. When a drag ends
 * without a fling, or once a fling stops, snap moves to the nearest whole row, which
 * getCurrentItem rounds to and wraps into the list when cyclic.
 */
package com.torvibex.base.ui.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.torvibex.R;
import com.torvibex.base.ui.pickerview.adapter.ArrayWheelAdapter;
import com.torvibex.base.ui.pickerview.adapter.WheelAdapter;
import com.torvibex.base.ui.pickerview.model.IPickerViewData;

/**
 * A vertical wheel of text rows: dragged or flung, it comes to rest with one row between the two
 * lines in the middle, and that row is the current item. When cyclic the rows repeat endlessly,
 * otherwise the wheel stops at the first and last row.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/**
	 * Row height is 1.8 times the text size: 18dp text gives 32.4dp rows.
	 */
	private static final float LINE_SPACING = 1.8f;
	private static final int SNAP_DURATION = 200;

	private WheelAdapter mAdapter;
	private String mLabel;
	private boolean isCyclic = false;
	private float mTextSize;
	/** Scroll position in rows: 2.0 means row 2 is on the centre line. */
	private float mPosition = 0;
	/**
	 * True from a fling until its scroller ends. While it is set, lifting the finger does not
	 * snap, so the fling is not cut short.
	 */
	private boolean isFlinging = false;
	private final Paint mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	private OverScroller mScroller;
	private GestureDetector mGestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOuterPaint.setColor(getResources().getColor(R.color.vw_text_light));
		mOuterPaint.setTextAlign(Paint.Align.CENTER);
		mCenterPaint.setColor(getResources().getColor(R.color.vw_text_dark));
		mCenterPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(getResources().getColor(R.color.vw_divider));
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		// The default of 18dp sets both paints and, through getItemHeight, the row height.
		setTextSize(18);
		mScroller = new OverScroller(context);
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						mScroller.forceFinished(true);
						isFlinging = false;
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
						// onScroll's distance is the previous point minus the current one, so
						// dragging up raises the position and brings later rows to the centre.
						setPosition(mPosition + distanceY / getItemHeight());
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							float velocityY) {
						float itemHeight = getItemHeight();
						// A cyclic wheel gets a huge range around 0, halved so it stays clear of
						// the int limits.
						int minY = isCyclic ? Integer.MIN_VALUE / 2 : 0;
						int maxY = isCyclic ? Integer.MAX_VALUE / 2
								: (int) (Math.max(0, getItemsCount() - 1) * itemHeight);
						// The velocity is negated to match onScroll's direction, so a downward
						// fling lowers the position.
						mScroller.fling(0, (int) (mPosition * itemHeight), 0, (int) -velocityY,
								0, 0, minY, maxY);
						isFlinging = true;
						postInvalidateOnAnimation();
						return true;
					}
				});
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mScroller.forceFinished(true);
		// Returns to the first row for the new data.
		mPosition = 0;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int currentItem) {
		mScroller.forceFinished(true);
		isFlinging = false;
		mPosition = 0;
		// Clamped to the list unless cyclic; a cyclic wheel keeps the raw value and getCurrentItem
		// wraps it.
		setPosition(currentItem);
	}

	/** Row text size in dp. */
	public void setTextSize(float size) {
		if (size > 0) {
			mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
					getResources().getDisplayMetrics());
			mOuterPaint.setTextSize(mTextSize);
			mCenterPaint.setTextSize(mTextSize);
			requestLayout();
			invalidate();
		}
	}

	/** A word drawn after the current item, e.g. a unit. */
	public void setLabel(String label) {
		mLabel = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		isCyclic = cyclic;
		// Applies the clamp again, so turning cyclic off pulls an out-of-range position back into
		// 0..count-1.
		setPosition(mPosition);
	}

	public int getCurrentItem() {
		int count = getItemsCount();
		if (count == 0) {
			return 0;
		}
		int index = Math.round(mPosition);
		if (isCyclic) {
			// Wraps negatives as well: position -1 with 5 rows gives ((-1%5)+5)%5 = 4.
			return ((index % count) + count) % count;
		}
		return Math.max(0, Math.min(count - 1, index));
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private float getItemHeight() {
		return mTextSize * LINE_SPACING;
	}

	private int getVisibleItems() {
		// Only an ArrayWheelAdapter with a positive length changes how many rows show; any other
		// adapter shows 5.
		if (mAdapter instanceof ArrayWheelAdapter && ((ArrayWheelAdapter) mAdapter).getLength() > 0) {
			return ((ArrayWheelAdapter) mAdapter).getLength();
		}
		return DEFAULT_VISIBLE_ITEMS;
	}

	private void setPosition(float position) {
		if (!isCyclic) {
			// With an empty adapter the inner max makes the upper bound 0, so the position becomes
			// 0.
			position = Math.max(0, Math.min(Math.max(0, getItemsCount() - 1), position));
		}
		mPosition = position;
		invalidate();
	}

	private String getContentText(Object item) {
		if (item == null) {
			return "";
		}
		if (item instanceof IPickerViewData) {
			return ((IPickerViewData) item).getPickerViewText();
		}
		return item.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height fits the visible rows plus padding, e.g. 5 rows of 32.4dp; the width comes from
		// the parent's spec.
		int height = (int) (getVisibleItems() * getItemHeight()) + getPaddingTop()
				+ getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = getItemHeight();
		// The centre row sits between two lines, half a row above and half a row below this point.
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mLinePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mLinePaint);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Shifts the baseline so the text is vertically centred on y; ascent is negative.
		float textOffset = -(mCenterPaint.ascent() + mCenterPaint.descent()) / 2;
		// Draws one extra row past each side so rows sliding in at the edges appear. With 5
		// visible rows at position 2.3 it draws rows -1 through 6.
		int half = getVisibleItems() / 2 + 1;
		int first = (int) Math.floor(mPosition) - half;
		int last = (int) Math.ceil(mPosition) + half;
		for (int i = first; i <= last; i++) {
			int index = i;
			if (isCyclic) {
				index = ((i % count) + count) % count;
			} else if (i < 0 || i >= count) {
				continue;
			}
			float y = centerY + (i - mPosition) * itemHeight;
			// A row within half a row of the centre is drawn dark; all others are drawn light.
			boolean isCenter = Math.abs(i - mPosition) < 0.5f;
			String text = getContentText(mAdapter.getItem(index));
			canvas.drawText(text, centerX, y + textOffset, isCenter ? mCenterPaint : mOuterPaint);
			if (isCenter && mLabel != null) {
				// The label goes past the text's right end, with a quarter of the text size as the
				// gap. Both strings are centre-aligned, hence the halves.
				float labelX = centerX + mCenterPaint.measureText(text) / 2
						+ mCenterPaint.measureText(mLabel) / 2 + mTextSize / 4;
				canvas.drawText(mLabel, labelX, y + textOffset, mCenterPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Snaps only when no fling took over; a fling snaps when it ends, in computeScroll.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !isFlinging) {
			snap();
		}
		if (getParent() != null) {
			// Keeps the parent from intercepting during the gesture and lets it intercept again on
			// up or cancel, so the wheel turns inside scrolling screens.
			getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
					&& action != MotionEvent.ACTION_CANCEL);
		}
		return handled || super.onTouchEvent(event);
	}

	/** Moves the nearest row onto the centre line. */
	private void snap() {
		float itemHeight = getItemHeight();
		int start = (int) (mPosition * itemHeight);
		// Ends on the nearest whole row: position 2.6 with 50px rows scrolls from 130 to 150.
		int end = (int) (Math.round(mPosition) * itemHeight);
		mScroller.startScroll(0, start, 0, end - start, SNAP_DURATION);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Turns the pixel offset back into rows; setPosition also clamps a non-cyclic wheel.
			setPosition(mScroller.getCurrY() / getItemHeight());
			postInvalidateOnAnimation();
		} else if (isFlinging) {
			// Fling finished: the flag is cleared and the wheel snaps onto a row.
			isFlinging = false;
			snap();
		}
	}
}
