/*
 * Connects the route title holder to its layout. The constructor finds the six title views in the
 * source view by id, checks each one's type and assigns it to the holder field of the same role.
 * unbind clears every field and the stored target.
 */
package com.dorlania.mobile3.bus.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class RouteUiItem$TitleViewHolder_ViewBinding implements Unbinder {
  private RouteUiItem.TitleViewHolder target;

  public RouteUiItem$TitleViewHolder_ViewBinding(RouteUiItem.TitleViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or the view's class
    // differs, naming the quoted field. So the layout must hold all six ids with these widget
    // types.
    target.departureTimeText = Utils.findRequiredViewAsType(source, R.id.buses_item_title_departure_time, "field 'departureTimeText'", TextView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.buses_item_title_name, "field 'nameText'", TextView.class);
    target.departureLocationText = Utils.findRequiredViewAsType(source, R.id.buses_item_title_departure_location, "field 'departureLocationText'", TextView.class);
    target.arrivalTimeText = Utils.findRequiredViewAsType(source, R.id.buses_item_title_arrival_time, "field 'arrivalTimeText'", TextView.class);
    target.serviceDaysText = Utils.findRequiredViewAsType(source, R.id.buses_item_title_service_days, "field 'serviceDaysText'", TextView.class);
    target.busFollowButton = Utils.findRequiredViewAsType(source, R.id.buses_item_follow, "field 'busFollowButton'", Button.class);
  }

  @Override
  public void unbind() {
    RouteUiItem.TitleViewHolder target = this.target;
    // Because the target is cleared before the fields, a second unbind finds null here and throws
    // IllegalStateException instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.departureTimeText = null;
    target.nameText = null;
    target.departureLocationText = null;
    target.arrivalTimeText = null;
    target.serviceDaysText = null;
    target.busFollowButton = null;
  }
}
