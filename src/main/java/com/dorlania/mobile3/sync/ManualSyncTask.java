/*
 * Runs one sync on SyncManager's pool when the system sync path is switched off. It stops early if
 * a sync is already marked, the network is down, no account is active or the stored password is
 * empty. Of these, only the network and password cases are reported through SyncManager. Otherwise
 * it marks syncing and hands the resource list to AcademicSyncHelper. The mark is cleared only by
 * SyncManager.broadcastSyncResult.
 */
package com.dorlania.mobile3.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.api.requests.AcademicSyncHelper;
import com.dorlania.mobile3.net.http.HttpUtils;
import com.dorlania.mobile3.sync.SyncManager.SyncStatus;
import com.dorlania.mobile3.util.StringUtil;
import com.dorlania.mobile3.util.Logger;

import java.util.Arrays;

final class ManualSyncTask implements Runnable {
  final Context context;
  final Context appContext;
  /**
   * Null means every resource.
   */
  final String[] resources;

  ManualSyncTask(Context context, Context appContext, String[] resources) {
    this.context = context;
    this.appContext = appContext;
    this.resources = resources;
  }

  @Override
  public final void run() {
    if (SyncManager.isSyncing()) {
      Logger.error("Sync in process, aborting! ");
      return;
    }
    if (!HttpUtils.isNetworkConnected(appContext)) {
      SyncManager.notifySyncResult(SyncStatus.NETWORK_UNAVAILABLE, appContext);
      return;
    }
    Account account = AccountHelper.getActiveAccount(appContext);
    // With no active account the task returns without a broadcast, so listeners get no result for
    // this request.
    if (account == null) {
      return;
    }
    final String password = AccountHelper.getDecryptedPassword(account, appContext);
    if (TextUtils.isEmpty(password)) {
      SyncManager.broadcastSyncResult(SyncStatus.PASSWORD_ERROR,
          appContext.getString(R.string.sync_auth_failed_message), appContext);
      return;
    }
    // Builds the same extras a system request carries and reads them back through SyncAdapter.
    // Null resources thus become the full list, and {"grades"} comes back as ["grades"].
    Bundle extras = new Bundle();
    extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
    extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

    if (resources != null) {
      extras.putString("resources", StringUtil.joinStrings(resources));
    }
    Logger.info("Starting to manual sync for resources: " + Arrays.toString(resources));

    SyncManager.markSyncing();
    // Always expedited, with null statistics because no SyncResult exists outside the system
    // adapter.
    AcademicSyncHelper.performSync("Manual", SyncAdapter.getResourcesFromExtras(extras), true, null/*no stats*/, appContext);
  }
}
