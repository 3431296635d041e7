package com.dorlania.mobile3.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public final class ViewUtils {

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }
}
