package com.dorlania.mobile3.xiaomi.push.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.z;
import android.support.v4.content.e;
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
    implements z.a_2, ConfirmDialog.ConfirmCallback {

  @BindView(R.id.push_fragment_recyclerView) RecyclerView recyclerView;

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

    emptyStateView = new LoadingHolder(view, a(R.string.push_list_empty));

    recyclerView.setLayoutManager(new LinearLayoutManager(h(), 1, false));
    messages = new ArrayList<>();
    adapter = new PushListAdapter(h(), messages);
    recyclerView.setAdapter(adapter);
    recyclerView.b(new DividerItemDecoration(h()));

    n().a(R.id.push_loader, this);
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
        // The confirm dialog appears only when there are messages; otherwise a toast says the list
        // is empty.
        if (messages != null && messages.size() != 0) {
          deleteDialog.show(B);
        } else {
          ToastUtils.show(R.string.push_delete_empty, h());
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * A null or empty cursor returns before messages is touched. Otherwise every row is read, since
   * the count check makes moveToFirst safe, and a new adapter replaces the old one.
   */
  @Override public final void a(final e loader, final Object data) {
    final Cursor cursor = (Cursor) data;
    emptyStateView.setEmptyFromCursor(cursor);
    if (cursor == null || cursor.getCount() == 0) {
      return;
    }
    messages.clear();
    cursor.moveToFirst();
    do {
      final PushInfo pushInfo = PushInfo.fromCursor(cursor);
      messages.add(pushInfo);
    } while (cursor.moveToNext());
    adapter = new PushListAdapter(h(), messages);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Clears the list and installs a fresh empty adapter while loading is shown.
   */
  @Override public final void b() {
    emptyStateView.showLoading();
    messages.clear();
    adapter = new PushListAdapter(h(), messages);
    recyclerView.setAdapter(adapter);
  }

  @Override public final void d(final Bundle savedInstanceState) {
    super.d(savedInstanceState);
    m();
    e(14);
    f(R.string.push_title);
  }

  /**
   * The list and the adapter are emptied on the UI thread at once. The provider delete runs on a
   * new thread so it never blocks the UI.
   */
  @Override public final ConfirmDialog.ConfirmDialogCallback createDeleteListener() {
    return new ConfirmDialog.ConfirmDialogCallback() {
      @Override public void onConfirm(final int which) {
        messages.clear();
        final PushListAdapter adapter = PushFragment.this.adapter;
        // size is read before clear, so c(0, size) gets the number of items removed.
        final int size = adapter.items.size();
        adapter.items.clear();
        adapter.c(0, size);
        emptyStateView.setEmpty(true);
        new Thread(new Runnable() {
          @Override public void run() {
            final Uri uri = ProviderContract.Uris.pushUri(PushFragment.this.h());
            if (uri == null) return;
            PushFragment.this.h().getApplicationContext().getContentResolver().delete(uri, null, null);
          }
        }).start();
      }
    };
  }

  /**
   * Loads every stored message from pushUri, not only unread ones.
   */
  @Override public final e<Cursor> l_() {
    emptyStateView.showLoading();
    return new PushCursorLoader(h());
  }

}
