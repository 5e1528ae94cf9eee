/*
 * A single-method callback that receives the index of a selected item.
 */
package com.torvibex.base.ui.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
