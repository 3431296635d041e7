/*
 * Lets the user pick home items from a list and hands the picked item IDs back to the caller. The
 * caller passes candidate IDs under Constants.ITEM_KEY. onCreate turns them into HomeItem objects
 * through HomeItemRegistry and shows them in a multiple-choice list whose adapter uses each item's
 * ID as its row ID. Done reads the checked row IDs, narrows them to ints and returns them with
 * RESULT_OK. Cancel only finishes. The slide transitions run only when the wallpaper theme is off.
 */
package com.dorlania.mobile3.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.home.item.HomeItem;
import com.dorlania.mobile3.home.item.HomeItemRegistry;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.ThemeHelper;
import com.dorlania.mobile3.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that allows the user to select items to add to the home screen.
 */
public class AddItemActivity extends BaseActivity {
  @BindView(R.id.button_cancel) FrameLayout cancelButton;
  @BindView(R.id.button_done) FrameLayout doneButton;
  private ListView itemList;
  @BindView(R.id.toolbar) Toolbar toolbar;

  @Override
  public void finish() {
    super.finish();
    // Exit animation.
    if (!ThemeHelper.isWallpaperThemeActive(this)) {
      AppUtils.overrideTransition(this, AppUtils.TransitionType.SLIDE_OUT_DOWN);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Enter animation.
    if (!ThemeHelper.isWallpaperThemeActive(this)) {
      AppUtils.overrideTransition(this, AppUtils.TransitionType.SLIDE_IN_UP);
    }

    setContentView(R.layout.home_add_item_activity);
    // Fills doneButton, cancelButton and toolbar through AddItemActivity_ViewBinding. itemList is
    // not among those fields, so it is looked up by hand on the next line.
    ButterKnife.bind(this);
    // Set up list.
    itemList = (ListView) findViewById(R.id.home_add_item_list);
    final ArrayList<Integer> availableItemIds = getIntent().getIntegerArrayListExtra(
        Constants.ITEM_KEY);
    // The returned instance is not kept. The call comes before the static HomeItemRegistry.toItems
    // lookup.
    HomeItemRegistry.getInstance(this);
    final List<HomeItem> availableItems = HomeItemRegistry.toItems(availableItemIds);
    itemList.setAdapter(new HomeItemAdapter(availableItems, this));
    itemList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // These are the values HomeItemAdapter.getItemId returned, so they are HomeItem IDs, not
        // row positions.
        long[] ids = itemList.getCheckedItemIds();
        ArrayList<Integer> list = new ArrayList<>(ids.length);
        for (long itemId : ids) {
          // Item IDs start as ints from HomeItem.getId, so narrowing back is exact. For example,
          // checked items 3 and 7 give the list [3, 7].
          list.add((int) itemId);
        }

        // The "addedItemIds" key must match the one HomeFragment.onActivityResult reads.
        AddItemActivity.this.setResult(RESULT_OK,
            new Intent().putExtra("addedItemIds", list));
        finish();
      }
    });
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // No result is set here, so the caller receives RESULT_CANCELED and adds nothing.
        finish();
      }
    });

    setSupportActionBar(toolbar);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Shown on every resume, not only the first.
    ToastUtils.show(R.string.home_add_item_click_to_select, this);
  }

  /**
   * Activity extras keys.
   */
  public static class Constants {

    /**
     * {@code List<Integer>} for which home items the user can add.
     */
    public static final String ITEM_KEY = "availableItemIds";

    private Constants() {}
  }
}
