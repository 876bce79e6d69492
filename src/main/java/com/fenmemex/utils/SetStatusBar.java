/*
 * Colours the status bar from a colour resource on API 21 and up, where
 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect. On older
 * versions it does nothing.
 */
package com.fenmemex.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class SetStatusBar
{
    public static void set(Activity activity, int colorRes)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(GetResources.getColor(activity, colorRes));
        }
    }
}
