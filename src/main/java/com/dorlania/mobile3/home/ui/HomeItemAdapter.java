/*
 * Shows each HomeItem's name and description as a list row, reusing the home_item layout.
 * getItemId returns the item's own ID, which is what AddItemActivity's multiple-choice list
 * reports as checked IDs.
 */
package com.dorlania.mobile3.home.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.home.item.HomeItem;
import com.dorlania.mobile3.ui.ItemAdapter;

import java.util.List;

/**
 * Adapter for the home items.
 */
public final class HomeItemAdapter extends ItemAdapter<HomeItem> {

  public HomeItemAdapter(List<HomeItem> items, Context context) {
    super(R.layout.home_item, new HomeItemBinder(), items, context);
  }

  @Override
  public long getItemId(int position) {
    // Uses the HomeItem ID rather than the position, so checked IDs survive any reordering of
    // rows.
    return getItem(position).getId();
  }

  private static final class HomeItemBinder implements ViewBinder {

    @Override
    public boolean bind(View view, Object data) {
      final HomeItem item = (HomeItem) data;

      // The holder is cached in the view tag on first bind. Recycled rows then skip the
      // findViewById lookups.
      ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
      if (viewHolder == null) {
        viewHolder = new ItemViewHolder();
        viewHolder.nameText = (TextView) view.findViewById(R.id.home_item_name);
        viewHolder.descriptionText = (TextView) view.findViewById(R.id.home_item_description);
        view.setTag(viewHolder);
      }

      viewHolder.nameText.setText(item.getNameRes());
      viewHolder.descriptionText.setText(item.getDescriptionRes());

      return true;
    }

    private static final class ItemViewHolder {
      public TextView descriptionText;
      public TextView nameText;
    }
  }
}
