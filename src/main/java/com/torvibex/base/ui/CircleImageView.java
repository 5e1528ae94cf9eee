/*
 * onSizeChanged rebuilds a circular clip path for each new size. onDraw clips the canvas to that
 * path around ImageView's own drawing, so the scale type and the drawable are left as they are.
 */
package com.torvibex.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn inside the largest circle that fits the view, for avatars.
 * Any drawable works, so Glide can load into it like into any ImageView.
 */
public class CircleImageView extends ImageView {

	private final Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClipPath.reset();
		// The circle is centred with a radius of half the shorter side; for example, 100×60 gives
		// centre (50, 30) and radius 30.
		mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saved and restored so that the clip does not carry over into later drawing on the same
		// canvas.
		int saveCount = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
