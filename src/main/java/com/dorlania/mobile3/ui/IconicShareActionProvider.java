/*
 * Keeps ShareActionProvider's behaviour, but onCreateActionView returns null, so no custom action
 * view is built for the item.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.view.View;
import android.widget.ShareActionProvider;

public class IconicShareActionProvider extends ShareActionProvider {

    public IconicShareActionProvider(final Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }
}
