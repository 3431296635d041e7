/*
 * Shows the user's chosen home items and runs an edit mode for adding, reordering and removing
 * them. Each item lives in its own frame in itemsLayout, whose view ID is ITEM_ID_OFFSET plus the
 * item ID. The item's fragment is added into that frame under the tag "HomeItem:<id>".
 * collectItemIds reverses the offset to read the on-screen order. Entering edit mode snapshots the
 * frames. Save writes collectItemIds to the registry, while cancel and Back rebuild the snapshot
 * and remove any fragments outside it. A push cursor loader drives an unread badge on the
 * notifications menu item.
 */
package com.dorlania.mobile3.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.home.edit.FooterSlideInRunnable;
import com.dorlania.mobile3.home.edit.HeaderSlideInRunnable;
import com.dorlania.mobile3.home.edit.HomeEditBarsController;
import com.dorlania.mobile3.home.item.HomeItem;
import com.dorlania.mobile3.home.item.HomeItemRegistry;
import com.dorlania.mobile3.main.drawer.DrawerItems;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.main.ui.RefreshableMainFragment;
import com.dorlania.mobile3.sync.SyncManager;
import com.dorlania.mobile3.ui.InterceptTouchFrameLayout;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.BadgeDrawable;
import com.dorlania.mobile3.util.DragReorder;
import com.dorlania.mobile3.util.ToastUtils;
import com.dorlania.mobile3.xiaomi.push.content.PushCursorLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for displaying "home" items that the user can add or remove.
 */
public class HomeFragment extends RefreshableMainFragment implements LoaderManager.LoaderCallbacks<Cursor>,
    MainActivity.BackPressInterceptor, DragReorder.DragCallbacks, DragReorder.OnReorderListener {
  @BindView(R.id.home_empty) TextView emptyText;
  /**
   * Built once, on the first onResume. The edit-mode code below dereferences it without a null
   * check.
   */
  private HomeEditBarsController editBar;
  /**
   * True from the Edit menu action until save or cancel. It gates the bar buttons, Back handling
   * and the add-items result.
   */
  private boolean editMode;
  /**
   * Set true the first time updateMenu finds the edit menu item, and never reset in this class.
   */
  private boolean hasEditItem = false;
  @BindView(R.id.home_items_container) LinearLayout itemsLayout;
  /**
   * Assigned in onViewCreated and read again in onActivityCreated and the save handler.
   */
  private HomeItemRegistry homeItems;
  /**
   * Null until onCreateOptionsMenu runs. onLoadFinished skips the badge while it is null.
   */
  private MenuItem notificationItem;
  // The unread count the badge last showed.
  private int badgeCount;
  // Item views as they were when edit mode began.
  private List<View> viewsBeforeEdit;

  /**
   * @param id item id
   * @return fragment tag for the item fragment with this id
   */
  private static String tagFor(int id) {
    // restoreViews recognises item fragments by this prefix. For example, item 5 gets the tag
    // "HomeItem:5".
    return "HomeItem:".concat(String.valueOf(id));
  }

  /**
   * Does not commit the transaction.
   */
  private static void addHomeItemToTransaction(HomeItem item, FragmentTransaction t) {
    final int id = item.getId();
    // The container ID equals the frame ID set in addItemView. The frame must already be in
    // itemsLayout when the transaction executes.
    t.add(Constants.ITEM_ID_OFFSET + id, item.createFragment(), tagFor(id));
  }

  private void addItemView(HomeItem item, boolean interceptTouches, Context context) {
    // One frame per item, so drag reorder and touch interception apply to each item on its own.
    final InterceptTouchFrameLayout view = new InterceptTouchFrameLayout(context);
    view.setId(Constants.ITEM_ID_OFFSET + item.getId());
    view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT));
    // Items added during edit mode pass true, matching what setItemsInterceptingTouch gave the
    // existing frames.
    view.setInterceptingTouch(interceptTouches);
    DragReorder.enableDragReorder(view, this);
    itemsLayout.addView(view);
  }

  private void cancelEditMode() {
    setRefreshEnabled(true);
    // restoreViews must run before finishEditMode, because finishEditMode clears viewsBeforeEdit,
    // which restoreViews reads.
    restoreViews();
    finishEditMode();
  }

  private void finishEditMode() {
    editMode = false;
    viewsBeforeEdit = null;

    setRefreshEnabled(true);
    // Show the toolbar.
    mToolbar.setVisibility(View.VISIBLE);
    setDrawerLocked(false);
    setItemsInterceptingTouch(false);
    editBar.hideBars();
    updateEmptyText();
  }

  private List<Integer> collectItemIds() {
    List<Integer> itemIds = new ArrayList<>();
    final int count = itemsLayout.getChildCount();
    for (int i = 0; i < count; ++i) {
      // Undoes the offset in addItemView. A frame with ID ITEM_ID_OFFSET + 7 yields 7. The list
      // follows the current child order, including any drags.
      itemIds.add(itemsLayout.getChildAt(i).getId() - Constants.ITEM_ID_OFFSET);
    }
    return itemIds;
  }

  private void restoreViews() {
    // Puts back exactly the views saved when edit mode began, in their original order. Views added
    // during the edit are dropped along with their fragments, and deleted ones return.
    final FragmentTransaction t = getFragmentManager().beginTransaction();
    for (Fragment added : getFragmentManager().getFragments()) {
      // Also those whose frame was deleted during the edit
      final View view = added == null ? null : added.getView();
      // A fragment is removed if its view is gone, or if its parent frame is not one of the
      // snapshot views. The contains check compares views by identity.
      if (added != null && added.getTag() != null && added.getTag().startsWith("HomeItem:")
          && (view == null || !viewsBeforeEdit.contains((View) view.getParent()))) {
        t.remove(added);
      }
    }
    // Allowing state loss keeps the commit from throwing if it happens after the fragment's state
    // was saved.
    t.commitAllowingStateLoss();
    // Clearing first and re-adding the snapshot in order restores the original order. Frames
    // deleted during the edit come back.
    itemsLayout.removeAllViews();
    for (View view : viewsBeforeEdit) {
      if (android.support.v4.os.BuildCompat.isAtLeastN()) {
        view.setVisibility(View.VISIBLE);
      }
      itemsLayout.addView(view);
    }
  }

  /**
   * Updates display of empty text view.
   */
  private void updateEmptyText() {
    emptyText.setText(editMode ? R.string.home_empty_edit_mode : R.string.home_empty);
    // Only the child count decides visibility. Edit mode changes just the wording.
    emptyText.setVisibility(itemsLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
  }

  private void setItemsInterceptingTouch(boolean interceptingTouch) {
    final int count = itemsLayout.getChildCount();
    for (int i = 0; i < count; ++i) {
      // The cast holds because every child of itemsLayout is added by addItemView.
      final InterceptTouchFrameLayout itemLayout =
          (InterceptTouchFrameLayout) itemsLayout.getChildAt(i);
      itemLayout.setInterceptingTouch(interceptingTouch);
    }
  }

  @Override
  public final boolean onBackIntercepted() {
    if (editMode) {
      // Back during edit mode discards changes like the cancel button. Returning true consumes the
      // press.
      cancelEditMode();
      return true;
    }
    return false;
  }

  @Override
  public final void onDragStarted() {
    final HomeEditBarsController bars = editBar;
    // When the header is already showing, its buttons cross-fade into the delete area. Otherwise
    // the swap is instant.
    if (bars.headerView.getVisibility() == View.VISIBLE) {
      AppUtils.crossFade(bars.headerButtonsView, bars.deleteView);
      return;
    }
    bars.headerButtonsView.setVisibility(View.GONE);
    bars.deleteView.setVisibility(View.VISIBLE);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.home_fragment, container, false);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only this request code is handled here. All other results go to the superclass.
    if (requestCode == Constants.ADD_ITEMS_RESULT_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        final List<Integer> itemIds = data.getIntegerArrayListExtra("addedItemIds");

        // The result is ignored if edit mode ended while AddItemActivity was open, or if nothing
        // was picked.
        if (editMode && !itemIds.isEmpty()) {
          final FragmentTransaction t = getFragmentManager().beginTransaction();
          final Context context = getActivity();
          for (int itemId : itemIds) {
            final HomeItem homeItem = HomeItemRegistry.getItemById(itemId);
            // The frame is added before the transaction is committed, so the fragment's container
            // exists. These additions are saved only by the save button; cancel removes them again
            // through restoreViews.
            addItemView(homeItem, true, context);
            addHomeItemToTransaction(homeItem, t);
          }
          t.commitAllowingStateLoss();
          updateEmptyText();
          // One child after adding means the layout was empty before, so the drag hint has not
          // been shown during this edit.
          if (itemsLayout.getChildCount() == 1) {
            ToastUtils.show(R.string.home_item_long_click_to_drag, context);
          }
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // The badge is set when there are pushes or a shown count must be cleared, the menu item exists
    // and the API level is 16 or
    // higher. The icon must be a LayerDrawable.
    final int shownCount = badgeCount;
    badgeCount = data.getCount();
    // Example: the badge last showed 2 and the cursor now has 0 rows. The condition passes, the
    // badge is set to 0 and the menu is rebuilt. The next load sees 0 and 0 and skips.
    if ((data.getCount() != 0 || shownCount != 0) && notificationItem != null
        && Build.VERSION.SDK_INT >= 16) {
      BadgeDrawable.setBadgeCount((LayerDrawable) notificationItem.getIcon(), data.getCount(), getContext());
      // The rebuilt menu inits the loader again, which hands back the same count: rebuilding on
      // that too would repeat without end.
      if (badgeCount != shownCount) getActivity().invalidateOptionsMenu();
    }
  }

  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.home, menu);
    notificationItem = menu.findItem(R.id.action_home_notifications);
    // initLoader reuses an existing loader with this ID, so rebuilding the menu does not start a
    // new query.
    getLoaderManager().initLoader(R.id.push_count_loader, null, this);
  }

  @Override
  public final void updateMenu(Menu menu, boolean isDemoUser) {
    super.updateMenu(menu, isDemoUser);
    if (menu.findItem(R.id.action_home_edit) != null && !hasEditItem) {
      hasEditItem = true;
    }
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final Context context = getContext();
    // Restore home items that were added by the user.
    homeItems = HomeItemRegistry.getInstance(context);
    if (homeItems.getSelectedCount() != 0) {
      // Frames are recreated on every view creation, because restored item fragments need
      // containers with the same IDs.
      for (HomeItem item : homeItems.selectedItems) {
        addItemView(item, false, context);
      }
    }
    updateEmptyText();
    setToolbarTitleRes(R.string.home_title);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_home_edit) {
      if (!editMode) {
        setRefreshEnabled(false);
        // Hide the toolbar.
        mToolbar.setVisibility(View.INVISIBLE);
        editMode = true;
        // A snapshot of the frames in their current order, for cancelEditMode to restore.
        viewsBeforeEdit = new ArrayList<>();
        final int count = itemsLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
          viewsBeforeEdit.add(itemsLayout.getChildAt(i));
        }
        setDrawerLocked(true);
        setItemsInterceptingTouch(true);
        editBar.toggleEditButtons();
        // Slide the edit bars in, or lay them out first if they are hidden.
        final HomeEditBarsController bars = editBar;
        if (bars.headerView.getVisibility() == View.VISIBLE) {
          // A bar that is already visible may have been moved off screen, so it is only animated
          // back to translation 0.
          bars.headerView.animate().translationY(0.0F).setDuration(bars.animDuration).start();
        } else {
          bars.headerView.setVisibility(View.VISIBLE);
          AppUtils.afterLayout(bars.headerView,
              new HeaderSlideInRunnable(bars));
        }
        if (bars.footerView.getVisibility() == View.VISIBLE) {
          bars.footerView.animate().translationY(0.0F).setDuration(bars.animDuration).start();
        } else {
          bars.footerView.setVisibility(View.VISIBLE);
          AppUtils.afterLayout(bars.footerView,
              new FooterSlideInRunnable(bars));
        }
        updateEmptyText();
        // The drag hint is pointless with no items, so it is skipped then.
        if (itemsLayout.getChildCount() > 0) {
          ToastUtils.show(R.string.home_item_long_click_to_drag, getActivity());
        }
      }
      return true;
    } else if (item.getItemId() == R.id.action_home_notifications) {
      // The cast requires the fragment to be hosted in MainActivity.
      final int drawerId = DrawerItems.getInstance(getContext()).indexOfId(R.id.push_drawer_item);
      ((MainActivity) getActivity())
          .selectDrawerItem(drawerId, null, true);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onDragEnded() {
    editBar.toggleEditButtons();
  }

  @Override
  public final void onReordered() {
    updateEmptyText();
    if (android.support.v4.os.BuildCompat.isAtLeastN()) {
      // Mirrors the toggle in onDragEnded, but only on N and newer.
      editBar.toggleEditButtons();
    }
  }

  @Override
  public final void onLoaderReset(Loader<Cursor> loader) {

  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
    setActionBarOptions(14);
    setToolbarTitleRes(R.string.home_title);
    // Only commit the fragment transaction if activity is not being re-created.
    if (savedInstanceState == null && homeItems.getSelectedCount() != 0) {
      final FragmentTransaction t = getFragmentManager().beginTransaction();
      for (HomeItem item : homeItems.selectedItems) {
        addHomeItemToTransaction(item, t);
      }
      // A plain commit is used here, since onActivityCreated runs before the state is saved.
      t.commit();
    }
  }

  @Override
  public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new PushCursorLoader(getContext(), (byte) 0);
  }

  @Override
  public final void onRefresh() {
    syncAll();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Syncs when the last request time is not older than the last successful sync, and some sync
    // has succeeded. For example, request 200 and success 150 trigger a sync, while a success time
    // of 0 never does.
    if (SyncManager.getLastRequestTime(getContext()) >= SyncManager.getLastSuccessfulSyncTime(getContext())
        && SyncManager.getLastSuccessfulSyncTime(getContext()) != 0) {
      syncAll();
    }

    // Every handler first checks editMode, so clicks outside edit mode do nothing.
    if (editBar == null) {
      final FragmentActivity activity = getActivity();
      editBar =
          new HomeEditBarsController(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (editMode) {
                setRefreshEnabled(true);
                // Saves the on-screen order, including drags, before leaving edit mode. A cancel
                // would instead discard it.
                homeItems.setSelectedIds(collectItemIds(), getActivity());
                finishEditMode();
              }
            }
          }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (editMode) {
                cancelEditMode();
              }
            }
          }, itemsLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (editMode) {
                // IDs the registry knows but that are not on screen. If the list is non-empty,
                // they go to AddItemActivity, whose result comes back in onActivityResult with
                // ADD_ITEMS_RESULT_CODE.
                final ArrayList<Integer> missingIds =
                    HomeItemRegistry.getMissingIds(collectItemIds());
                final FragmentActivity activity = getActivity();
                if (missingIds.isEmpty()) {
                  ToastUtils.show(R.string.home_item_all_added, activity);
                } else {
                  startActivityForResult(new Intent(activity, AddItemActivity.class)
                      .putExtra(AddItemActivity.Constants.ITEM_KEY, missingIds),
                      Constants.ADD_ITEMS_RESULT_CODE);
                }
              }
            }
          }, this,
              activity);
    }
  }

  /**
   * Private constants.
   */
  static private class Constants {

    /**
     * ID offset for adding home items as views.
     */
    public static final int ITEM_ID_OFFSET = 13020204;
    /**
     * Request code used for {@link AddItemActivity} and checked in {@link #onActivityResult(int, int, Intent)}.
     */
    public static final int ADD_ITEMS_RESULT_CODE = MainActivity.Constants.DEFAULT_ID - 1;
    private Constants() {}
  }
}
