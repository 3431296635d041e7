/*
 * A home item for a web link. Its fragment is a WebLinkHomeItem built from a fixed title resource,
 * a title bar flag set to true, and the URI it was given. The name and description resources are
 * fixed as well.
 */
package com.dorlania.mobile3.home.item;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.home.ui.WebLinkHomeItem;

public final class WebsiteHomeItem extends HomeItemBase {
    private Uri url;
    private int titleRes = R.string.utility_zju_websites_title;
    private boolean showTitleBar = true;

    private WebsiteHomeItem(int id, Uri url) {
        super(id, R.string.utility_zju_websites_title, R.string.utility_zju_websites_description);
        this.url = url;
    }

    /**
     * The byte argument is ignored; this constructor only forwards the id and URI to the private
     * one.
     */
    public WebsiteHomeItem(int id, Uri url, byte unused) {
        this(id, url);
    }

    @Override
    public final Fragment createFragment() {
        return new WebLinkHomeItem().withWebArgs(titleRes, showTitleBar, url);
    }
}
