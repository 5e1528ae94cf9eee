/*
 * Picks a slide animation resource from a gravity and a direction flag. Only Gravity.BOTTOM is
 * handled; any other gravity returns INVALID (-1).
 */
package com.torvibex.base.ui.pickerview.utils;

import android.view.Gravity;

import com.torvibex.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

     
    /**
     * isInAnimation chooses slide_in_bottom when true and slide_out_bottom when false.
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        switch (gravity) {
         
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        }
        return INVALID;
    }
}
