/*
 * Named int codes for list row kinds, numbered 0x01 through 0x1C with no gaps and no repeats. They
 * are plain ints rather than an enum, so any int can be passed where one of these is expected, and
 * nothing here checks it. A new kind needs a value not already used, such as 0x1D. Otherwise two
 * kinds would share a code and could not be told apart.
 */
package com.torvibex.adapter;

public interface HolderType {
	public static final int HOME_ITEM = 0x01;//home's item
	public static final int DIRECTORY_STORE = 0x02;
	public static final int DIRECTORY_CATEGORY = 0x03;
	public static final int DIRECTORY_NEARBY = 0x04;
	public static final int DIRECTORY_REGION = 0x05;
	public static final int EVENTS_STORE = 0x06;
	public static final int CATEGORY_THREE_ITEM = 0x07;
	public static final int GUIDES_ITEM=0x08;
	public static final int NEWS_ITEM = 0x09;
	public static final int GALLERY_ITEM = 0x0A;
	public static final int VIDEO_ITEM = 0x0B;
	public static final int CITY_ITEM = 0x0C;
	public static final int SEARCH_SEARCHHISTORY_ITEM = 0x0D;
	public static final int SEARCH_POPULARSEARCH_ITEM = 0x0E;
	public static final int SEARCH_LISTINGS_ITEM = 0x0F;
	public static final int SEARCH_ARTICLES_ITEM = 0x10;
	public static final int SEARCH_EVENTS_ITEM = 0x11;//search events item
	public static final int FAVOURITES_ITEM = 0x12;//favourites item
	public static final int COMMENTS_ITEM = 0x13;//comments item
	public static final int REVIEW_ITEM = 0x14;
	public static final int ISSUE_ITEM = 0x15;
	public static final int POPUPWINDOW_COMMON_ITEM = 0x16;
	public static final int POPUPWINDOW_WEEK_ITEM = 0x17;
	public static final int POPUPWINDOW_MONTH_ITEM = 0x18;
	public static final int UPLOAD_EVENT_CITY_ITEM = 0x19;
	public static final int AROUND_ME_ITEM = 0x1A;
	public static final int VENUE_ITEM = 0x1B;
	public static final int MARKET_ITEM = 0x1C;
}
