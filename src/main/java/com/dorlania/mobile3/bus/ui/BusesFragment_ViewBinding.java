/*
 * Connects BusesFragment's annotated view fields to the views in its inflated layout, and releases
 * them again. The constructor finds each required view by its id and assigns it to the matching
 * field after the parent binding has run. unbind nulls the same fields and then hands over to the
 * parent.
 */
package com.dorlania.mobile3.bus.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.RefreshableMainFragment_ViewBinding;

public class BusesFragment_ViewBinding extends RefreshableMainFragment_ViewBinding {
    private BusesFragment target;

    /**
     * Utils.findRequiredView and findRequiredViewAsType fail with an error naming the field if the
     * id is missing from the layout or has the wrong view type.
     */
    public BusesFragment_ViewBinding(BusesFragment target, View source) {
        super(target, source);
        this.target = target;
        target.busesList = Utils.findRequiredViewAsType(source, R.id.buses, "field 'busesList'", RecyclerView.class);
        target.routeView = Utils.findRequiredView(source, R.id.bus_route_navigation_view, "field 'routeView'");
        target.departureSpinner = Utils.findRequiredViewAsType(source, R.id.bus_departure_spinner, "field 'departureSpinner'", Spinner.class);
        target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.loading_empty_item_layout, "field 'mEmptyLayout'", FrameLayout.class);
        target.weeklyHint = Utils.findRequiredViewAsType(source, R.id.bus_navigation_weekly_hint, "field 'weeklyHint'", TextView.class);
        target.arrivalSpinner = Utils.findRequiredViewAsType(source, R.id.bus_arrival_spinner, "field 'arrivalSpinner'", Spinner.class);
    }

    @Override
    public void unbind() {
        BusesFragment target = this.target;
        // The target reference is cleared first, so a second unbind call reaches this check and
        // throws instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.busesList = null;
        target.routeView = null;
        target.departureSpinner = null;
        target.mEmptyLayout = null;
        target.weeklyHint = null;
        target.arrivalSpinner = null;
        // The parent's bindings are released only after this class's fields are nulled.
        super.unbind();
    }
}
