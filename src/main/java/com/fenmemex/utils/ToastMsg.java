/*
 * Shows a toast immediately; duration is expected to be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package com.fenmemex.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastMsg
{
    public static void mToastMsg(Context context, String text, int duration)
    {
        Toast.makeText(context, text, duration).show();
    }
}
