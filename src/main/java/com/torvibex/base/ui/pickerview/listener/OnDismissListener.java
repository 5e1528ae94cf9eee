/*
 * A single-method callback that receives an untyped Object when a dismissal happens.
 */
package com.torvibex.base.ui.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
