/*
 * Displays one image through mMatrix, the only transform, with ScaleType.MATRIX so ImageView
 * applies it as it is. fitImage resets the matrix and records the fit scale mBaseScale whenever
 * the image or the view size changes. Pinch and double tap go through zoomTo and drags through
 * postTranslate; both end in checkBounds before the matrix is set on the view. getScale reads the
 * scale back from the matrix, so every zoom limit is measured against mBaseScale.
 */
package com.torvibex.base.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView for one full-screen picture: the picture first fits the view, then a pinch zooms
 * it (up to four times the fitted size), a drag moves a zoomed picture, and a double tap zooms in
 * two times at the tapped point or back to the fitted size. While the zoomed picture can still
 * move sideways it keeps horizontal drags from an enclosing ViewPager.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix mMatrix = new Matrix();
	/**
	 * Scratch buffer for Matrix.getValues, filled again on every getScale.
	 */
	private final float[] mValues = new float[9];
	private final RectF mRect = new RectF();
	/**
	 * Scale at which the whole image fits; zoom ranges from this to four times it.
	 */
	private float mBaseScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						// Clamped so a pinch never goes below the fitted size or above four times
						// it: at fit scale 0.5 the range is 0.5 to 2.0.
						float target = Math.max(mBaseScale,
								Math.min(mBaseScale * MAX_SCALE, scale * detector.getScaleFactor()));
						zoomTo(target, detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
						// A picture at fit scale is not dragged. The distances are negated because
						// onScroll gives the previous point minus the current one.
						if (getScale() > mBaseScale) {
							mMatrix.postTranslate(-distanceX, -distanceY);
							checkBounds();
							setImageMatrix(mMatrix);
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// The 1% tolerance lets float error at the fitted size still count as
						// unzoomed.
						if (getScale() > mBaseScale * 1.01f) {
							fitImage();
						} else {
							zoomTo(mBaseScale * DOUBLE_TAP_SCALE, e.getX(), e.getY());
						}
						return true;
					}
				});
	}

	/**
	 * setImageBitmap and setImageResource end here too. The super constructor calls this before
	 * the fields are set, hence the null check.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mValues != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change, such as a rotation, refits the image and drops any zoom.
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With two fingers down the parent is told not to intercept, so the pinch reaches the
		// scale detector.
		if (event.getPointerCount() > 1 && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumes the event, so the rest of the gesture keeps coming here.
		return true;
	}

	/**
	 * A zoomed picture that has more to show on that side scrolls itself, so a ViewPager does not
	 * take the drag.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (!mapImageRect()) {
			return false;
		}
		if (direction < 0) {
			// The 1px slack keeps float error at the edge from counting as room to scroll.
			return mRect.left < -1;
		}
		return mRect.right > getWidth() + 1;
	}

	/** Scales the picture to fit the view and centres it. */
	private void fitImage() {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		mMatrix.reset();
		if (drawable != null && width > 0 && height > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			int dw = drawable.getIntrinsicWidth();
			int dh = drawable.getIntrinsicHeight();
			// The smaller ratio makes both sides fit: a 1000x500 image in a 500x500 view gets 0.5
			// and is centred with 125px above and below.
			mBaseScale = Math.min(width * 1f / dw, height * 1f / dh);
			mMatrix.setScale(mBaseScale, mBaseScale);
			mMatrix.postTranslate((width - dw * mBaseScale) / 2f, (height - dh * mBaseScale) / 2f);
		} else {
			mBaseScale = 1f;
		}
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void zoomTo(float targetScale, float focusX, float focusY) {
		// postScale multiplies the current scale, so the factor is the target divided by the
		// current scale.
		float factor = targetScale / getScale();
		mMatrix.postScale(factor, factor, focusX, focusY);
		checkBounds();
		setImageMatrix(mMatrix);
	}

	/** The picture's bounds in view coordinates into mRect; false without a picture. */
	private boolean mapImageRect() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return false;
		}
		mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(mRect);
		return true;
	}

	/**
	 * Keeps the picture centred on an axis where it is smaller than the view, and leaves no gap at
	 * an edge where it is larger.
	 */
	private void checkBounds() {
		if (!mapImageRect()) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		float dx = 0;
		float dy = 0;
		if (mRect.width() <= width) {
			// Centres the picture: 300 wide in a 500 view with left at 50 moves by 100 - 50 = 50.
			dx = (width - mRect.width()) / 2f - mRect.left;
		} else if (mRect.left > 0) {
			dx = -mRect.left;
		} else if (mRect.right < width) {
			dx = width - mRect.right;
		}
		if (mRect.height() <= height) {
			dy = (height - mRect.height()) / 2f - mRect.top;
		} else if (mRect.top > 0) {
			dy = -mRect.top;
		} else if (mRect.bottom < height) {
			dy = height - mRect.bottom;
		}
		// Only mMatrix changes here; callers still call setImageMatrix afterwards.
		mMatrix.postTranslate(dx, dy);
	}
}
