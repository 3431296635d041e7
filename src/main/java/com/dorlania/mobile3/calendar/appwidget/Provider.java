package com.dorlania.mobile3.calendar.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.dorlania.mobile3.EntranceActivity;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.util.TimeUtils;

import org.threeten.bp.ZonedDateTime;

/**
 * The calendar home-screen widget: today's date and the active account's event instances of
 * today, one line each as the day view shows their time, then the name. Tapping it opens the app.
 */
public final class Provider extends AppWidgetProvider {
    private static final String ACTION_FORCE_UPDATE = "com.dorlania.mobile3.calendar.appwidget.Provider.action.FORCE_UPDATE";
    private static final String ACTION_UPDATE_CONTENT = "com.dorlania.mobile3.calendar.appwidget.Provider.action.UPDATE_CONTENT";

    /**
     * The app's two actions (WidgetUpdater) redraw every widget of the app; the system's update
     * goes on to onUpdate with the ids it names.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_FORCE_UPDATE.equals(intent.getAction()) || ACTION_UPDATE_CONTENT.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, Provider.class)));
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Reads today's instances with the day view's query. With no widget placed nothing is read.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        if (appWidgetIds.length == 0)
            return;
        ZonedDateTime day = TimeUtils.today();
        StringBuilder lines = new StringBuilder();
        if (AccountHelper.hasActiveAccount(context)) {
            Cursor cursor = context.getContentResolver().query(ProviderContract.Uris.withEventsAndCalendarsUri(context),
                    null, "instances.end>? AND instances.start<?", new String[] {
                    Long.toString(day.toEpochSecond()),
                    Long.toString(day.plusDays(1).toEpochSecond())
            }, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ZonedDateTime start = TimeUtils.toZonedDateTime(cursor.getLong(cursor.getColumnIndex("start")));
                    ZonedDateTime end = TimeUtils.toZonedDateTime(cursor.getLong(cursor.getColumnIndex("end")));
                    if (lines.length() > 0)
                        lines.append('\n');
                    lines.append(TimeUtils.formatTimeRange(start, end, day.toLocalDate(), false, context))
                            .append("  ").append(cursor.getString(cursor.getColumnIndex("name")));
                }
                cursor.close();
            }
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.calendar_widget);
        views.setTextViewText(R.id.calendar_widget_date, TimeUtils.formatDate(day, context));
        views.setTextViewText(R.id.calendar_widget_instances,
                lines.length() > 0 ? lines.toString() : context.getString(R.string.calendar_widget_empty));
        views.setOnClickPendingIntent(R.id.calendar_widget, PendingIntent.getActivity(context, 0,
                new Intent(context, EntranceActivity.class), PendingIntent.FLAG_IMMUTABLE));
        manager.updateAppWidget(appWidgetIds, views);
    }
}
