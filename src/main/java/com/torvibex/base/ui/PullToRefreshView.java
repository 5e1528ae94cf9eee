/*
 * Adds pull-to-refresh and pull-to-load-more around one content child by scrolling this whole
 * view, not the child. The header and footer TextViews are laid out outside the view's bounds, so
 * a negative scrollY brings the header down into sight and a positive one brings the footer up.
 * dispatchTouchEvent turns a vertical drag into scroll offsets, release picks refresh, load or
 * spring-back from the final offset, and mScroller animates to the resting offset through
 * computeScroll. mState refuses new pulls until onHeaderRefreshComplete or onComplete returns it
 * to idle.
 */
package com.torvibex.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.torvibex.R;

/**
 * Wraps one content view (a list, a grid or a ScrollView, given as the only child in the layout)
 * with a header above it and a footer bar below it, both out of sight. Pulling the content down
 * when it is at its top shows the header, and letting go past the header's height calls
 * OnRefreshListener.onRefresh; pulling it up when it is at its end shows the footer bar, and
 * letting go past the bar's height calls onMore. The header or footer then stays in sight until
 * the screen calls onHeaderRefreshComplete / onComplete.
 */
public class PullToRefreshView extends ViewGroup {

	/** The footer is a bar under the content; the only foot mode this view draws. */
	public static final int FOOT_MODE_BAR = 2;

	private static final int STATE_IDLE = 0;
	private static final int STATE_REFRESHING = 1;
	private static final int STATE_LOADING_MORE = 2;
	/**
	 * Length in ms of each settle animation.
	 */
	private static final int SCROLL_DURATION = 250;

	private View mContentView;
	private TextView mHeaderView;
	private TextView mFooterView;
	private Scroller mScroller;
	private int mTouchSlop;
	/**
	 * Both pulls stay off until the screen turns them on with the setters.
	 */
	private boolean isNeedGetMoreData = false;
	private boolean isNeedGetNewData = false;
	private int mFootMode = FOOT_MODE_BAR;
	private int mState = STATE_IDLE;
	private boolean isDragging = false;
	private boolean isPullingDown = false;
	/**
	 * Set at each touch down and again when a move first passes the slop. During a pull it stays
	 * fixed, so offsets measure total travel from the start of the pull.
	 */
	private float mLastY;
	/** Page number handed to onMore: 2 after each refresh, one more after each pull-up. */
	private int mNextPageNum = 2;
	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Header is 56dp and footer 48dp; both the release text and release compare the pull
		// distance against these heights.
		mHeaderView = createBar(context, 56);
		mHeaderView.setText(R.string.ptr_pull_down);
		mFooterView = createBar(context, 48);
		mFooterView.setText(R.string.ptr_pull_up);
	}

	private TextView createBar(Context context, int heightDp) {
		TextView bar = new TextView(context);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
				getResources().getDisplayMetrics());
		bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(getResources().getColor(R.color.vw_text_light));
		bar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content must be the first child from the layout. Header and footer are added after
		// it, so they never take index 0.
		if (getChildCount() > 0) {
			mContentView = getChildAt(0);
		}
		addView(mHeaderView);
		addView(mFooterView);
		// A list content gets a scroll listener that forwards to OnRefreshListener.onScroll; this
		// replaces any scroll listener the list had before.
		if (mContentView instanceof AbsListView) {
			((AbsListView) mContentView).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onScroll(view, firstVisibleItem, visibleItemCount,
								totalItemCount);
					}
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (mContentView != null) {
			// Only the content decides this view's size. The bars are measured separately, so they
			// add nothing to it.
			measureChildWithPadding(mContentView, widthMeasureSpec, heightMeasureSpec);
			width = mContentView.getMeasuredWidth();
			height = mContentView.getMeasuredHeight();
		}
		width += getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();
		// resolveSize fits the wanted size into the parent's spec: wanting 900 under AT_MOST 800
		// gives 800.
		width = resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec);
		height = resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec);
		// Bars take exactly this view's width and keep their own fixed height.
		int barWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		measureBar(mHeaderView, barWidthSpec);
		measureBar(mFooterView, barWidthSpec);
		setMeasuredDimension(width, height);
	}

	private void measureChildWithPadding(View child, int widthMeasureSpec, int heightMeasureSpec) {
		LayoutParams lp = child.getLayoutParams();
		child.measure(
				getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
				getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
	}

	private void measureBar(View bar, int widthSpec) {
		bar.measure(widthSpec,
				MeasureSpec.makeMeasureSpec(bar.getLayoutParams().height, MeasureSpec.EXACTLY));
	}

	/** The header sits just above the top edge and the footer just below the bottom edge. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// Spans from minus the header height to 0, so it stays out of sight until scrollY goes
		// negative.
		mHeaderView.layout(0, -mHeaderView.getMeasuredHeight(), width, 0);
		if (mContentView != null) {
			int left = getPaddingLeft();
			int top = getPaddingTop();
			mContentView.layout(left, top, left + mContentView.getMeasuredWidth(),
					top + mContentView.getMeasuredHeight());
		}
		// Starts at the bottom edge, so a scrollY equal to the footer's height shows it fully.
		mFooterView.layout(0, height, width, height + mFooterView.getMeasuredHeight());
	}

	/**
	 * Touches are watched here rather than in onInterceptTouchEvent, because a scrolling list
	 * stops its parent from intercepting. Once a pull starts, the content gets a cancel and the
	 * rest of the gesture moves this view.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mContentView == null) {
			// Without content there is nothing to pull, so events pass through unchanged.
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getY();
				isDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				// A pull can only start from idle, so a second pull is refused while a refresh or
				// load is showing.
				if (!isDragging && mState == STATE_IDLE) {
					float dy = y - mLastY;
					if (Math.abs(dy) > mTouchSlop) {
						// A downward pull needs refresh turned on and the content already at its
						// top, where canScrollVertically(-1) is false.
						if (dy > 0 && isNeedGetNewData && !mContentView.canScrollVertically(-1)) {
							isDragging = true;
							isPullingDown = true;
						} else if (dy < 0 && isNeedGetMoreData
								&& !mContentView.canScrollVertically(1)) {
							isDragging = true;
							isPullingDown = false;
						}
						mLastY = y;
						if (isDragging) {
							// The content gets a cancel so it drops its own press or scroll before
							// this view takes the rest of the gesture.
							MotionEvent cancel = MotionEvent.obtain(ev);
							cancel.setAction(MotionEvent.ACTION_CANCEL);
							super.dispatchTouchEvent(cancel);
							cancel.recycle();
						}
					}
				}
				if (isDragging) {
					// Half the finger's travel, so the pull feels heavy.
					int offset = (int) ((y - mLastY) / 2);
					if (isPullingDown) {
						// Clamped at 0, so moving back past the start of a down pull does not pull
						// up the footer.
						offset = Math.max(0, offset);
						// A negative scroll shows the header: a 120px finger move gives offset 60
						// and scrollTo(0, -60).
						scrollTo(0, -offset);
						// The text switches once the header is fully in sight, the same test
						// release uses.
						mHeaderView.setText(offset >= mHeaderView.getHeight()
								? R.string.ptr_release_refresh : R.string.ptr_pull_down);
					} else {
						offset = Math.max(0, -offset);
						scrollTo(0, offset);
						mFooterView.setText(offset >= mFooterView.getHeight()
								? R.string.ptr_release_more : R.string.ptr_pull_up);
					}
					// The move is not passed on, so the content does not scroll during a pull.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancel settles the pull the same way as lifting the finger.
				if (isDragging) {
					isDragging = false;
					release();
					return true;
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void release() {
		int scrollY = getScrollY();
		// Refreshes only if pulled at least the header's height: with a 168px header, scrollY -170
		// refreshes and -100 springs back.
		if (scrollY < 0 && -scrollY >= mHeaderView.getHeight()) {
			mState = STATE_REFRESHING;
			mHeaderView.setText(R.string.ptr_refreshing);
			smoothScrollTo(-mHeaderView.getHeight());
			// A refresh restarts paging, so the next pull-up asks for page 2.
			mNextPageNum = 2;
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh();
			}
		} else if (scrollY > 0 && scrollY >= mFooterView.getHeight()) {
			mState = STATE_LOADING_MORE;
			mFooterView.setText(R.string.ptr_loading_more);
			smoothScrollTo(mFooterView.getHeight());
			if (mOnRefreshListener != null) {
				// Passes the current page number and then advances it: after a refresh, pull-ups
				// ask for 2, then 3.
				mOnRefreshListener.onMore(mNextPageNum++);
			}
		} else {
			// Not pulled far enough: the view settles back to 0 with no callback.
			smoothScrollTo(0);
		}
	}

	private void smoothScrollTo(int y) {
		// Stops any running settle so its remaining frames do not fight the new one.
		mScroller.forceFinished(true);
		// startScroll takes a distance, so the target becomes y minus the current offset.
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Applies the animation's offset each frame and asks for another frame until it ends.
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	/** Turns pull-up ("load more") on or off. */
	public void setNeedGetMoreData(boolean needGetMoreData) {
		isNeedGetMoreData = needGetMoreData;
	}

	/** Turns pull-down refresh on or off. */
	public void setNeedGetNewData(boolean needGetNewData) {
		isNeedGetNewData = needGetNewData;
	}

	/** Only FOOT_MODE_BAR (2) exists: the footer is always the bar under the content. */
	public void setFootMode(int footMode) {
		mFootMode = footMode;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/** Ends a refresh: the header goes back out of sight. */
	public void onHeaderRefreshComplete() {
		mHeaderView.setText(R.string.ptr_pull_down);
		// The state is reset only if a refresh was running, so a load-more in progress still
		// blocks pulls.
		if (mState == STATE_REFRESHING) {
			mState = STATE_IDLE;
		}
		// Only a header in sight is scrolled away; a visible footer is left for onComplete.
		if (getScrollY() < 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * Ends whatever is running (refresh or load more) and puts the content back in place, at once,
	 * or with a short scroll when smooth is true.
	 */
	public void onComplete(boolean smooth) {
		// Clears whichever mode is running, so new pulls can start.
		mState = STATE_IDLE;
		isDragging = false;
		mHeaderView.setText(R.string.ptr_pull_down);
		mFooterView.setText(R.string.ptr_pull_up);
		if (smooth) {
			smoothScrollTo(0);
		} else {
			// Any settle in progress is stopped first so its next frame cannot move the view away
			// from 0.
			mScroller.forceFinished(true);
			scrollTo(0, 0);
		}
	}

	/**
	 * Shows the given item of a list content at the top; other content has no items and goes back
	 * to its top.
	 */
	public void scrollToPosition(int position) {
		if (mContentView instanceof AbsListView) {
			((AbsListView) mContentView).setSelection(position);
		} else if (mContentView != null) {
			mContentView.scrollTo(0, 0);
		}
	}

	public interface OnRefreshListener {
		/** Pull-down was let go: load the first page again. */
		void onRefresh();

		/** Pull-up was let go: load the page nextPageNum. The returned value is not used. */
		boolean onMore(int nextPageNum);

		/** Declared for the screens; this view has no page-data step of its own and never calls it. */
		void onGetPageData();

		/** Scrolls of a list content, passed on as AbsListView.OnScrollListener.onScroll. */
		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}
}
