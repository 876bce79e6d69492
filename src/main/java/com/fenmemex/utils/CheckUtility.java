/*
 * Reports whether the screen is at least 400 dp wide, measuring the height instead when
 * isLandscape is true. Dp is pixels divided by density, so 1080 px at density 2.625 gives about
 * 411 dp and returns true.
 */
package com.fenmemex.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class CheckUtility
{
    public static boolean isChangeSize(Context context, boolean isLandscape) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Float dpWidth = null;
        try {
            if (isLandscape) {
                dpWidth = displayMetrics.heightPixels / displayMetrics.density;
            } else {
                dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpWidth >= 400f;
    }
}
