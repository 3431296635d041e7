/*
 * Builds the fixed, ordered set of app shortcuts when constructed: three drawer shortcuts followed
 * by one activity shortcut.
 */
package com.dorlania.mobile3.shortcut.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.utility.ui.InfoCenterWebActivity;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.N_MR1)
public final class ShortcutList {
    /**
     * Order matters, because ShortcutPublisher keeps only the first entries when the launcher
     * allows fewer.
     */
    public List<Shortcut> shortcuts = new ArrayList<>();

    public ShortcutList(Context context) {
        shortcuts.add(new DrawerShortcut(context, R.id.calendar_drawer_item, R.string
                .calendar_day_view_title, R.drawable.ic_vector_calendar_shortcut));
        shortcuts.add(new DrawerShortcut(context, R.id.course_table_drawer_item, R.string
                .courses_table_title, R.drawable.ic_vector_courses_table_shortcut));
        shortcuts.add(new DrawerShortcut(context, R.id.statistics_drawer_item, R.string
                .statistics_title, R.drawable.ic_vector_statistics_shortcut));

        // After the prefix is added, this shortcut's id becomes "activity_2131297113".
        shortcuts.add(new ActivityShortcut("2131297113",
                InfoCenterWebActivity.class, context.getString(R.string.utilities_title)));
    }
}
