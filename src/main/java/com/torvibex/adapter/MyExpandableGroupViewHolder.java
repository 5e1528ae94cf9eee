/*
 * Abstract base for the holders that MyExpandableListAdapter tags onto group rows. The adapter
 * calls the seven-argument setInfo, which ignores the expansion state and data list and passes on
 * to the five-argument setInfo. That one sets the row background and then calls setInfoNoBg to
 * show or hide the checkbox. The adapter reads imgIndicator directly to draw its custom expand
 * indicator, so subclasses must assign it for that indicator to appear. Each level catches and
 * drops its own exceptions.
 */
package com.torvibex.adapter;

import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvibex.R;

import java.util.List;

public abstract class MyExpandableGroupViewHolder {
	
	boolean indicatorLeft = true;
	TextView nameView;
	FrameLayout frame;
	ImageView imgIndicator;
	CheckBox checkBox;
	LinearLayout layout;
	
	public ImageView imageview;
	
	/**
	 * isExpanded and ExpandableData are passed by the adapter but used only by subclasses that
	 * override this overload.
	 */
	public void setInfo(Object Info, int Position, Handler Invoker, boolean showImage, boolean showcheckbox, boolean isExpanded, List<Object> ExpandableData) {
		try {
		setInfo(Info, Position, Invoker, showImage, showcheckbox);
		} catch (Exception e) {
		}
	}
	
	public void setInfo(Object Info, int Position, Handler Invoker, boolean showImage, boolean showcheckbox) {
		try {
			if (layout != null) {
				layout.setBackgroundResource(R.drawable.bg_color_list);
			}
			setInfoNoBg(Info, Position, Invoker, showImage, showcheckbox);
		} catch (Exception e) {
		}
	}
	
	public void setInfoNoBg(Object Info, int Position, Handler Invoker, boolean showImage, boolean showcheckbox) {
		try {

			if (checkBox != null) {
				if (showcheckbox) {
					checkBox.setVisibility(View.VISIBLE);
				} else {
					checkBox.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}
	
	public void setIndicatorLeft(boolean indicatorLeft) {
		this.indicatorLeft = indicatorLeft;
	}

	/**
	 * Holds a single holder-type code, FranchiserOriginStore, equal to 0x03.
	 */
	public static interface ExpandableHolderType {
		public static final int FranchiserOriginStore = 0x03;
		
	}

}
