/*
 * Attaches a long-press listener that shows a string resource in a short toast. The toast sits
 * just above or below the view, horizontally centered on it.
 */
package com.dorlania.mobile3.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public final class TooltipUtil {

    public static void attachTooltip(final View view, final int stringResId) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String string = view.getContext().getString(stringResId);
                // Returning false leaves the long press unconsumed when there is no text to show.
                if (TextUtils.isEmpty(string)) {
                    return false;
                }
                int[] location = new int[2];
                Rect frameRect = new Rect();
                view.getLocationOnScreen(location);
                view.getWindowVisibleDisplayFrame(frameRect);

                final Context context = view.getContext();
                final int width = view.getWidth();
                final int height = view.getHeight();
                final int midX = location[0] + width / 2;
                final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                // This is 48dp in pixels, used as the toast height; at density 3 it is 144.
                final int expectedHeight = (int) (context.getResources().getDisplayMetrics().density * 48);

                Toast toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
                // show toast above or below view based on its position
                if (location[1] < expectedHeight) {
                    // CENTER_HORIZONTAL offsets are measured from the screen center, so a view
                    // centered at x 900 on a 1080-wide screen gives an offset of 360. The y offset
                    // is measured from the top of the visible frame; a view within 48dp of the top
                    // gets the toast below it.
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, midX - screenWidth / 2, location[1] - frameRect.top + height);
                } else {
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, midX - screenWidth / 2, location[1] - frameRect.top - expectedHeight);
                }
                toast.show();
                return true;
            }
        });
    }
}
