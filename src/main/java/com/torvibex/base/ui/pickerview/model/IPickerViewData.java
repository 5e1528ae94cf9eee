/*
 * Lets a data object supply its own display text through one method.
 */
package com.torvibex.base.ui.pickerview.model;

public interface IPickerViewData {
	/**
	 * 实现这个方法已提供PickerView想要显示的数据内容
	 * 
	 * @return 要显示的数据内容
	 * 
	 */
	String getPickerViewText();
}
