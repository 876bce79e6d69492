/*
 * Converts dp to whole pixels and names the screen's density bucket. dpToPixel multiplies by
 * density and truncates, so 16 dp at 2.0 gives 32 px. getDensityName tests the thresholds from
 * highest down, so 2.625 returns "xhdpi" and anything below 1.0 returns "ldpi".
 */
package com.fenmemex.utils;

import android.content.Context;
import android.util.TypedValue;

public class ConverPIXtoDPI
{
    public static int dpToPixel(Context context, int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String getDensityName(Context context)
    {
        float density = context.getResources().getDisplayMetrics().density;

        if (density >= 4.0)
        {
            return "xxxhdpi";
        }
        if (density >= 3.0)
        {
            return "xxhdpi";
        }
        if (density >= 2.0)
        {
            return "xhdpi";
        }
        if (density >= 1.5)
        {
            return "hdpi";
        }
        if (density >= 1.0)
        {
            return "mdpi";
        }
        return "ldpi";
    }
}
