/*
 * Connects the views of SearchCourseActivity to its fields and clears them again. The constructor
 * looks up each view by its ID in source and assigns it to the matching package-visible field of
 * the activity. unbind sets those same fields back to null and can succeed only once.
 */
package com.dorlania.mobile3.academic.webcourse.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.recyclerview.LoadRefreshRecyclerView;

public class SearchCourseActivity_ViewBinding implements Unbinder {

    private SearchCourseActivity target;

    public SearchCourseActivity_ViewBinding(SearchCourseActivity target, View
            source) {
        this.target = target;
        // findRequiredViewAsType throws IllegalStateException naming the field when a view ID is
        // missing from the layout or the view has the wrong type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar,
                "field 'toolbar'", Toolbar.class);
        target.emptyLayout = Utils.findRequiredViewAsType(source, R.id
                .loading_empty_item_layout, "field 'emptyLayout'", FrameLayout
                .class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id
                .courses_search_recyclerview, "field 'recyclerView'",
                LoadRefreshRecyclerView.class);
        target.statusText = Utils.findRequiredViewAsType(source, R.id
                .courses_search_status_textview, "field 'statusText'",
                TextView
                .class);
        target.addOtherText = Utils.findRequiredViewAsType(source, R.id
                .courses_search_add_other, "field 'addOtherText'", TextView
                .class);
    }

    @Override
    public void unbind() {
        SearchCourseActivity target = this.target;
        // A second call finds target already null and throws, so each binding is released only
        // once.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // searchView is not bound here and is left unchanged.
        target.toolbar = null;
        target.emptyLayout = null;
        target.recyclerView = null;
        target.statusText = null;
        target.addOtherText = null;
    }
}
