/*
 * Shows photo URIs as square tiles whose size depends on how many photos there are, with the tag
 * "view" passed to PictureAdapter.
 */
package com.dorlania.mobile3.homework.adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.RelativeLayout;

import com.dorlania.mobile3.ui.PictureAdapter;

import java.util.List;

public final class PhotoViewAdapter extends PictureAdapter {
    public PhotoViewAdapter(Context context, List<Uri> uris, ItemListener itemListener) {
        super(context, uris, itemListener, "view");
    }

    @Override
    public final RelativeLayout.LayoutParams createLayoutParams() {
        int containerSize = 155;
        int imageCount = getItemCount();
        // One photo gets 250dp, two or four get 155dp, and any other count, including 0 and 3,
        // gets 100dp, so the starting 155 is always replaced.
        switch (imageCount) {
            case 1:
                containerSize = 250;
                break;
            case 2:
            case 4:
                containerSize = 155;
                break;
            default:
                containerSize = 100;
                break;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(containerSize), dpToPx(containerSize));
        // 10dp top and right margins separate neighbouring tiles.
        params.setMargins(0, dpToPx(10), dpToPx(10), 0);
        return params;
    }
}
