/*
 * mShownMonth is the view's only state. The constructor sets it, and changeMonth moves it and
 * passes its year and month to the adapter and the title. A tap on the grid writes the shared
 * CalendarAdapter.selectDay and redraws. The layout listener feeds the grid's height back to the
 * adapter as the row height. Weekday headings and the title are always English, and weeks start on
 * Sunday to match the adapter's columns.
 */
package com.torvibex.base.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvibex.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month calendar: the month's name with Prev / Next to change month, the weekday names, and a
 * grid of the month's days. Tapping a day highlights it (CalendarAdapter.selectDay) and reports it
 * to the OnDayClickListener. It opens on the month of the highlighted day, or else this month.
 */
public class MyCalendarView extends LinearLayout {

	private TextView mTitleView;
	private GridView mGridView;
	private CalendarAdapter mAdapter;
	/**
	 * Always the 1st of the shown month with the time cleared, so stepping months never spills
	 * over, as it could from the 31st.
	 */
	private Calendar mShownMonth;
	private OnDayClickListener mOnDayClickListener;

	public MyCalendarView(Context context) {
		this(context, null);
	}

	public MyCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.vw_white));
		int padding = dp(8);

		mShownMonth = Calendar.getInstance();
		mShownMonth.clear();
		Calendar today = Calendar.getInstance();
		// Opens on the month of the highlighted day when there is one.
		if (CalendarAdapter.selectDay != null) {
			mShownMonth.set(CalendarAdapter.selectDay.getYear(),
					CalendarAdapter.selectDay.getMonth(), 1);
		} else {
			mShownMonth.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
		}

		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setOrientation(HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		TextView prev = createText(context, R.string.calendar_prev, R.color.vw_accent);
		prev.setPadding(padding * 2, padding, padding * 2, padding);
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		TextView next = createText(context, R.string.calendar_next, R.color.vw_accent);
		next.setPadding(padding * 2, padding, padding * 2, padding);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(1);
			}
		});
		// 0 means no text resource; updateTitle fills in the title.
		mTitleView = createText(context, 0, R.color.vw_text_dark);
		mTitleView.setTypeface(null, Typeface.BOLD);
		titleBar.addView(prev, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Weight 1 gives the title all the width left between Prev and Next.
		titleBar.addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		titleBar.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout weekBar = new LinearLayout(context);
		weekBar.setOrientation(HORIZONTAL);
		weekBar.setPadding(0, padding / 2, 0, padding / 2);
		// The array is indexed by the Calendar weekday constants 1 to 7, and its slot 0 is empty,
		// which is why the loop runs from SUNDAY to SATURDAY.
		String[] weekdays = new DateFormatSymbols(Locale.ENGLISH).getShortWeekdays();
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			TextView weekday = createText(context, 0, R.color.vw_text_light);
			weekday.setText(weekdays[i]);
			weekday.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			// Equal weights put each heading above its column of the seven-column grid.
			weekBar.addView(weekday, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mAdapter = new CalendarAdapter(context, mShownMonth.get(Calendar.YEAR),
				mShownMonth.get(Calendar.MONTH));
		mGridView = new GridView(context);
		mGridView.setNumColumns(7);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// A transparent selector, so a tap draws no default highlight; the adapter's colours show
		// the picked day.
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Day day = mAdapter.getItem(position);
				// Empty cells are disabled already, and this also returns early for them.
				if (day == null) {
					return;
				}
				CalendarAdapter.selectDay = day;
				mAdapter.notifyDataSetChanged();
				if (mOnDayClickListener != null) {
					mOnDayClickListener.onDayClicked(parent, view, position, id, day);
				}
			}
		});
		// The six week rows share the grid's height when the calendar is given a fixed size.
		mGridView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// For example, a grid 360 px tall gives 60 px cells.
				final int height = bottom - top;
				// Acts only when the height changes, so the relayout caused by setCellHeight does
				// not repost work without end.
				if (height != oldBottom - oldTop) {
					// Posted, as the cells cannot be laid out again inside this layout pass.
					post(new Runnable() {
						@Override
						public void run() {
							mAdapter.setCellHeight(height / 6);
						}
					});
				}
			}
		});
		// Height 0 with weight 1: the grid takes the space left after the title and weekday bars.
		addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		updateTitle();
	}

	public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
		mOnDayClickListener = onDayClickListener;
	}

	private void changeMonth(int amount) {
		// Calendar carries over the year; for example, one month back from month 0 is month 11 of
		// the year before.
		mShownMonth.add(Calendar.MONTH, amount);
		mAdapter.setMonth(mShownMonth.get(Calendar.YEAR), mShownMonth.get(Calendar.MONTH));
		updateTitle();
	}

	private void updateTitle() {
		// A full English month name and a four-digit year.
		mTitleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH)
				.format(mShownMonth.getTime()));
	}

	private TextView createText(Context context, int textRes, int colorRes) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		textView.setTextColor(getResources().getColor(colorRes));
		if (textRes != 0) {
			textView.setText(textRes);
		}
		return textView;
	}

	private int dp(int value) {
		// The cast truncates the pixel value.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public interface OnDayClickListener {
		void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
	}
}
