package com.dorlania.mobile3.util;

import android.view.View;

public final class ViewHelper {

    /**
     * Labels a button that shows only an icon: the text is read out by accessibility services and
     * shown on a long press.
     */
    public static void setLabel(View view, int stringResId) {
        view.setContentDescription(view.getContext().getString(stringResId));
        TooltipUtil.attachTooltip(view, stringResId);
    }
}
