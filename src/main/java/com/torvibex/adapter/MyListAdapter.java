/*
 * Adapts a flat list of objects to a ListView, using a single holder type chosen at construction.
 * getView asks ViewHolderFactory for a view and a holder for that type on first use and keeps the
 * holder in the view's tag. It then calls holder.setInfo with the item and the type on every bind.
 * setData keeps the caller's own list, whereas addData and clearData change whichever list is
 * held.
 */
package com.torvibex.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvibex.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class MyListAdapter extends BaseAdapter {
	
	private static final String TAG = "MyListAdapter";
	private LayoutInflater inflater;
	private ViewHolderFactory mViewHolderFactory;
	private List<Object> data;
	private Context context;
	private Handler handler;
	private int type;
	public MyListAdapter(Context context, int holderType) {
		this.inflater = LayoutInflater.from(context);
		this.type = holderType;
		this.context = context;
		mViewHolderFactory = new ViewHolderFactory();
	}

	public MyListAdapter(Context context, int holderType, Handler invoker) {
		this.inflater = LayoutInflater.from(context);
		this.handler = invoker;
		this.type = holderType;
		this.context = context;
		mViewHolderFactory = new ViewHolderFactory();
	}
	
	/**
	 * Keeps the reference rather than copying it, so addData and clearData change the caller's
	 * list, and later changes by the caller show up here. The cast is unchecked.
	 */
	public void setData(List<?> data) {
		this.data = (List<Object>) data;
	}

	/**
	 * Appends to the current list, creating a new one first if no list has been set.
	 */
	public void addData(List<?> Data) {
		if (Data != null) {
			if (data == null) {
				data = new ArrayList<Object>();
			}
			data.addAll(Data);
		}
	}
	
	public List<Object> getData() {
		return data;
	}

	public void clearData() {
		if (data != null) {
			data.clear();
		}
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < getCount() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports ID 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyLogger.i(TAG, "getView postition:" + position);
		// An out-of-range position returns null instead of a view.
		if (data == null || position < 0 || position >= data.size()) {
			return null;
		}
		MyListHolder holder = null;
		if (convertView == null && mViewHolderFactory != null) {
			convertView = mViewHolderFactory.createConvertView(inflater, type);
			holder = mViewHolderFactory.createViewHolder(convertView, type, context, handler);
			if (convertView != null) {
				convertView.setTag(holder);
			}
		} else {
			holder = (MyListHolder) convertView.getTag();
		}
		if (holder != null) {
			holder.setInfo(data.get(position), type);
		}
		return convertView;
	}

}
