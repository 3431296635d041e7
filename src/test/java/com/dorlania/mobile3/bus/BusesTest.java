package com.dorlania.mobile3.bus;

import static com.dorlania.mobile3.academic.AcademicScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.EntranceActivity;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.bus.model.Campus;
import com.dorlania.mobile3.bus.model.ServiceDays;
import com.dorlania.mobile3.bus.ui.BusesWebActivity;
import com.dorlania.mobile3.calendar.ui.AddEventActivity;
import com.dorlania.mobile3.main.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 12: the bus schedule on the buses the stand-in academic server syncs. */
@RunWith(RobolectricTestRunner.class)
public class BusesTest {
    @Rule public AppFixture fixture = new AppFixture();

    static MainActivity busScreen() {
        AppFixture.signInAndSync();
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.buses_native_drawer_item);
        AppFixture.waitFor(() -> main.findViewById(R.id.bus_route_navigation_view).getVisibility() == View.VISIBLE);
        return main;
    }

    static void choose(MainActivity main, Campus from, Campus to) {
        ((Spinner) main.findViewById(R.id.bus_departure_spinner)).setSelection(from.ordinal());
        ShadowLooper.idleMainLooper();
        ((Spinner) main.findViewById(R.id.bus_arrival_spinner)).setSelection(to.ordinal());
        ShadowLooper.idleMainLooper();
    }

    /** Each listed departure as "leaves | place | route | arrives | days". */
    static List<String> rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.buses);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.buses_item_title_departure_time) + " | "
                    + text(row, R.id.buses_item_title_departure_location) + " | "
                    + text(row, R.id.buses_item_title_name) + " | "
                    + text(row, R.id.buses_item_title_arrival_time) + " | "
                    + text(row, R.id.buses_item_title_service_days));
        }
        return rows;
    }

    @Test
    public void departuresBetweenTwoCampusesSwapWeekendAndFollow() {
        MainActivity main = busScreen();
        assertEquals(Campus.ZIJINGANG, ((Spinner) main.findViewById(R.id.bus_departure_spinner)).getSelectedItem());
        assertEquals(Arrays.asList(
                "Leaves at 07:00 | North gate | Route 1 | 07:40 | Weekdays"), rows(main));

        main.findViewById(R.id.bus_swap_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Campus.YUQUAN, ((Spinner) main.findViewById(R.id.bus_departure_spinner)).getSelectedItem());
        assertEquals(Arrays.asList(
                "Leaves at 17:30 | Main gate | Route 1 | 18:10 | Weekdays"), rows(main));

        choose(main, Campus.ZIJINGANG, Campus.ZHIJIANG);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_buses_weekend));
        ShadowLooper.idleMainLooper();
        assertEquals("Weekend schedule", ((TextView) main.findViewById(R.id.bus_navigation_weekly_hint)).getText().toString());
        assertEquals(Arrays.asList(
                "Leaves at 09:00 | North gate | Weekend shuttle* | 10:10 | Weekends"), rows(main));

        RecyclerView list = main.findViewById(R.id.buses);
        list.getChildAt(0).findViewById(R.id.buses_item_follow).performClick();
        Intent follow = shadowOf(main).getNextStartedActivity();
        assertEquals(AddEventActivity.class.getName(), follow.getComponent().getClassName());
        AddEventActivity add = Robolectric.buildActivity(AddEventActivity.class, follow).setup().get();
        assertEquals("Weekend shuttle", ((EditText) add.findViewById(R.id.event_name)).getText().toString());
        assertEquals("North gate", ((EditText) add.findViewById(R.id.event_location)).getText().toString());
        assertEquals("09:00", ((Button) add.findViewById(R.id.event_start_time)).getText().toString());
    }

    @Test
    public void noBusBetweenTwoCampusesShowsTheEmptyState() {
        MainActivity main = busScreen();
        choose(main, Campus.XIXI, Campus.ZHIJIANG);
        assertEquals(0, rows(main).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
        assertEquals("No buses between these campuses", text(main.findViewById(R.id.buses).getRootView(), R.id.empty_text));
    }

    static Intent started(android.app.Activity from, Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (screen.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(screen + " not started");
    }

    @Test
    public void theWebEntryLoadsTheSchedulePageAndLocalReturnsToTheNativeScreen() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.buses_drawer_item);
        // Never destroyed here: WebViewActivity.onDestroy ends the process.
        BusesWebActivity page = Robolectric.buildActivity(BusesWebActivity.class,
                started(main, BusesWebActivity.class)).setup().get();
        assertEquals("https://app.campus.example/bus/",
                shadowOf((WebView) page.findViewById(R.id.webview_activity_web)).getLastLoadedUrl());

        assertTrue(shadowOf(page).clickMenuItem(R.id.action_bus_webview_activity_local));
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class,
                started(page, EntranceActivity.class)).setup().get();
        MainActivity again = Robolectric.buildActivity(MainActivity.class,
                started(entrance, MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, again.findViewById(R.id.bus_departure_spinner).getVisibility());
    }

    /** Service days as the sync stores them and as the list describes them (weekdays, weekends: above). */
    @Test
    public void serviceDays() {
        android.content.Context app = AppFixture.app();
        assertEquals("Every day", ServiceDays.parse("7|1|2|3|4|5|6").describe(app));
        assertEquals("Mon Wed Fri", ServiceDays.parse("5|1|3").describe(app));
        assertEquals("1|3|5", ServiceDays.parse("5|1|3|1").toString());
    }
}
