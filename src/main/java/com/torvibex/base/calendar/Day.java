/*
 * A value holder for one date, created by CalendarAdapter for each cell; it defines no equals, so
 * callers compare dates field by field.
 */
package com.torvibex.base.calendar;

/**
 * One date of the calendar. The month is 0-based, as in java.util.Calendar (0 = January).
 */
public class Day {

	private int year;
	private int month;
	private int day;

	public Day(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	/** 0-based: 0 is January. */
	public int getMonth() {
		return month;
	}

	/** Day of the month, from 1. */
	public int getDay() {
		return day;
	}
}
