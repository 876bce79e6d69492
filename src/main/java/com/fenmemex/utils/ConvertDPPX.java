package com.fenmemex.utils;

import android.content.Context;

public class ConvertDPPX
{
    public static float convertDpToPixel(float dp, Context context)
    {
        // The dp value is rounded to a whole number first, so 2.4 dp converts as 2.
        return ConverPIXtoDPI.dpToPixel(context, Math.round(dp));
    }
}
