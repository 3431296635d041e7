/*
 * Binds HomeFragment's item container and empty-text fields on top of the bindings of
 * RefreshableMainFragment_ViewBinding. The constructor calls the superclass first. unbind clears
 * this class's fields before delegating.
 */
package com.dorlania.mobile3.home.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.RefreshableMainFragment_ViewBinding;

/**
 * HomeFragment view binding.
 */
public class HomeFragment_ViewBinding extends RefreshableMainFragment_ViewBinding {

  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    // The superclass binds its own fields before this class binds the two below.
    super(target, source);
    this.target = target;

    target.itemsLayout = Utils
        .findRequiredViewAsType(source, R.id.home_items_container, "field 'itemsLayout'",
            LinearLayout.class);
    target.emptyText = Utils
        .findRequiredViewAsType(source, R.id.home_empty, "field 'emptyText'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) {
      // A second unbind throws, because target was already cleared.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.itemsLayout = null;
    target.emptyText = null;

    // The superclass is unbound last, after this class's fields are nulled.
    super.unbind();
  }
}
