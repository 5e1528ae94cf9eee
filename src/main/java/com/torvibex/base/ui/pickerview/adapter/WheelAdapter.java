package com.torvibex.base.ui.pickerview.adapter;

/**
 * Items are addressed by position, from 0 to getItemsCount() - 1.
 */
public interface WheelAdapter<T> {
	
    /**
     * Gets items count
     * @return 数量
     */
    int getItemsCount();
    
    /**
    * Gets a T item associated with the specified position.
    * @param index the item position
    * @return the item or null
    */
    T getItem(int index);
    
    /**
     * 根据给定元素获取位置
     * @param item 给定元素
     * @return 位置
     */
    int indexOf(T item);
}
