/*
 * Base row holder; subclasses override setInfo to bind an item.
 */
package com.torvibex.adapter;

public abstract class MyListHolder {

	public void setInfo(Object object, int type) {
	}
}
