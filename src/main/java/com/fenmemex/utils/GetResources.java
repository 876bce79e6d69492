/*
 * Resolves colors and drawables by resource id on any API level. From Android M onward it uses the
 * overloads that take the context's theme; on older levels it falls back to the deprecated
 * single-argument calls, whose warnings the annotations suppress.
 */
package com.fenmemex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class GetResources {
    @SuppressWarnings("deprecation")
    public static final int getColor(final Context context, final int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(id, context.getTheme());
        } else {
            return context.getResources().getColor(id);
        }
    }

    @SuppressWarnings("deprecation")
    public static final Drawable getDrawable(final Context context, final int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return context.getResources().getDrawable(id, context.getTheme());
        } else {
            return context.getResources().getDrawable(id);
        }
    }
}
