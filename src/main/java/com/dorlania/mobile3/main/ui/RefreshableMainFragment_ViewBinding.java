/*
 * Connects a RefreshableMainFragment to its refresh_layout view and releases it again. The
 * constructor runs the MainFragment binding first and then requires the SwipeRefreshLayout in the
 * source tree. unbind clears this field before the superclass fields, and a second unbind throws
 * IllegalStateException.
 */
package com.dorlania.mobile3.main.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class RefreshableMainFragment_ViewBinding extends MainFragment_ViewBinding {
    private RefreshableMainFragment target;

    public RefreshableMainFragment_ViewBinding(RefreshableMainFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        RefreshableMainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshLayout = null;

        super.unbind();
    }
}
