/*
 * Lists stored push messages. A PushCursorLoader delivers rows to onLoadFinished, which rebuilds
 * messages with PushInfo.fromCursor and sets a new PushListAdapter. The menu's delete item opens a
 * confirm dialog; on confirm, the list is emptied on screen at once and all push rows are deleted
 * from the provider on a separate thread. emptyStateView shows the loading state while a loader is
 * created or reset and the empty state when there are no rows.
 */
package com.dorlania.mobile3.xiaomi.push.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.main.ui.MainFragment;
import com.dorlania.mobile3.recyclerview.DividerItemDecoration;
import com.dorlania.mobile3.ui.ConfirmDialog;
import com.dorlania.mobile3.util.LoadingHolder;
import com.dorlania.mobile3.util.ToastUtils;
import com.dorlania.mobile3.xiaomi.push.PushInfo;
import com.dorlania.mobile3.xiaomi.push.content.PushCursorLoader;

import java.util.ArrayList;

/**
 * 推送消息列表
 */
public class PushFragment extends MainFragment
    implements LoaderManager.LoaderCallbacks, ConfirmDialog.ConfirmCallback {

  @BindView(R.id.push_fragment_recyclerView) RecyclerView recyclerView;

  /**
   * Shows the loading or empty state over the list; created in onViewCreated before initLoader
   * because onCreateLoader uses it.
   */
  LoadingHolder emptyStateView;
  /**
   * 消息列表
   */
  ArrayList<PushInfo> messages;
  /**
   * 消息列表适配器
   */
  PushListAdapter adapter;

  /**
   * 删除所有消息的提示框
   */
  ConfirmDialog deleteDialog;

  @Override public final View onCreateView(final LayoutInflater inflater,
                                           final ViewGroup container,
                                           final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.push_list_fragment, container, false);
  }

  @Override public final void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    emptyStateView = new LoadingHolder(view, getString(R.string.push_list_empty));

    // Orientation 1 is vertical, and false keeps the list in normal order.
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
    messages = new ArrayList<>();
    adapter = new PushListAdapter(getContext(), messages);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

    // emptyStateView, messages and adapter are all set up before this call because the loader
    // callbacks use them.
    getLoaderManager().initLoader(R.id.push_loader, null, this);
    deleteDialog = ConfirmDialog.newInstance(
        R.string.push_delete_dialog_title, R.string.push_delete_dialog_content, this);
  }

  @Override public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.push, menu);
  }

  @Override public final boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_push_delete:
        // With nothing listed, a toast is shown instead of the confirm dialog.
        if (messages != null && messages.size() != 0) {
          deleteDialog.show(getFragmentManager());
        } else {
          ToastUtils.show(R.string.push_delete_empty, getContext());
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * A null or empty cursor empties messages and the adapter, then returns. Otherwise every row is read, since
   * the count check makes moveToFirst safe, and a new adapter replaces the old one.
   */
  @Override public final void onLoadFinished(final Loader loader, final Object data) {
    final Cursor cursor = (Cursor) data;
    // Runs before the early return so that a null or empty cursor still shows the empty state.
    emptyStateView.setEmptyFromCursor(cursor);
    if (cursor == null || cursor.getCount() == 0) {
      messages.clear();
      adapter = new PushListAdapter(getContext(), messages);
      recyclerView.setAdapter(adapter);
      return;
    }
    messages.clear();
    cursor.moveToFirst();
    do {
      final PushInfo pushInfo = PushInfo.fromCursor(cursor);
      messages.add(pushInfo);
    } while (cursor.moveToNext());
    // A new adapter is set on each load rather than notifying the old one of changes.
    adapter = new PushListAdapter(getContext(), messages);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Shows loading and empties the list so that no rows from the old cursor remain displayed.
   */
  @Override public final void onLoaderReset(final Loader loader) {
    emptyStateView.showLoading();
    messages.clear();
    adapter = new PushListAdapter(getContext(), messages);
    recyclerView.setAdapter(adapter);
  }

  @Override public final void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
    setActionBarOptions(14);
    setToolbarTitleRes(R.string.push_title);
  }

  @Override public final ConfirmDialog.ConfirmDialogCallback getConfirmDialogCallback() {
    return new ConfirmDialog.ConfirmDialogCallback() {
      // The screen is cleared synchronously, and the provider delete runs on a new thread to stay
      // off the main thread.
      @Override public void onConfirm(final int which) {
        messages.clear();
        final PushListAdapter adapter = PushFragment.this.adapter;
        // size is read before clear, so notifyItemRangeRemoved(0, size) gets the number of items removed.
        final int size = adapter.items.size();
        adapter.items.clear();
        adapter.notifyItemRangeRemoved(0, size);
        emptyStateView.setEmpty(true);
        new Thread(new Runnable() {
          @Override public void run() {
            final Uri uri = ProviderContract.Uris.pushUri(PushFragment.this.getContext());
            if (uri == null) return;
            // No selection is passed, so the delete covers the whole push URI.
            PushFragment.this.getContext().getApplicationContext().getContentResolver().delete(uri, null, null);
          }
        }).start();
      }
    };
  }

  /**
   * id and args are not read; every call returns a loader over all push rows.
   */
  @Override public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
    emptyStateView.showLoading();
    return new PushCursorLoader(getContext());
  }

}
