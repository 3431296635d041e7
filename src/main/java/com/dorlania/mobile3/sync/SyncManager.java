/*
 * Coordinates sync requests, the shared syncing mark, periodic sync settings and result reporting.
 * requestSync either hands work to the system framework or queues a ManualSyncTask on a private
 * pool. The choice rests on a preference that requestSync switches off when handing work to the
 * system and that onPerformSync switches back on. markSyncing sets the static mark, and
 * broadcastSyncResult clears it while updating the error preferences and sending a local
 * broadcast; receivers read that broadcast with getSyncResultFromIntent and getSyncMessage. Stored
 * times are in seconds from TimeUtils.nowSeconds.
 */
package com.dorlania.mobile3.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.web.JwbInfoSysActivity;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.net.http.HttpUtils;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.SnackbarHelper;
import com.dorlania.mobile3.util.TimeUtils;
import com.dorlania.mobile3.util.ToastUtils;
import com.dorlania.mobile3.util.StringUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SyncManager {

  /**
   * With an unbounded queue, the pool never grows past its ten core threads; further tasks wait in
   * the queue, so the maximum size has no effect.
   */
  private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(10, Integer.MAX_VALUE,
      1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

  static {
    // Rejection happens only after shutdown, and then this policy discards the task rather than
    // running it.
    executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
  }

  /**
   * Set by markSyncing and cleared only in broadcastSyncResult. Every run that marks syncing must
   * therefore end with a result broadcast, or later runs abort at their isSyncing check.
   */
  private static boolean syncing = false;

  /**
   * getSyncResultMessage indexes the sync_results array by ordinal, so that array must follow this
   * declaration order; for example, NETWORK_ERROR reads entry 2.
   */
  public enum SyncStatus {
    SUCCESS,
    NETWORK_UNAVAILABLE,
    NETWORK_ERROR,
    VERSION_ERROR,
    AUTH_ERROR,
    PASSWORD_ERROR,
    JWBINFOSYS_ERROR,
    REQUEST_ERROR,
    DATA_ERROR,
    DATABASE_ERROR,
    UNKNOWN_ERROR
  }

  /**
   * Get the auto-sync interval, in seconds.
   *
   * @return 0 if periodic sync is disabled.
   */
  public static long getAutoSyncInterval(Context context) {
    // Stored as a string. The default of 10800 seconds is three hours, and a non-numeric value
    // makes Long.valueOf throw NumberFormatException.
    String interval = PreferenceHelper.getStringPref("pref_key_auto_sync", "10800", context);
    return Long.valueOf(interval);
  }

  public static void disablePeriodicSync(Account account) {
    // Removal matches on account, authority and extras, so it must use the same empty bundle that
    // enableAutoSync passes when adding.
    ContentResolver.removePeriodicSync(account, "com.dorlania.mobile3.provider", Bundle.EMPTY);
    ContentResolver.setSyncAutomatically(account, "com.dorlania.mobile3.provider", false);
  }

  public static void enableAutoSync(Account account, Context context) {
    long interval = getAutoSyncInterval(context);
    // Zero turns automatic syncing off as well, instead of adding a zero-second period.
    if (interval == 0L) {
      disablePeriodicSync(account);
      return;
    }
    ContentResolver.setSyncAutomatically(account, "com.dorlania.mobile3.provider", true);
    ContentResolver.addPeriodicSync(
        account,
        "com.dorlania.mobile3.provider",
        Bundle.EMPTY,
        interval);
  }

  public static void registerResultReceiver(BroadcastReceiver receiver, Context context) {
    // Receivers get only broadcasts sent through LocalBroadcastManager in this process, which is
    // how broadcastSyncResult sends them.
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("com.dorlania.mobile3.sync.SYNC_FINISHED"));
  }

  public static void unregisterResultReceiver(BroadcastReceiver receiver, Context context) {
    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
  }

  public static void notifySyncResult(SyncStatus result, Context context) {
    broadcastSyncResult(result, null, context);
  }

  public static void broadcastSyncResult(SyncStatus result, String message, Context context) {
    // Each failure adds one to the error count and a success resets it, so two failures then a
    // success give 1, 2, 0.
    if (result != SyncStatus.SUCCESS) {
      PreferenceHelper.setBooleanPref("pref_key_system_has_sync_error", true, context);
      int errorCount = PreferenceHelper.getIntPref("pref_key_system_sync_error_count", 0, context) + 1;
      PreferenceHelper.setIntPref("pref_key_system_sync_error_count", errorCount, context);
    } else {
      PreferenceHelper.setBooleanPref("pref_key_system_has_sync_error", false, context);
      PreferenceHelper.setIntPref("pref_key_system_sync_error_count", 0, context);
    }
    // Cleared for every status, which lets the next ManualSyncTask or onPerformSync get past its
    // isSyncing check.
    syncing = false;
    // Password error: clear the stored password of the active account
    if (result == SyncStatus.PASSWORD_ERROR) {
      // Wipes both the AccountManager password and the app's encrypted copy for the account named
      // in pref_key_active_account. A SecurityException is ignored, and the finally block clears
      // the app's copy either way.
      if (AccountHelper.hasActiveAccount(context)) {
        try {
          AccountManager.get(context.getApplicationContext())
              .clearPassword(AccountHelper.getActiveAccount(context));
        } catch (SecurityException ignored) {
        } finally {
          AccountHelper.putEncryptedPassword(context, PreferenceHelper.getStringPref("pref_key_active_account", null, context), null);
        }
      }
    }
    // The status travels as a Serializable extra under "result". The message extra is set only
    // when given, so getSyncMessage returns null otherwise.
    Intent intent = new Intent("com.dorlania.mobile3.sync.SYNC_FINISHED").putExtra("result", result);
    if (message != null) {
      intent.putExtra("message", message);
    }
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public static void markSyncing() {
    syncing = true;
  }

  public static boolean isSyncing() {
    return syncing;
  }

  /**
   * Show sync error with SnackBar
   *
   * @param message Error message, or null to use the message of the result
   * @param view    View to show Snackbar in
   * @param context Activity
   */
  public static void showSyncError(SyncStatus result, String message, View view, Activity context) {
    String content;
    content = getSyncResultMessage(result, context);
    if (message == null) message = content;
    // For this status the passed message is unused. The user gets a toast, the page opens at once,
    // and a snackbar offers to open it again; when isActiveAccountShort is true, the address
    // passed is null.
    if (result == SyncStatus.JWBINFOSYS_ERROR) {
      ToastUtils.show(R.string.sync_jwbinfosys_failed_message, Toast.LENGTH_LONG, context);
      context.startActivity(JwbInfoSysActivity.createIntent(
          context, AccountHelper.isActiveAccountShort(context) ? null : "http://jwbinfosys.zju.edu.cn/xsdhqt.aspx?dl=iconxskb"));
      SnackbarHelper.showSnackbarAction(view, context.getString(R.string.sync_jwbinfosys_failed_message),
          SnackbarHelper.SnackbarDuration.DURATION_SHORT,
          context.getString(R.string.open),
          new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
              Activity context1 = context;
              context1.startActivity(JwbInfoSysActivity.createIntent(
                  context1, AccountHelper.isActiveAccountShort(context1) ? null : "http://jwbinfosys.zju.edu.cn/xsdhqt.aspx?dl=iconxskb"));
            }
          });
    } else if (result == SyncStatus.PASSWORD_ERROR) {
      SnackbarHelper.showSnackbarAction(view, message,
          SnackbarHelper.SnackbarDuration.DURATION_SHORT,
          context.getString(R.string.sync_auth_failed_action),
          new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
              // Passes the active account to AccountHelper.updateCredentials; broadcastSyncResult
              // already cleared that account's stored password for this status.
              AccountHelper.updateCredentials(context, AccountHelper.getActiveAccount(context));
            }
          });
    } else {
      SnackbarHelper.showSnackbar(view, message);
    }
  }

  public static String getSyncResultMessage(SyncStatus result, Context context) {
    String[] resultStrings = context.getResources().getStringArray(R.array.sync_results);
    // Throws ArrayIndexOutOfBoundsException if the array has fewer than the eleven entries
    // SyncStatus declares.
    return resultStrings[result.ordinal()];
  }

  public static SyncStatus getSyncResultFromIntent(Intent intent) {
    return (SyncStatus) intent.getSerializableExtra("result");
  }

  public static String getSyncMessage(Intent intent) {
    return (String) intent.getSerializableExtra("message");
  }

  /**
   * Syncs a resource.
   *
   * @param resource Name of resource
   * @param context  The context
   */
  public static void syncResource(String resource, Context context) {
    requestSync(new String[]{resource}, context);
  }

  /**
   * Perform syncing all resources once.
   *
   * @param context Current context
   */
  public static void syncAll(Context context) {
    // A null list leaves the resources extra unset, which SyncAdapter.getResourcesFromExtras reads
    // as every resource.
    requestSync((String[]) null, context);
  }

  public static void requestSync(String[] resources, Context context) {
    // True selects the system path. The stamp below is written first, so it records every request
    // whichever path runs.
    boolean b = PreferenceHelper.getBooleanPref("pref_key_system_account_sync_able", true, context);
    PreferenceHelper.setLongPref("pref_key_last_sync", TimeUtils.nowSeconds(), context);
    if (b) {
      // Let the system sync adapter do the sync; check the network first
      if (!HttpUtils.isNetworkConnected(context)) {
        // Without a network, the status is broadcast but the request still goes to the system and
        // the preference stays true, so the next call takes the system path again.
        broadcastSyncResult(SyncStatus.NETWORK_UNAVAILABLE, null, context);
      } else {
        // Later requests go to the manual path until onPerformSync turns this back on; two taps
        // before the system run starts give one system request, then one ManualSyncTask.
        PreferenceHelper.setBooleanPref("pref_key_system_account_sync_able", false, context);
      }
      Account account = AccountHelper.getActiveAccount(context);
      Bundle extras = new Bundle();
      extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
      extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
      if (resources != null) {
        extras.putString("resources", StringUtil.joinStrings(resources));
      }
      ContentResolver.requestSync(account, "com.dorlania.mobile3.provider", extras);
    } else {
      // Sync manually on the executor
      Context appContext = context.getApplicationContext();
      ManualSyncTask task = new ManualSyncTask(context, appContext, resources);
      // After shutdown the task is dropped without any result broadcast.
      if (!executor.isShutdown()) {
        executor.execute(task);
      }
    }
  }

  public static void syncCurrentAccount(Context context) {
    Account account = AccountHelper.getActiveAccount(context);
    // Only applies the current auto-sync preference to the active account; no sync starts here.
    enableAutoSync(account, context);
  }

  /**
   * Get the time of the last successful sync
   *
   * @return Time of the last successful sync
   */
  public static long getLastSuccessfulSyncTime(Context context) {
    return PreferenceHelper.getLongPref("pref_key_last_sync_successfully", context);
  }

  /**
   * Get the time of the last sync request, stamped by requestSync whatever its outcome
   */
  public static long getLastRequestTime(Context context) {
    return PreferenceHelper.getLongPref("pref_key_last_sync", context);
  }

  public static void markSyncSuccessful(Context context) {
    PreferenceHelper.setLongPref("pref_key_last_sync_successfully", TimeUtils.nowSeconds(), context);
  }

  /**
   * Get time passed since last sync
   *
   * @return Time passed
   */
  public static long getTimeSinceLastSync(Context context) {
    // Measured from the last request stamp, not the last success: a request at 1000 read at 1600
    // gives 600 seconds even if that request failed.
    return TimeUtils.nowSeconds() - PreferenceHelper.getLongPref("pref_key_last_sync", context);
  }

  /**
   * If last sync failed, returns error times.
   * After syncing successfully, error times set back to zero.
   *
   * @return Error times
   */
  public static int getSyncErrorCount(Context context) {
    return PreferenceHelper.getIntPref("pref_key_system_sync_error_count", 0, context);
  }
}
