/*
 * Connects the content row's holder to its layout. The constructor looks up the stops container
 * and the notes text in the source view and stores them on the holder. unbind clears both fields
 * and the stored target, so it works only once.
 */
package com.dorlania.mobile3.bus.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class RouteUiItem$ContentUiItem$ContentViewHolder_ViewBinding implements Unbinder {
  private RouteUiItem.ContentUiItem.ContentViewHolder target;

  public RouteUiItem$ContentUiItem$ContentViewHolder_ViewBinding(
      RouteUiItem.ContentUiItem.ContentViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type; the quoted field name
    // appears in the error.
    target.stopsLayout = Utils.findRequiredViewAsType(source, R.id.buses_item_content_stops, "field 'stopsLayout'", LinearLayout.class);
    target.notesText = Utils.findRequiredViewAsType(source, R.id.buses_item_content_notes, "field 'notesText'", TextView.class);
  }

  @Override
  public void unbind() {
    RouteUiItem.ContentUiItem.ContentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.stopsLayout = null;
    target.notesText = null;
  }
}
