/*
 * Thin helpers that give today's date as dd-MM-yyyy or yyyy-MM-dd through ConvertDate, and the
 * device's API level as decimal text, such as "29".
 */
package com.fenmemex.utils;

import android.os.Build;

public class GetDetails
{
    public static String getDateDMY()
    {
        return ConvertDate.getCurrendDate();
    }

    public static String getDateYMD()
    {
        return ConvertDate.getCurrendDateYMD();
    }

    public static String getAPILEVEL()
    {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
