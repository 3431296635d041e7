/*
 * Builds the ordered list of drawer entries once per process and maps between menu ids and list
 * positions. MainActivity holds positions, in its saved state and intent extras, and turns them
 * into items with getItem, while menu selections arrive as ids and go through indexOfId. The list
 * order therefore defines every position: position 0 is the home fragment, which MainActivity
 * selects by default. The context passed to getInstance is used only by the first call, when the
 * list is filled.
 */
package com.dorlania.mobile3.main.drawer;

import android.content.Context;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.academic.course.ui.CoursesFragment;
import com.dorlania.mobile3.academic.course.ui.CoursesTableFragment;
import com.dorlania.mobile3.academic.exam.ui.ExamsFragment;
import com.dorlania.mobile3.academic.statistics.ui.StatisticsFragment;
import com.dorlania.mobile3.academic.web.JwbInfoSysActivity;
import com.dorlania.mobile3.bus.ui.BusesFragment;
import com.dorlania.mobile3.bus.ui.BusesWebActivity;
import com.dorlania.mobile3.calendar.ui.DayViewFragment;
import com.dorlania.mobile3.calendar.ui.WeekViewFragment;
import com.dorlania.mobile3.faq.ui.FaqFragment;
import com.dorlania.mobile3.home.ui.HomeFragment;
import com.dorlania.mobile3.homework.ui.HomeworkFragment;
import com.dorlania.mobile3.settings.ui.SettingsWrapperFragment;
import com.dorlania.mobile3.utility.ui.InfoCenterWebActivity;
import com.dorlania.mobile3.webapp.tide.ui.TideActivity;
import com.dorlania.mobile3.xiaomi.push.ui.PushFragment;
import com.dorlania.mobile3.zjuwlan.ui.ZjuwlanWrapperFragment;

import java.util.ArrayList;
import java.util.List;

public final class DrawerItems
{
    private static DrawerItems instance;
    private static final Object LOCK = new Object();

    /**
     * The lock makes concurrent first calls build a single instance; later calls return that
     * instance and ignore their context argument.
     */
    public static DrawerItems getInstance(Context context)
    {
        synchronized (LOCK)
        {
            if (instance == null)
            {
                instance = new DrawerItems(context);
            }
        }
        return instance;
    }

    private DrawerItems(Context context)
    {
        this.items.add(new FragmentItem(R.id.home_drawer_item, HomeFragment.class));
        this.items.add(new FragmentItem(R.id.calendar_drawer_item, DayViewFragment.class));
        this.items.add(new FragmentItem(R.id.week_view_drawer_item, WeekViewFragment.class));
        this.items.add(new FragmentItem(R.id.buses_native_drawer_item, BusesFragment.class));
        // The account state is read only when the singleton is first built, so a later account
        // change does not alter this list in this process.
        if (AccountHelper.isActiveAccountShort(context))
        {
            this.items.add(new ActivityItem(R.id.buses_drawer_item, BusesWebActivity.class));
        }
        else
        {
            this.items.add(new ActivityItem(R.id.buses_drawer_item, BusesWebActivity.class));
        }
        this.items.add(new ActivityItem(R.id.utilities_drawer_item, InfoCenterWebActivity.class));
        this.items.add(new FragmentItem(R.id.courses_drawer_item, CoursesFragment.class));
        this.items.add(new FragmentItem(R.id.course_table_drawer_item, CoursesTableFragment.class));
        this.items.add(new FragmentItem(R.id.exams_drawer_item, ExamsFragment.class));
        this.items.add(new FragmentItem(R.id.homework_drawer_item, HomeworkFragment.class));
        this.items.add(new FragmentItem(R.id.statistics_drawer_item, StatisticsFragment.class));
        this.items.add(new FragmentItem(R.id.push_drawer_item, PushFragment.class));
        this.items.add(new ActivityItem(R.id.jwbinfosys_drawer_item, JwbInfoSysActivity.class));
        this.items.add(new ActivityItem(R.id.tide_drawer_item, TideActivity.class));
        this.items.add(new FragmentItem(R.id.zjuwlan_drawer_item, ZjuwlanWrapperFragment.class));
        this.items.add(new FragmentItem(R.id.settings_drawer_item, SettingsWrapperFragment.class));
        this.items.add(new FragmentItem(R.id.faq_drawer_item, FaqFragment.class));
    }

    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor adds to it, even though it is declared below.
     */
    private List<DrawerItem> items = new ArrayList<>();

    public int getCount()
    {
        return this.items.size();
    }

    public DrawerItem getItem(int i)
    {
        // The index must be in 0..getCount()-1; ArrayList.get throws IndexOutOfBoundsException
        // otherwise, including for the -1 that indexOfId returns.
        return this.items.get(i);
    }

    /**
     * Linear scan that returns the first position whose id matches, or -1 when none does; for
     * example, the home item's id gives 0.
     */
    public int indexOfId(int id)
    {
        for (int i = 0, size = this.items.size(); i < size; i++)
        {
            if (this.items.get(i).getId() == id)
            {
                return i;
            }
        }
        return -1;
    }
}
