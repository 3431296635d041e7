package com.dorlania.mobile3.xiaomi.push;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

import com.dorlania.mobile3.account.helper.AccountHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 注册时在设备上绑定账号
 * <p/>
 * 如果账号变化了，就将旧的解绑，绑定新的
 */
public final class PushAccountHelper {
  /**
   * Does nothing when there is no active account.
   */
  public static void registerAccount(final Context context) {
    final Account account = AccountHelper.getActiveAccount(context);

    if (account != null) {
      //将设备与该账号绑定
      final List<String> userAccounts = MiPushClient.getAllUserAccount(context);
      final String account_name = account.name;
      // When the active name is already in the list, nothing is unbound. Otherwise every listed
      // account is unset before the new name is set.
      if (!userAccounts.contains(account_name)) {
        for (final String ua : userAccounts) {
          MiPushClient.unsetUserAccount(context, ua, null);
        }
        MiPushClient.setUserAccount(context, account_name, null);
      }
      //按账号名的前三位分组订阅
      final String shortAccountFiled = account_name.substring(0, 3);
      final List<String> aliases = MiPushClient.getAllTopic(context);
      // Skipped when the prefix is already present, so repeated registrations do not repeat the
      // call.
      if (!aliases.contains(shortAccountFiled)) {
        MiPushClient.subscribe(context, shortAccountFiled, null);
      }
    }
  }

  public static void registerPush(final Context context, final boolean fromAutoRegister) {
    // An auto-registration with a registration id already given only rebinds the account. Every other call
    // registers, and only in the main process.
    if (fromAutoRegister && MiPushClient.getRegId(context) != null) {
      registerAccount(context);
      return;
    }
    if (isMainProcess(context)) {
       MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }
  }

  //判断是否在主进程
  private static boolean isMainProcess(final Context context) {
    final ActivityManager manager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (manager == null) return false;
    final List<RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
    final String myProcessName = context.getPackageName();
    final int myPid = Process.myPid();
    // Both pid and name must match. The main process is named after the package, while extra
    // processes carry a ":suffix".
    for (final RunningAppProcessInfo processInfo : runningAppProcesses) {
      if (processInfo.pid == myPid && myProcessName.equals(processInfo.processName)) return true;
    }
    return false;
  }

}
