/*
 * Plain data holder for one child row: a marked flag, a title and a subtitle string, each read and
 * written through its own getter and setter.
 */
package com.torvibex.adapter;

public class ChildInfo {

	private boolean isMark;
	public boolean isMark() {
		return isMark;
	}
	public void setMark(boolean isMark) {
		this.isMark = isMark;
	}

	private String title;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	

	private String subTitleString;
	public String getSubTitleString() {
		return subTitleString;
	}
	public void setSubTitleString(String subTitleString) {
		this.subTitleString = subTitleString;
	}

}
