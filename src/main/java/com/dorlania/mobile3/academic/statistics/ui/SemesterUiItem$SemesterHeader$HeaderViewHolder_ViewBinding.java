/*
 * ButterKnife binding for the section header holder. The constructor finds the header TextView in
 * the inflated view and stores it on the holder. unbind clears that reference, and a second unbind
 * throws.
 */
package com.dorlania.mobile3.academic.statistics.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class SemesterUiItem$SemesterHeader$HeaderViewHolder_ViewBinding implements Unbinder {
    private SemesterUiItem.SemesterHeader.HeaderViewHolder target;

    public SemesterUiItem$SemesterHeader$HeaderViewHolder_ViewBinding(SemesterUiItem.SemesterHeader.HeaderViewHolder target, View source) {
        this.target = target;

        // If the view is missing, ButterKnife puts the quoted field description in the error it
        // throws.
        target.headerTextView = Utils.findRequiredViewAsType(source, R.id.section_time_text, "field 'headerTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        SemesterUiItem.SemesterHeader.HeaderViewHolder target = this.target;
        // Clearing target first makes any later unbind fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headerTextView = null;
    }
}
