/*
 * Abstract base for the holders that MyExpandableListAdapter tags onto child rows. The adapter
 * calls the eight-argument setInfo, which drops the group view and data list and falls through the
 * overloads. The seven-argument setInfo sets the row background and then hands off to setInfoNoBg,
 * which shows or hides the checkbox. Subclasses fill the package-private view fields and override
 * whichever overload they need to draw content. The adapter sets bArg once, right after it creates
 * the holder, and subclasses read it through getBoolArg.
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

/**
 * expandalbelistview's child view holder
 *
 */
public abstract class MyExpandableChildViewHolder {
	boolean indicatorLeft = true;
	TextView  nameView;
	public ImageView imageview;
	FrameLayout frame;
	CheckBox checkBox;
	LinearLayout layout;
	
	/**
	 * Supplies R.drawable.bg_default as the default image, so callers without their own
	 * placeholder share one.
	 */
	public void setInfo(Object Info, int GroupPosition, int ChildPosition, Handler Invoker, boolean showImage, boolean showcheckbox) {
		setInfo(Info, GroupPosition, ChildPosition, Invoker, showImage, R.drawable.bg_default, showcheckbox);
	}
	
	/**
	 * The groupview and ExpandableData arguments are ignored here and exist only for overriding
	 * subclasses.
	 */
	public void setInfo(Object Info, int GroupPosition, int ChildPosition, Handler Invoker, boolean showImage, boolean showcheckbox, View groupview, List<Object> ExpandableData) {
		setInfo(Info, GroupPosition, ChildPosition, Invoker, showImage, showcheckbox);
	}
	
	/**
	 * Exceptions are caught and dropped, so a bind that fails leaves the row partly set instead of
	 * crashing the list.
	 */
	public void setInfo(Object Info, int GroupPosition, int ChildPosition, Handler Invoker, boolean showImage, int defaultImageId, boolean showcheckbox) {
		try {
			if (layout != null) {
				layout.setBackgroundResource(R.drawable.bg_color_list);
			}
			setInfoNoBg(Info, GroupPosition, ChildPosition, Invoker, showImage, defaultImageId, showcheckbox);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Skips the background so that callers with their own background keep it; a null checkBox is
	 * left alone.
	 */
	public void setInfoNoBg(Object Info, int GroupPosition, int ChildPosition, Handler Invoker, boolean showImage, int defaultImageId, boolean showcheckbox) {
		try {
			if (imageview != null && Info != null) {
			}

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
	
	/**
	 * Defaults to false until the adapter copies its own bArg in when it creates the holder.
	 */
	private boolean bArg = false;
	public void setBoolArg(boolean arg) { bArg = arg; }
	public boolean getBoolArg() { return bArg; }

}
