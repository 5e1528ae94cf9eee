/*
 * Passes the context and orientation straight to the support library's DividerItemDecoration, so
 * the class adds no behaviour of its own.
 */
package com.torvibex.base.ui;

import android.content.Context;

/**
 * Divider between the cells of a RecyclerView: the support library's divider, drawn with the
 * theme's android:listDivider. orientation is the list's own (LinearLayoutManager.HORIZONTAL or
 * VERTICAL).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

	public DividerItemDecoration(Context context, int orientation) {
		super(context, orientation);
	}
}
