/*
 * Holds the fixed catalog of home items and the user's ordered selection of them. The first
 * getInstance call builds the catalog, a SparseArray from id to item, and the selection loaded
 * from a preference. The static helpers read state that only the constructor sets, so getInstance
 * must run before them. setSelectedIds rewrites the selection in place and saves it as item ids,
 * which loadSelection reads back by splitting on '|'.
 */
package com.dorlania.mobile3.home.item;

import android.content.Context;
import android.util.SparseArray;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.statistics.ui.StatisticsHomeItem;
import com.dorlania.mobile3.academic.web.JwbInfoSysActivity;
import com.dorlania.mobile3.calendar.ui.CourseCountdownFragment;
import com.dorlania.mobile3.calendar.ui.CustomCountdownFragment;
import com.dorlania.mobile3.calendar.ui.ExamCountdownFragment;
import com.dorlania.mobile3.calendar.ui.HomeCalendarFragment;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.StringUtil;
import com.dorlania.mobile3.utility.items.UtilityRegistry;

import java.util.ArrayList;
import java.util.List;

public final class HomeItemRegistry {
    public static final class HomeItemId {
        public static final int
                SCHOOL_CALENDAR = 1,
                COURSE_COUNTDOWN = 2,
                EXAM_COUNTDOWN = 3,
                CUSTOM_COUNTDOWN = 4,
                STATISTICS = 5,
                ZJU_WEBSITES = 6,
                JWBINFOSYS = 7;

        private static final int[] ALL_IDS = new int[] {
                SCHOOL_CALENDAR, COURSE_COUNTDOWN, EXAM_COUNTDOWN, CUSTOM_COUNTDOWN, STATISTICS, ZJU_WEBSITES, JWBINFOSYS};
        private HomeItemId() { }
    }

    /**
     * Guards lazy creation so that concurrent first calls build only one registry; the constructor
     * also assigns the static catalog fields.
     */
    private static final Object lock = new Object();
    private static List<HomeItem> allItems;
    private static SparseArray<HomeItem> itemsById;

    private static HomeItemRegistry instance;

    public List<HomeItem> selectedItems;

    public static HomeItem getItemById(int id) {
        // SparseArray.get returns null for an id that was never registered.
        return itemsById.get(id);
    }

    public static HomeItemRegistry getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) instance = new HomeItemRegistry(context);
        }
        return instance;
    }

    public static List<HomeItem> toItems(List<Integer> itemIds) {
        List<HomeItem> result = new ArrayList<>();
        for (int id : itemIds) {
            // Ids with no item are added as null entries rather than skipped, so the result has
            // the same size and order as the input.
            result.add(itemsById.get(id));
        }
        return result;
    }
    // 比较给定ID列表与所有可用项目ID列表
    public static ArrayList<Integer> getMissingIds(List<Integer> itemIds) {
        ArrayList<Integer> missingList = new ArrayList<>();
        for (HomeItem item : allItems) {
            int id = item.getId();
            if (!itemIds.contains(id)) missingList.add(id);
        }
        return missingList;
    }

    private HomeItemRegistry(Context context) {
        allItems = new ArrayList<>();
        // Every item is registered under its HomeItemId constant minus one, so the stored ids run
        // from 0 to 6, and SCHOOL_CALENDAR, for instance, is stored as 0.
        allItems.add(new FragmentHomeItem(
                HomeItemId.SCHOOL_CALENDAR - 1,
                R.string.home_school_calendar_name,
                R.string.home_school_calendar_description, HomeCalendarFragment.class));
        allItems.add(new FragmentHomeItem(
                HomeItemId.COURSE_COUNTDOWN - 1,
                R.string.home_course_countdown_name,
                R.string.home_course_countdown_description, CourseCountdownFragment.class));
        allItems.add(new FragmentHomeItem(
                HomeItemId.EXAM_COUNTDOWN - 1,
                R.string.home_exam_countdown_name,
                R.string.home_exam_countdown_description, ExamCountdownFragment.class));
        allItems.add(new FragmentHomeItem(
                HomeItemId.CUSTOM_COUNTDOWN - 1,
                R.string.home_custom_countdown_name,
                R.string.home_custom_countdown_description, CustomCountdownFragment.class));
        allItems.add(new FragmentHomeItem(
                HomeItemId.STATISTICS - 1,
                R.string.home_statistics_name,
                R.string.home_statistics_description, StatisticsHomeItem.class));
        allItems.add(new WebsiteHomeItem(
                HomeItemId.ZJU_WEBSITES - 1,
                UtilityRegistry.zjuWebsitesUri, (byte) 0));
        allItems.add(new ActivityHomeItem(
                HomeItemId.JWBINFOSYS - 1,
                JwbInfoSysActivity.class));

        // 创建ID到具体项目的映射
        itemsById = new SparseArray<>();
        // Ids are distinct, so each item gets its own slot.
        for (HomeItem item : allItems) {
            itemsById.put(item.getId(), item);
        }

        loadSelection(context);
    }

    private static final String SELECTED_HOME_ITEMS = "pref_key_home_items";
    private void loadSelection(Context context) {
        String serialized = PreferenceHelper.getStringPref(SELECTED_HOME_ITEMS, null, context);
        // Without a saved preference, every catalog item is selected in catalog order.
        if (serialized == null) selectedItems = new ArrayList<>(allItems);
        else {
            selectedItems = new ArrayList<>();
            // Each part must be a decimal integer, or parseInt throws NumberFormatException; a
            // number with no registered item adds null.
            for (String itemId : StringUtil.split(serialized, "\\|")) {
                selectedItems.add(itemsById.get(Integer.parseInt(itemId)));
            }
        }
    }

    public final List<Integer> getSelectedIds() {
        List<Integer> result = new ArrayList<>();
        for (HomeItem item : selectedItems) {
            result.add(item.getId());
        }
        return result;
    }

    public final void setSelectedIds(List<Integer> selectedIds, Context context) {
        // Every id is resolved before selectedItems is cleared, so the existing list object is
        // refilled in place and stays valid for anyone holding it.
        List<HomeItem> homeItems = new ArrayList<>();
        for (int id : selectedIds) {
            homeItems.add(itemsById.get(id));
        }

        selectedItems.clear();
        selectedItems.addAll(homeItems);

        // The ids are saved in the list's order, so [3, 0] is restored as [3, 0] by loadSelection.
        PreferenceHelper.setStringPref(
                SELECTED_HOME_ITEMS,
                StringUtil.joinItems(selectedItems, new StringUtil.ItemFormatter() {
                    @Override public String format(Object o) {
                        return Integer.toString(((HomeItem)o).getId());
                    }
                }),
                context);
    }

    public final int getSelectedCount() {
        return selectedItems.size();
    }
}
