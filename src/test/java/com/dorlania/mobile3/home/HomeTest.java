package com.dorlania.mobile3.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.AcademicScreens;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.home.item.HomeItemRegistry;
import com.dorlania.mobile3.home.ui.AddItemActivity;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.sync.SyncManager;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.xiaomi.push.PushTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule public AppFixture fixture = new AppFixture();

    /** A new process reads the selection from the settings again (the registry is a singleton). */
    static void restart() {
        ReflectionHelpers.setStaticField(HomeItemRegistry.class, "instance", null);
    }

    static ViewGroup cards(Activity main) {
        return main.findViewById(R.id.home_items_container);
    }

    /** Stored ids of the cards on screen, top to bottom (each frame's id is 13020204 + item id). */
    static List<Integer> shownIds(Activity main) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < cards(main).getChildCount(); i++) {
            View card = cards(main).getChildAt(i);
            assertEquals("card " + i + " holds its page", 1, ((ViewGroup) card).getChildCount());
            ids.add(card.getId() - 13020204);
        }
        return ids;
    }

    static ActivityController<MainActivity> home(String storedOrder) {
        AppFixture.signInAndSync();
        if (storedOrder != null) {
            PreferenceHelper.setStringPref("pref_key_home_items", storedOrder, AppFixture.app());
        }
        ActivityController<MainActivity> main = AppFixture.mainScreen();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    static DragEvent drag(int action, Object state, float y) {
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(state).setY(y).build();
    }

    /**
     * Long-presses a card. View.startDragAndDrop reaches Robolectric's window session, which
     * sends no drag events: the local state the app's long-click listener handed it is read back
     * from the view root, and the test plays the system's part with DragEvents to the app's own
     * drag listeners.
     */
    static Object longPress(View card) {
        assertTrue(card.performLongClick());
        Object state = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(card, "getViewRootImpl"), "mLocalDragState");
        assertNotNull("the long press started a drag", state);
        card.getRootView().dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, state, 0));
        return state;
    }

    static void clickBar(Activity main, int id) {
        main.getWindow().getDecorView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void homeShowsSelectedCardsInStoredOrder() {
        MainActivity main = home("4|0|2").get();
        assertEquals(Arrays.asList(4, 0, 2), shownIds(main));
        assertEquals(View.GONE, main.findViewById(R.id.home_empty).getVisibility());
    }

    @Test
    public void editModeReordersRemovesAndAddsAndTheOrderStays() {
        ActivityController<MainActivity> controller = home("0|1|2");
        MainActivity main = controller.get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_home_edit));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View header = main.getWindow().getDecorView().findViewById(R.id.home_edit_header_background);
        assertNotNull("edit header shown", header);
        int bar = main.obtainStyledAttributes(new int[] {R.attr.actionBarSize}).getDimensionPixelSize(0, 0);
        View headerBar = (View) header.getParent();
        View footerBar = (View) main.getWindow().getDecorView().findViewById(R.id.home_edit_footer_background).getParent();
        assertEquals(bar, headerBar.getHeight());
        assertEquals(bar, footerBar.getHeight());
        assertTrue("the cards show between the bars", footerBar.getTop() > headerBar.getBottom());

        // Drag card 0 below card 2.
        View first = cards(main).getChildAt(0);
        View third = cards(main).getChildAt(2);
        Object state = longPress(first);
        third.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, state, third.getHeight() - 1));
        first.dispatchDragEvent(drag(DragEvent.ACTION_DROP, state, 0));
        main.getWindow().getDecorView().dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, state, 0));
        assertEquals(Arrays.asList(1, 2, 0), shownIds(main));

        // Drop card 2 on the header's delete area.
        View delete = main.getWindow().getDecorView().findViewById(R.id.home_edit_delete);
        state = longPress(cards(main).getChildAt(1));
        delete.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENTERED, state, 0));
        delete.dispatchDragEvent(drag(DragEvent.ACTION_DROP, state, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(1, 0), shownIds(main));

        // The footer's add button offers the missing cards; pick the statistics card (id 4).
        clickBar(main, R.id.home_edit_add);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(2, 3, 4, 5, 6),
                request.getIntegerArrayListExtra(AddItemActivity.Constants.ITEM_KEY));
        AddItemActivity add = Robolectric.buildActivity(AddItemActivity.class, request).setup().get();
        ListView list = add.findViewById(R.id.home_add_item_list);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getItemIdAtPosition(2));
        add.findViewById(R.id.button_done).performClick();
        assertTrue(add.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(1, 0, 4), shownIds(main));

        clickBar(main, R.id.button_done);
        assertEquals("1|0|4", PreferenceHelper.getStringPref("pref_key_home_items", null, main));
        restart();
        controller.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(1, 0, 4), shownIds(controller.get()));
    }

    @Test
    public void cancelRestoresTheCardsAsTheyWere() {
        ActivityController<MainActivity> controller = home("0|1");
        MainActivity main = controller.get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_home_edit));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View delete = main.getWindow().getDecorView().findViewById(R.id.home_edit_delete);
        Object state = longPress(cards(main).getChildAt(0));
        delete.dispatchDragEvent(drag(DragEvent.ACTION_DROP, state, 0));
        assertEquals(Collections.singletonList(1), shownIds(main));
        // Add card 0 back (first of the missing 0, 2, 3, ...), then cancel both.
        clickBar(main, R.id.home_edit_add);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        AddItemActivity add = Robolectric.buildActivity(AddItemActivity.class, request).setup().get();
        ListView list = add.findViewById(R.id.home_add_item_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        add.findViewById(R.id.button_done).performClick();
        shadowOf(main).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(1, 0), shownIds(main));
        clickBar(main, R.id.button_cancel);
        assertEquals(Arrays.asList(0, 1), shownIds(main));
        assertEquals("0|1", PreferenceHelper.getStringPref("pref_key_home_items", null, main));
        // The cancelled card's page does not come back beside card 0's when the screen is recreated.
        controller.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(0, 1), shownIds(controller.get()));
    }

    /** A missing pref means every card (the default), an empty one none. */
    @Test
    public void anEmptySelectionShowsTheEmptyText() {
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), HomeItemRegistry.getInstance(AppFixture.app()).getSelectedIds());
        restart();
        MainActivity main = home("").get();
        assertEquals(0, cards(main).getChildCount());
        TextView empty = main.findViewById(R.id.home_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.home_empty), empty.getText().toString());
    }

    @Test
    public void bellCountsTheUnreadPushesOnly() throws Exception {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        for (String id : new String[] {"m1", "m2", "m3"}) PushTest.push(PushTest.message(id, "Library closes early today"));
        AppFixture.waitFor(() -> PushTest.stored(null) == 3);
        // m2's notification is tapped: read.
        shadowOf((NotificationManager) AppFixture.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("m2".hashCode()).contentIntent.send();
        PushTest.runStartedServices();
        AppFixture.waitFor(() -> PushTest.stored("has_read = 0") == 2);
        // Robolectric tells a change of the push table only to observers of that very URI, not
        // to the unread list under it, so Home opens after the messages came.
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.waitFor(() -> PushTest.badge(main) != null);
        assertEquals("2", PushTest.badge(main));
        // The other two are tapped: none unread, and the bell drops its badge. Android tells the
        // unread list (under the push table) of the change; Robolectric does not, so the test does.
        for (String id : new String[] {"m1", "m3"}) {
            shadowOf((NotificationManager) AppFixture.app().getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(id.hashCode()).contentIntent.send();
        }
        PushTest.runStartedServices();
        AppFixture.waitFor(() -> PushTest.stored("has_read = 0") == 0);
        main.getContentResolver().notifyChange(ProviderContract.Uris.unReadUri(main), null);
        AppFixture.waitFor(() -> PushTest.badge(main) == null);
    }

    /** Pull to refresh syncs; a server that no longer takes this version of the app asks for an update. */
    @Test
    public void pullToRefreshRequestsASync() throws Exception {
        // Never synced yet, so Home's start requests none of its own.
        Account account = AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        fixture.server.academic.refuseVersionsBelow("99");
        MainActivity main = AppFixture.mainScreen().get();
        View refresh = main.findViewById(R.id.refresh_layout);
        int before = syncsRequested();
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 700; y += 30) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, 700, 0));
        assertTrue("spinner shown", ((SwipeRefreshLayout) refresh).isRefreshing());
        // The layout calls its refresh listener from the spinner view's onAnimationEnd, which
        // Robolectric's animation runner never calls (nothing is drawn): end it as drawing would.
        ViewGroup layout = (ViewGroup) refresh;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof android.widget.ImageView) {
                ReflectionHelpers.callInstanceMethod(layout.getChildAt(i), "onAnimationEnd");
            }
        }
        AppFixture.waitFor(() -> syncsRequested() > before);
        AppFixture.runRequestedSync(account);
        String refused = main.getResources().getStringArray(R.array.sync_results)[SyncManager.SyncStatus.VERSION_ERROR.ordinal()];
        AcademicScreens.shows(main.getWindow().getDecorView(), refused);
        assertFalse("spinner stopped", ((SwipeRefreshLayout) refresh).isRefreshing());
    }

    /**
     * Syncs handed to the system's sync manager, plus those SyncManager ran itself against the
     * server (its fallback when the system did not run the last one).
     */
    int syncsRequested() {
        int system = ShadowContentResolver.getStatus(new Account(AppFixture.UNDERGRADUATE, "com.dorlania.mobile3"),
                AppFixture.AUTHORITY, true).syncRequests;
        int manual = 0;
        for (standin.StandInServer.Request request : fixture.server.requests()) {
            if (request.path.endsWith("/sync")) manual++;
        }
        return system + manual;
    }
}
