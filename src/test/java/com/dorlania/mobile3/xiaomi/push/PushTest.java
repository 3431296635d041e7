package com.dorlania.mobile3.xiaomi.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.ui.AccountManagementActivity;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.ui.WebViewActivity;
import com.dorlania.mobile3.util.BadgeDrawable;
import com.dorlania.mobile3.xiaomi.push.content.PushDataIntentService;
import com.dorlania.mobile3.xiaomi.push.ui.PushDetailActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule public AppFixture fixture = new AppFixture();

    public static MiPushMessage message(String id, String content) {
        MiPushMessage message = new MiPushMessage();
        message.setMessageId(id);
        message.setTitle("Title " + id);
        message.setDescription("About " + id);
        message.setContent(content);
        message.setUserAccount(AppFixture.UNDERGRADUATE);
        return message;
    }

    /** Delivers the message as the push server does; then the system starts the services asked for. */
    public static void push(MiPushMessage message) {
        assertTrue(PushServerStandIn.sendMessage(AppFixture.app(), message));
        runStartedServices();
    }

    /** Runs the started services in order on one service, as the system does. */
    public static void runStartedServices() {
        AppFixture.waitFor(() -> true);
        PushDataIntentService service = null;
        Intent intent;
        for (int id = 1; (intent = shadowOf((Application) AppFixture.app()).getNextStartedService()) != null; id++) {
            if (service == null) service = Robolectric.buildService(PushDataIntentService.class).create().get();
            service.onStartCommand(intent, 0, id);
        }
    }

    /** Rows stored for the active account matching the selection ({@code null}: all). */
    public static int stored(String selection) {
        try (Cursor c = AppFixture.app().getContentResolver().query(
                ProviderContract.Uris.pushUri(AppFixture.app()), null, selection, null, null)) {
            return c.getCount();
        }
    }

    /** The count Home's bell shows, or null. */
    public static String badge(MainActivity main) {
        LayerDrawable icon = (LayerDrawable) ((Toolbar) main.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.action_home_notifications).getIcon();
        Object layer = icon.findDrawableByLayerId(R.id.notification_icon_badge);
        return layer instanceof BadgeDrawable ? ReflectionHelpers.getField(layer, "text") : null;
    }

    static RecyclerView list(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.push_fragment_recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    static MainActivity signedInMain() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.waitFor(() -> true);
        return main;
    }

    @Test
    public void pushedMessageNotifiesListsBadgesAndOpensAsRead() throws Exception {
        MainActivity main = signedInMain();
        assertEquals(Collections.singletonList(AppFixture.UNDERGRADUATE), MiPushClient.getAllUserAccount(main));
        assertEquals(Collections.singletonList("319"), MiPushClient.getAllTopic(main));

        push(message("m1", "The library closes at noon."));
        AppFixture.waitFor(() -> stored("has_read = 0") == 1);
        Notification shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Title m1", shown.extras.getString(Notification.EXTRA_TITLE));

        // the user comes back to the app: Home's bell counts the unread message and opens the list
        MainActivity back = AppFixture.mainScreen().get();
        assertEquals("1", badge(back));
        shadowOf(back).clickMenuItem(R.id.action_home_notifications);
        AppFixture.waitFor(() -> true);
        RecyclerView list = list(back);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Title m1", ((TextView) row.findViewById(R.id.push_list_item_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.push_list_item_indicator).getVisibility());

        row.performClick();
        Intent open = shadowOf(back).getNextStartedActivity();
        assertEquals(PushDetailActivity.class.getName(), open.getComponent().getClassName());
        runStartedServices();
        AppFixture.waitFor(() -> stored("has_read = 1") == 1);
        assertEquals(Collections.singletonList("m1"), PushServerStandIn.getClickedMessageIds(back));
        AppFixture.waitFor(() -> list(back).getChildAt(0).findViewById(R.id.push_list_item_indicator)
                .getVisibility() == View.INVISIBLE);
        PushDetailActivity detail = Robolectric.buildActivity(PushDetailActivity.class, open).setup().get();
        assertEquals("The library closes at noon.",
                ((TextView) detail.findViewById(R.id.push_detail_activity_content)).getText().toString());
    }

    @Test
    public void notificationTapOpensWebContentAndMarksTheSameRowRead() throws Exception {
        MainActivity main = signedInMain();
        MiPushMessage message = message("m2", "http://news.example/today");
        message.setUserAccount(null);
        message.setTopic("319"); // the group of accounts starting like the user's
        push(message);
        AppFixture.waitFor(() -> stored(null) == 1); // stored on the service's own thread
        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).contentIntent.send();
        runStartedServices();
        AppFixture.waitFor(() -> stored("has_read = 1") == 1);
        assertEquals(1, stored(null));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://news.example/today", open.getDataString());
    }

    @Test
    public void passThroughMessageKeepsTheTimeTheServerGives() throws Exception {
        signedInMain();
        MiPushMessage timed = message("m3", "Timed");
        timed.setPassThrough(1);
        timed.getExtra().put("time", "2015/03/01/08/30"); // no "format": the default pattern
        push(timed);
        MiPushMessage untimed = message("m4", "Untimed");
        untimed.setPassThrough(1);
        untimed.getExtra().put("format", "dd.MM.yyyy");
        untimed.getExtra().put("time", "soon");
        long before = System.currentTimeMillis() / 1000;
        push(untimed);
        AppFixture.waitFor(() -> stored("has_read = 0") == 2);
        assertTrue(shadowOf((NotificationManager) AppFixture.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        long sent = new SimpleDateFormat("yyyy/MM/dd/HH/mm").parse("2015/03/01/08/30").getTime() / 1000;
        assertEquals(1, stored("massageId = 'm3' AND timestamp = " + sent));
        assertEquals(1, stored("massageId = 'm4' AND timestamp >= " + before));
    }

    @Test
    public void switchingAccountsMovesThePushBinding() {
        signedInMain();
        AppFixture.typeCredentials(AppFixture.GRADUATE, AppFixture.GRADUATE_PASSWORD); // added beside
        AccountManagementActivity accounts = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        ListView list = accounts.findViewById(R.id.account_management_account_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Account) list.getAdapter().getItem(i)).name.equals(AppFixture.GRADUATE)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        AppFixture.waitFor(() -> true);
        assertEquals(Collections.singletonList(AppFixture.GRADUATE), MiPushClient.getAllUserAccount(accounts));
        assertEquals(Arrays.asList("219", "319"), MiPushClient.getAllTopic(accounts));
        assertFalse(PushServerStandIn.sendMessage(accounts, message("m5", "For the other account")));
    }

    @Test
    public void deleteAllAsksFirstAndEmptiesTheList() {
        MainActivity main = signedInMain();
        AppFixture.openDrawerItem(main, R.id.push_drawer_item);
        shadowOf(main).clickMenuItem(R.id.action_push_delete);
        assertEquals(main.getString(R.string.push_delete_empty), ShadowToast.getTextOfLatestToast());

        push(message("m6", "Soon gone"));
        AppFixture.waitFor(() -> stored(null) == 1 && list(main).getChildCount() == 1);
        shadowOf(main).clickMenuItem(R.id.action_push_delete);
        AppFixture.waitFor(() -> true);
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ConfirmDialog");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.waitFor(() -> stored(null) == 0);
        assertEquals(0, list(main).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
    }

}
