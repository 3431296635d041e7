/*
 * Assigns FaqFragment's list field from the inflated view, after the parent class's bindings are
 * in place. unbind clears that field once, then lets the parent clear its own bindings.
 */
package com.dorlania.mobile3.faq.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainFragment_ViewBinding;

public class FaqFragment_ViewBinding extends MainFragment_ViewBinding {
    private FaqFragment target;

    public FaqFragment_ViewBinding(FaqFragment target, View source) {
        super(target, source);

        this.target = target;

        // A required lookup, so a layout without the faq id fails here instead of leaving the
        // field null.
        target.faqList = Utils.findRequiredViewAsType(source, R.id.faq, "field 'faqList'", ListView.class);
    }

    @Override
    public void unbind() {
        FaqFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.faqList = null;

        super.unbind();
    }
}
