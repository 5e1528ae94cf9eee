/*
 * Serves a List to a wheel by index, treats a null list as empty, and carries the row count
 * WheelView reads through getLength.
 */
package com.torvibex.base.ui.pickerview.adapter;

import java.util.List;

/**
 * Wheel adapter over a list. length is how many rows the wheel shows at a time.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

	private List<T> items;
	private int length;

	public ArrayWheelAdapter(List<T> items, int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	/** null outside 0..getItemsCount()-1. */
	@Override
	public T getItem(int index) {
		if (items != null && index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	@Override
	public int indexOf(T item) {
		// Gives -1 both for a null list and for a missing item.
		return items == null ? -1 : items.indexOf(item);
	}

	public int getLength() {
		return length;
	}
}
