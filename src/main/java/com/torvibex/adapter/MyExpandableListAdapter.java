/*
 * Adapts a list of FilterInfo groups to an ExpandableListView, with each group's sub-filter list
 * as its children. setData copies the groups into the adapter's own list. getGroupView and
 * getChildView build a view and a holder through ViewHolderFactory, keyed by expandableHolderType,
 * on first use. They store the holder as the view's tag and rebind it when the view is recycled.
 * Group rows can swap the list's built-in indicator for the holder's own image. The constructors
 * differ only in which optional settings they fill. For section indexing, sections come from
 * mSections but every position lookup answers 0.
 */
package com.torvibex.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SectionIndexer;

import com.torvibex.bean.FilterInfo;

import java.util.ArrayList;
import java.util.List;

public class MyExpandableListAdapter extends BaseExpandableListAdapter implements SectionIndexer {

	private String TAG = "MyExpandableListAdapter";
	
	protected LayoutInflater inflater;
	Handler invoker;
	ViewHolderFactory factory;
	int expandableHolderType;
	boolean showImage;
	protected List<Object> data;
	private ExpandableListView listView;
	/**
	 * A value of -1 means no custom indicator; both IDs must be set for getGroupView to draw its
	 * own.
	 */
	int indicatorExpandingResId = -1, indicatorUnExpandingResId = -1;
	boolean showcheckbox = true;
	private boolean isShowIndicator = true;
	/**
	 * getSections splits this string into one section per character, so it yields one section for
	 * each character it holds.
	 */
	String mSections = "\ufffd\ufffd#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private Context context;
	private boolean bArg;
	
	private List<View> groupViews;

	/**
	 * Leaves context and the indicator IDs unset, so the factory receives a null context and the
	 * built-in group indicator is kept.
	 */
	public MyExpandableListAdapter(ExpandableListView ListView, Context context, Handler Invoker, int ExpandableHolderType, boolean isShowImage) {
		listView = ListView;
		inflater = LayoutInflater.from(context);
		this.invoker = Invoker;
		expandableHolderType = ExpandableHolderType;
		this.showImage = isShowImage;
		factory = new ViewHolderFactory();
	}
	
    public MyExpandableListAdapter(ExpandableListView ListView, Context context, Handler Invoker, int ExpandableHolderType, boolean isShowImage, int IndicatorExpandingResId, int IndicatorUnExpandingResId) {
		listView = ListView;
		inflater = LayoutInflater.from(context);
		this.invoker = Invoker;
		expandableHolderType = ExpandableHolderType;
		this.showImage = isShowImage;
		indicatorExpandingResId = IndicatorExpandingResId;
		indicatorUnExpandingResId = IndicatorUnExpandingResId;
		factory = new ViewHolderFactory();
		this.context = context;
	}
	
	/**
	 * The inflater comes from the first context, while the factory is handed con.
	 */
	public MyExpandableListAdapter(ExpandableListView ListView, Context context, Handler Invoker, int ExpandableHolderType, boolean isShowImage,Context con) {
		listView = ListView;
		inflater = LayoutInflater.from(context);
		this.invoker = Invoker;
		expandableHolderType = ExpandableHolderType;
		this.showImage = isShowImage;
		factory = new ViewHolderFactory();
		this.context = con;
	}

	public MyExpandableListAdapter(ExpandableListView ListView, LayoutInflater Inflater, Handler Invoker, int ExpandableHolderType, boolean isShowImage, int IndicatorExpandingResId, int IndicatorUnExpandingResId,Context con) {
		listView = ListView;
		inflater = Inflater;
		this.invoker = Invoker;
		expandableHolderType = ExpandableHolderType;
		this.showImage = isShowImage;
		indicatorExpandingResId = IndicatorExpandingResId;
		indicatorUnExpandingResId = IndicatorUnExpandingResId;
		factory = new ViewHolderFactory();
		this.context = con;
	}
	
	/**
	 * arg is copied into each child holder when it is created, and can be read there through
	 * getBoolArg.
	 */
	public MyExpandableListAdapter(ExpandableListView ListView, LayoutInflater Inflater, Handler Invoker, int ExpandableHolderType, boolean isShowImage, int IndicatorExpandingResId, int IndicatorUnExpandingResId,boolean arg,Context con) {
		listView = ListView;
		inflater = Inflater;
		this.invoker = Invoker;
		expandableHolderType = ExpandableHolderType;
		this.showImage = isShowImage;
		indicatorExpandingResId = IndicatorExpandingResId;
		indicatorUnExpandingResId = IndicatorUnExpandingResId;
		factory = new ViewHolderFactory();
		this.bArg = arg;
		this.context = con;
	}
	
	/**
	 * Passing false for isshowindicator removes the built-in indicator without putting up a custom
	 * one.
	 */
	public MyExpandableListAdapter(ExpandableListView ListView, LayoutInflater Inflater, Handler Invoker, int ExpandableHolderType, boolean isShowImage,boolean isshowindicator,Context con) {
		listView = ListView;
		inflater = Inflater;
		this.invoker = Invoker;
		expandableHolderType = ExpandableHolderType;
		this.showImage = isShowImage;
		this.isShowIndicator = isshowindicator;
		factory = new ViewHolderFactory();
		this.context = con;
	}
	
	public void setIsShowCheckbox(boolean showcheckbox) {
		this.showcheckbox = showcheckbox;
	}
	
	public void setIsShowImage(boolean show) {
		this.showImage = show;
	}

	/**
	 * Copies the elements into an ArrayList the adapter owns, so later changes to the caller's
	 * list are not seen. A null argument just empties the list. Nothing here notifies the view, so
	 * the caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(List<?> Data) {
		clearData();
		if (Data != null) {
			if (data == null) {
				data = new ArrayList<Object>();
			}
			data.addAll(Data);
		}
	}

	public void clearData() {
		if (data != null) {
			data.clear();
		}
	}

	@Override
	public int getGroupCount() {
		return data == null || data.size() == 0 ? 0 : data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group must be a FilterInfo, or this cast throws. An index out of range gives a
		// null group and therefore 0 children.
		FilterInfo g = (FilterInfo) getGroup(groupPosition);
		if (g != null) {
			List<FilterInfo> list = g.getSubFilterList();
			return list == null || list.size() == 0 ? 0 : list.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Log.d(TAG, "getGroup :: groupPosition = " + groupPosition);
		// Returns null rather than throwing for an out-of-range index; for example, with 3 groups,
		// index 3 yields null.
		return groupPosition >= 0 && groupPosition < getGroupCount() ? data.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		FilterInfo g = (FilterInfo) getGroup(groupPosition);
		if (g != null) {
			List<FilterInfo> list = g.getSubFilterList();
			// Bounds-checks the child index, so a missing or empty sub-filter list, or an index of
			// the list's size or more, yields null.
			if (list != null && list.size() != 0 && childPosition >= 0 && childPosition < list.size()) {
				return list.get(childPosition);
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// IDs are bare positions, which is why hasStableIds answers false; the same position may
		// hold a different group after setData.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Children in different groups share IDs; for example, the first child of every group has
		// ID 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Log.i(TAG, "getGroupView :: groupPosition = " + groupPosition);
		if (data == null || groupPosition < 0 || groupPosition >= data.size()) {
			return null;
		}
		MyExpandableGroupViewHolder holder = null;
		if (convertView == null && factory != null) {
			// The first use creates both the view and its holder and keeps the holder in the
			// view's tag. Later calls with a recycled view only fetch that tag.
			convertView = factory.createConvertExpandableGroupView(inflater, expandableHolderType);
			holder = factory.createExpandableGroupHolder(convertView, expandableHolderType, showImage, context);
			if (convertView != null) {
				convertView.setTag(holder);
			}
		} else {
			holder = (MyExpandableGroupViewHolder) convertView.getTag();
		}
		if (holder != null) {
			if (listView != null) {
				if (isShowIndicator) {
					// The custom indicator needs both resource IDs and a holder that has
					// imgIndicator. If any is missing, the built-in indicator stays.
					if (indicatorExpandingResId != -1 && indicatorUnExpandingResId != -1 && listView != null && holder.imgIndicator != null ) {
						listView.setGroupIndicator(null);
						holder.imgIndicator.setVisibility(View.VISIBLE);
						// Asks the list itself whether the group is open, rather than using the
						// isExpanded argument.
						if (listView.isGroupExpanded(groupPosition)) {
							holder.imgIndicator.setImageResource(indicatorExpandingResId);
						} else {
							holder.imgIndicator.setImageResource(indicatorUnExpandingResId);
						}
					}
				} else {
					listView.setGroupIndicator(null);
				}

			}

			try {
				Log.i(TAG, "getGroupView :: setInfo groupPosition = " + groupPosition);
				holder.setInfo(getGroup(groupPosition), groupPosition, invoker, showImage, showcheckbox, isExpanded, data);
			} catch (Exception e) {
				Log.e(TAG, "getGroupView setInfo error !");
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "getGroupView, holder is null");
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (data == null || groupPosition < 0 || groupPosition >= data.size()) {
			return null;
		}
		MyExpandableChildViewHolder holder = null;
		if (convertView == null && factory != null) {
			convertView = factory.createConvertExpandableChildView(inflater, expandableHolderType);
			holder = factory.createExpandableChildHolder(convertView, expandableHolderType, showImage, context);
			holder.setBoolArg(bArg);
			if (convertView != null) {
				convertView.setTag(holder);
			}
		} else {
			holder = (MyExpandableChildViewHolder) convertView.getTag();
		}
		if (holder != null) {
			try {
				View groupview = null;
				// A group view is passed only when groupViews holds an entry at groupPosition;
				// otherwise the child gets null.
				if (groupViews != null && groupViews.size() > groupPosition) {
					groupview = groupViews.get(groupPosition);
				}
				// getChild returns null for a bad child index, so the holder must cope with a null
				// item.
				holder.setInfo(this.getChild(groupPosition, childPosition), groupPosition, childPosition, invoker, showImage, showcheckbox,groupview,data);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "getChildView setInfo error !");
			}
		} else {
			Log.e(TAG, "getChildView, holder is null");
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}
		return sections;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Every section index maps to position 0, so a jump to any section lands at the top of the
		// list.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
