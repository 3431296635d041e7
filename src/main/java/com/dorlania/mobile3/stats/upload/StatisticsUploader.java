package com.dorlania.mobile3.stats.upload;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.ui.ConfirmDialog;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.ToastUtils;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.UpdateStatus;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

/**
 * Start-up report and the update check through the market SDK. Usage statistics themselves go out
 * with the analytics SDK's sessions (MobileApplication); at start-up only the update check is left,
 * at most once a day unless forced.
 */
public final class StatisticsUploader {
    /**
     * The id MainActivity's dialog listener handles: positive starts the market download,
     * negative opens the download page.
     */
    private static final int UPDATE_DIALOG_ID = 2;

    private static final long CHECK_INTERVAL_MILLIS = 24L * 60 * 60 * 1000;

    private StatisticsUploader() {
    }

    public static void upload(boolean force, Activity activity) {
        final long now = System.currentTimeMillis();
        final long last = PreferenceHelper.getLongPref("pref_key_last_update_check", activity);
        if (!force && last <= now && now - last < CHECK_INTERVAL_MILLIS) return;
        PreferenceHelper.setLongPref("pref_key_last_update_check", now, activity);
        checkUpdate(false, activity);
    }

    /**
     * Offers a newer version in a dialog on the host (which must be a ConfirmDialog.ConfirmCallback
     * to get the answer). A manual check also says when there is none.
     */
    public static void checkUpdate(final boolean manual, final Activity activity) {
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                if (activity.isFinishing()) return;
                if (updateStatus == UpdateStatus.STATUS_UPDATE) {
                    if (!(activity instanceof ConfirmDialog.ConfirmCallback)) return;
                    ConfirmDialog.newInstance(
                            R.string.update_dialog_title,
                            activity.getString(R.string.update_dialog_content, updateInfo.versionName,
                                    updateInfo.updateLog == null ? "" : updateInfo.updateLog),
                            (ConfirmDialog.ConfirmCallback) activity,
                            UPDATE_DIALOG_ID,
                            activity.getText(R.string.update_dialog_market),
                            activity.getText(R.string.update_dialog_website))
                            .show(((FragmentActivity) activity).getSupportFragmentManager());
                } else if (manual) {
                    ToastUtils.show(R.string.update_none, activity);
                }
            }
        });
        XiaomiUpdateAgent.update(activity);
    }
}
