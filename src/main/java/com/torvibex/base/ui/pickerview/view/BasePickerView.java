/*
 * Puts a full-screen dimmed FrameLayout into the activity's content view and slides a bottom panel
 * in and out of it. show() adds the layer and starts the in animation; dismiss() starts the out
 * animation and posts removeTask to take the layer off once it ends. Whether the layer is
 * attached, together with isDismissing, decides what each call does, so repeated calls are
 * ignored.
 */
package com.torvibex.base.ui.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.torvibex.R;
import com.torvibex.base.ui.pickerview.utils.PickerViewAnimateUtil;

/**
 * Base of the bottom pickers: a dimmed layer over the whole activity with a panel at the bottom
 * (contentContainer) that subclasses fill. show() slides the panel in; dismiss(), or a tap on the
 * dimmed part, slides it out and takes the layer away. The context must be an Activity.
 */
public class BasePickerView {

	private static final int GRAVITY = Gravity.BOTTOM;

	protected ViewGroup contentContainer;
	private ViewGroup decorView;
	private ViewGroup rootView;
	private Animation inAnim;
	private Animation outAnim;
	/**
	 * True from dismiss() until removeTask runs, so a second dismiss() during the slide-out
	 * returns early instead of posting a second removal.
	 */
	private boolean isDismissing = false;

	private final Runnable removeTask = new Runnable() {
		@Override
		public void run() {
			decorView.removeView(rootView);
			// Resetting the flag here lets a later show() and dismiss() work again.
			isDismissing = false;
		}
	};

	public BasePickerView(Context context) {
		// The layer goes into android.R.id.content, so it covers the content view; a context that
		// is not an Activity fails this cast.
		decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView()
				.findViewById(android.R.id.content);

		rootView = new FrameLayout(context);
		rootView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootView.setBackgroundColor(context.getResources().getColor(R.color.vw_dim_bg));
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		contentContainer = new FrameLayout(context);
		// Clickable, so taps on the panel do not reach the dimmed layer and close it.
		contentContainer.setClickable(true);
		rootView.addView(contentContainer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, GRAVITY));

		inAnim = AnimationUtils.loadAnimation(context,
				PickerViewAnimateUtil.getAnimationResource(GRAVITY, true));
		outAnim = AnimationUtils.loadAnimation(context,
				PickerViewAnimateUtil.getAnimationResource(GRAVITY, false));
	}

	public void show() {
		// The layer is still attached during a slide-out, because it leaves only when removeTask
		// runs, so show() does nothing then.
		if (rootView.getParent() != null) {
			return;
		}
		decorView.addView(rootView);
		contentContainer.startAnimation(inAnim);
	}

	public void dismiss() {
		if (isDismissing || rootView.getParent() == null) {
			return;
		}
		isDismissing = true;
		contentContainer.startAnimation(outAnim);
		// Removal waits for the out animation's duration; removing the layer at once would cut the
		// slide-out off.
		decorView.postDelayed(removeTask, outAnim.getDuration());
	}

	public View findViewById(int id) {
		// Searches only the panel, where subclasses put their views.
		return contentContainer.findViewById(id);
	}
}
