/*
 * On API level 23 only, when the app may not write system settings, shows a toast and posts a
 * notification meant to open a settings screen. promptWriteSettings builds a list of candidate
 * intents. showWriteSettingsNotification wraps that list in a PendingIntent for
 * StartActivityService, which is handed all the candidates. The notification body says whether a
 * usable screen was found.
 */
package com.dorlania.mobile3.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.umeng.analytics.ErrorReporter;
import com.dorlania.mobile3.zjuwlan.app.StartActivityService;

import java.util.ArrayList;

public final class WriteSettingsHelper {
	@TargetApi(Build.VERSION_CODES.M)
	public static void promptWriteSettings(Context context) {
		if (needsWriteSettingsPermission(context)) {
			ToastUtils.show(R.string.permission_write_settings, Toast.LENGTH_LONG, context);
			final ArrayList<Intent> tryIntents = new ArrayList<>();
			final Intent intent;
			// When MiuiUtils.isMiui() is true, two vendor permission editors are queued before the
			// standard app details screen. intent is set to that details screen, so this branch
			// always selects the enable text.
			if (MiuiUtils.isMiui()) {
				final Intent permEditorIntent = new Intent(
						"miui.intent.action.APP_PERM_EDITOR");
				permEditorIntent.setClassName("com.miui.securitycenter",
						"com.miui.permcenter.permissions.PermissionsEditorActivity");
				permEditorIntent.putExtra("extra_pkgname", context.getPackageName());
				tryIntents.add(permEditorIntent);

				final Intent appEdInte = new Intent("miui.intent.action.APP_PERM_EDITOR");
				appEdInte.setClassName("com.miui.securitycenter",
						"com.miui.permcenter.permissions.AppPermissionsEditorActivity");
				appEdInte.putExtra("extra_pkgname", context.getPackageName());
				tryIntents.add(appEdInte);

				final Intent applicationDetailsIntent = new Intent(
						Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				applicationDetailsIntent.setData(Uri.fromParts("package", context
						.getPackageName(), null));

				tryIntents.add(applicationDetailsIntent);
				intent = applicationDetailsIntent;
			} else {
				final Intent manageWriteSettings = new Intent(
						Settings.ACTION_MANAGE_WRITE_SETTINGS);
				// Otherwise only the system write-settings screen is offered. If no activity
				// handles it, the list stays empty and intent is null, which selects the disable
				// text.
				if (manageWriteSettings.resolveActivity(context
						.getPackageManager()) == null) {
					ToastUtils.show(R.string.activity_not_found, context);
					intent = null;
				} else {
					intent = manageWriteSettings;
					tryIntents.add(manageWriteSettings);
				}
			}
			WriteSettingsHelper.showWriteSettingsNotification(context, tryIntents,
					context.getString(R.string.permission_write_settings_title),
					context.getString(intent == null ?
							R.string.permission_write_settings_notification_body_disable
							: R.string.permission_write_settings_notification_body_enable));
		}
	}

	public static void showWriteSettingsNotification(Context context,
			ArrayList<Intent> tryIntents, String title, String text) {
		// The hash of the body text serves as the notification id, the channel id and the
		// PendingIntent request code, so the same text always maps to the same channel and id.
		final int hashCode = text.hashCode();
		final String notificationId = String.valueOf(hashCode);
		final NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26 on; below that, the channel id given to the builder has
		// no effect.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// Create the NotificationChannel
			final CharSequence name = context.getString(R.string.app_name);
			final int importance = NotificationManager.IMPORTANCE_HIGH;

			NotificationChannel mChannel = new NotificationChannel(notificationId, name, importance);

			// Register the notification channel.
			if (mNotificationManager != null) {
				mNotificationManager.createNotificationChannel(mChannel);
			}
		}
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
				notificationId);
		// An empty list leaves the notification without a content intent. FLAG_UPDATE_CURRENT
		// swaps in the new intent list when a PendingIntent with this request code already exists.
		if (tryIntents.size() != 0) {
			final PendingIntent cond = PendingIntent.getService(context, hashCode,
					StartActivityService.createIntent(context, tryIntents),
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(cond);
		}
		// setStyle returns the same builder, so everything set on styledBuilder ends up in
		// builder.build().
		final NotificationCompat.Builder styledBuilder =
				builder.setStyle(NotificationUtil.newTextNotification(title, text));
		styledBuilder.setChannelId(notificationId);
		styledBuilder.setContentText(text)
				.setContentTitle(title)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.notification_icon)
				.setTicker(title);
		final Notification notification = builder.build();
		NotificationUtil.postNotification(hashCode, notification, context);
	}
	public static void reportError(final Throwable e, final Context context) {
		e.printStackTrace();
		ErrorReporter.report(e, context);
	}
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean needsWriteSettingsPermission(Context context) {
		return isMarshmallow() && !Settings.System.canWrite(context);
	}
	/**
	 * True only at exactly API level 23, so on later releases needsWriteSettingsPermission returns
	 * false and promptWriteSettings does nothing.
	 */
	private static boolean isMarshmallow() {
		return android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.M;
	}
}
