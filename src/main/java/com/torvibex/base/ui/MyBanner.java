/*
 * Shows a swipeable row of images in a ViewPager, with an optional bottom bar for title and page
 * number, and turns pages on a timer. setImages builds one ImageView per URL into mImageViews, and
 * both BannerPagerAdapter and the timer task read that list. Every page change goes through
 * onPageSelected to updateIndicator. The timer is one Handler with one Runnable, and startPlay
 * always removes pending posts before posting, so at most one turn is waiting. Attaching to a
 * window starts the timer and detaching stops it.
 */
package com.torvibex.base.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvibex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one page per image URL, swiped by hand or turned every delay time while auto
 * play is on. The screen loads each page's image itself through OnLoadImageListener. Style 5
 * shows a bar at the bottom with the page's title on the left and "page/count" on the right.
 * Clicks report the page 1-based (the first image is position 1).
 */
public class MyBanner extends FrameLayout {

	/** Number indicator with title. */
	public static final int NUM_INDICATOR_TITLE = 5;

	private ViewPager mViewPager;
	private LinearLayout mIndicatorBar;
	private TextView mTitleView;
	private TextView mNumView;
	/**
	 * Only NUM_INDICATOR_TITLE shows the bar; any other value hides it.
	 */
	private int mBannerStyle = 0;
	private int mDelayTime = 2000;
	private boolean isAutoPlay = true;
	private String[] mTitles;
	/**
	 * Holds the pages in order. The adapter returns these same views rather than new ones, so a
	 * page keeps the image its loader put in it.
	 */
	private final List<ImageView> mImageViews = new ArrayList<>();
	private OnBannerClickListener mOnBannerClickListener;
	/**
	 * Created with no Looper argument, so it posts to the thread that built the view.
	 */
	private final Handler mHandler = new Handler();

	private final Runnable mPlayTask = new Runnable() {
		@Override
		public void run() {
			int count = mImageViews.size();
			if (isAutoPlay && count > 1) {
				// Wraps to 0 after the last page: with 3 pages, from page 2 the next is (2+1)%3 =
				// 0.
				int next = (mViewPager.getCurrentItem() + 1) % count;
				// Back to the first page without sliding across all the others.
				mViewPager.setCurrentItem(next, next != 0);
				// Re-posts itself, so pages keep turning until stopPlay removes the task. If auto
				// play is off or fewer than two pages remain, the chain simply ends.
				mHandler.postDelayed(this, mDelayTime);
			}
		}
	};

	public MyBanner(Context context) {
		this(context, null);
	}

	public MyBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		// The pager is added first so the indicator bar, added later, draws on top of it.
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// 8dp in pixels; the bar uses half of it above and below the text.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
		mIndicatorBar = new LinearLayout(context);
		mIndicatorBar.setOrientation(LinearLayout.HORIZONTAL);
		mIndicatorBar.setGravity(Gravity.CENTER_VERTICAL);
		mIndicatorBar.setBackgroundColor(getResources().getColor(R.color.vw_bar_bg));
		mIndicatorBar.setPadding(padding, padding / 2, padding, padding / 2);
		mTitleView = new TextView(context);
		mTitleView.setTextColor(getResources().getColor(R.color.vw_white));
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTitleView.setSingleLine(true);
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		mNumView = new TextView(context);
		mNumView.setTextColor(getResources().getColor(R.color.vw_white));
		mNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mNumView.setPadding(padding, 0, 0, 0);
		// Zero width with weight 1 lets the title take all the space the number leaves, and it
		// ends in an ellipsis when too long.
		mIndicatorBar.addView(mTitleView, new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));
		mIndicatorBar.addView(mNumView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Hidden until updateIndicator finds style 5 and at least one page.
		mIndicatorBar.setVisibility(View.GONE);
		addView(mIndicatorBar, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		// Every page change, whether by hand or by the timer, refreshes the title and the number.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
	}

	/**
	 * A banner not given a fixed height takes the 14:9 shape the screens load the images in.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Example: width 700 px with a wrap_content or AT_MOST height gives 700*9/14 = 450 px.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * 9 / 14, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setBannerStyle(int bannerStyle) {
		mBannerStyle = bannerStyle;
		// Reapplies the bar at once for the page now showing.
		updateIndicator(mViewPager.getCurrentItem());
	}

	/** Time each page stays before the next one, in ms. */
	public void setDelayTime(int delayTime) {
		mDelayTime = delayTime;
	}

	/** Titles by page, in the order of the image list; set before setImages. */
	public void setBannerTitle(String[] titles) {
		mTitles = titles;
		updateIndicator(mViewPager.getCurrentItem());
	}

	/**
	 * Replaces the pages: one per URL, each handed to listener to load. Shows the first page and
	 * starts turning pages when auto play is on.
	 */
	public void setImages(List<String> imageUrls, OnLoadImageListener listener) {
		// Removes any pending turn scheduled for the old pages.
		stopPlay();
		mImageViews.clear();
		if (imageUrls != null) {
			for (int i = 0; i < imageUrls.size(); i++) {
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Captured per page as i+1, so tapping the first image reports 1.
				final int position = i + 1;
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnBannerClickListener != null) {
							mOnBannerClickListener.OnBannerClick(v, position);
						}
					}
				});
				// The loader is called before the view is in the pager; a null listener leaves the
				// page blank.
				if (listener != null) {
					listener.OnLoadImage(imageView, imageUrls.get(i));
				}
				mImageViews.add(imageView);
			}
		}
		// A fresh adapter each time makes the pager build its pages again from the new list.
		mViewPager.setAdapter(new BannerPagerAdapter());
		mViewPager.setCurrentItem(0, false);
		// Called directly so the bar is right even if selecting page 0 raises no page-change
		// event.
		updateIndicator(0);
		// Starts only when auto play is on and there are at least two pages.
		startPlay();
	}

	public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
		mOnBannerClickListener = onBannerClickListener;
	}

	/** Turns auto play on (pages turn every delay time) or off. */
	public void isAutoPlay(boolean isAutoPlay) {
		this.isAutoPlay = isAutoPlay;
		if (isAutoPlay) {
			startPlay();
		} else {
			stopPlay();
		}
	}

	private void startPlay() {
		// Removing first keeps a single pending turn, even when this is called repeatedly by
		// setImages, isAutoPlay and onAttachedToWindow.
		mHandler.removeCallbacks(mPlayTask);
		if (isAutoPlay && mImageViews.size() > 1) {
			mHandler.postDelayed(mPlayTask, mDelayTime);
		}
	}

	private void stopPlay() {
		mHandler.removeCallbacks(mPlayTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes the timer when the banner is attached again after a detach.
		startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the Handler's pending post so the Runnable, which refers to this view, does not
		// keep running while the view is detached.
		stopPlay();
		super.onDetachedFromWindow();
	}

	private void updateIndicator(int position) {
		int count = mImageViews.size();
		// Any style but 5, or no pages, hides the bar.
		if (mBannerStyle != NUM_INDICATOR_TITLE || count == 0) {
			mIndicatorBar.setVisibility(View.GONE);
			return;
		}
		mIndicatorBar.setVisibility(View.VISIBLE);
		String title = "";
		// A missing or short title array, or a null entry, shows an empty title instead of
		// failing. With 3 pages and 2 titles, page 3 shows no title.
		if (mTitles != null && position < mTitles.length && mTitles[position] != null) {
			title = mTitles[position];
		}
		mTitleView.setText(title);
		// Page number is 1-based: position 0 of 4 shows 1/4.
		mNumView.setText((position + 1) + "/" + count);
	}

	private class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view itself, which is the object instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = mImageViews.get(position);
			// The container gets the view from mImageViews. destroyItem removes it again, so the
			// same view can be added back when the page returns.
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface OnLoadImageListener {
		/** Load the image at url (a String) into view. */
		void OnLoadImage(ImageView view, Object url);
	}

	public interface OnBannerClickListener {
		/** position is 1-based: 1 is the first image. */
		void OnBannerClick(View view, int position);
	}
}
