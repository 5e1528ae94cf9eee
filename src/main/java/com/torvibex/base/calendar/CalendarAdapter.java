/*
 * setMonth normalises the year and month through Calendar and works out two numbers, the weekday
 * offset of the 1st and the month's length. getItem turns a cell index into a day from those two
 * numbers alone. getView, isEnabled and the view's click handler all go through getItem. Cells
 * start 36 dp tall until setCellHeight replaces the height.
 */
package com.torvibex.base.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvibex.R;

import java.util.Calendar;

/**
 * The day cells of one month for a seven-column grid: six weeks from Sunday, with empty cells
 * before the 1st and after the last day. The picked day is kept in the static selectDay, shared
 * by every calendar, and is highlighted wherever its month is shown; setting it to null clears
 * the highlight.
 */
public class CalendarAdapter extends BaseAdapter {

	/**
	 * Six rows of seven cells is enough for any month; for example, a 31-day month starting on
	 * Saturday fills 6 + 31 = 37 cells.
	 */
	private static final int CELL_COUNT = 42;

	/**
	 * Static, so a pick made in one calendar shows in every other calendar.
	 */
	public static Day selectDay;

	private Context mContext;
	private int mYear;
	private int mMonth;
	private int mFirstOffset;
	private int mDaysInMonth;
	private int mCellHeight;

	public CalendarAdapter(Context context, int year, int month) {
		mContext = context;
		mCellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
				context.getResources().getDisplayMetrics());
		setMonth(year, month);
	}

	/** Shows the given month (0-based). */
	void setMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear zeroes the time fields, leaving only the date given next.
		calendar.clear();
		calendar.set(year, month, 1);
		// Read back because Calendar is lenient; for example, month 12 becomes month 0 of the next
		// year.
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		// Sunday gives 0 and Saturday gives 6, which is the number of empty cells before the 1st.
		mFirstOffset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Between 28 and 31, leap years included.
		mDaysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		notifyDataSetChanged();
	}

	void setCellHeight(int cellHeight) {
		// Zero, negative and unchanged heights are ignored, so repeated layout callbacks trigger
		// no redraw.
		if (cellHeight > 0 && cellHeight != mCellHeight) {
			mCellHeight = cellHeight;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return CELL_COUNT;
	}

	/** The day in that cell, or null for an empty cell. */
	@Override
	public Day getItem(int position) {
		// For example, with offset 3, position 3 is day 1 and position 0 gives -2, an empty cell;
		// with 31 days, position 33 is day 31 and position 34 is empty.
		int dayOfMonth = position - mFirstOffset + 1;
		if (dayOfMonth >= 1 && dayOfMonth <= mDaysInMonth) {
			return new Day(mYear, mMonth, dayOfMonth);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Empty cells are disabled, so the grid sends no click for them.
		return getItem(position) != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(mContext);
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}
		// Set on every bind so that recycled cells take up a new cell height.
		cell.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mCellHeight));
		Day day = getItem(position);
		if (day == null) {
			cell.setText("");
			cell.setBackgroundColor(Color.TRANSPARENT);
			return cell;
		}
		cell.setText(String.valueOf(day.getDay()));
		// Today is read at each bind and drawn bold, in the accent colour unless it is selected.
		Calendar today = Calendar.getInstance();
		boolean isToday = today.get(Calendar.YEAR) == day.getYear()
				&& today.get(Calendar.MONTH) == day.getMonth()
				&& today.get(Calendar.DAY_OF_MONTH) == day.getDay();
		cell.setTypeface(null, isToday ? Typeface.BOLD : Typeface.NORMAL);
		// The selected colours replace today's colour, but today's bold type stays.
		if (isSelected(day)) {
			cell.setBackgroundColor(mContext.getResources().getColor(R.color.vw_accent));
			cell.setTextColor(mContext.getResources().getColor(R.color.vw_white));
		} else {
			cell.setBackgroundColor(Color.TRANSPARENT);
			cell.setTextColor(mContext.getResources().getColor(
					isToday ? R.color.vw_accent : R.color.vw_text_dark));
		}
		return cell;
	}

	/**
	 * Compared field by field, since getItem creates a new Day each time.
	 */
	private boolean isSelected(Day day) {
		return selectDay != null && selectDay.getYear() == day.getYear()
				&& selectDay.getMonth() == day.getMonth() && selectDay.getDay() == day.getDay();
	}
}
