/*
 * Holds one title and its checked state for a list of checkboxes; both are plain fields with no
 * checks.
 */
package com.torvibex.bean;

/**
 * A titled box of the week and month day pickers; unchecked at first.
 */
public class CheckboxInfo {

	private String title;
	private boolean checked;

	/**
	 * Leaves title null until setTitle.
	 */
	public CheckboxInfo() {
	}

	public CheckboxInfo(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
