package com.dorlania.mobile3.sync;

import static com.dorlania.mobile3.AppFixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.sync.SyncManager.SyncStatus;
import com.dorlania.mobile3.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Job 2: the sync the system runs and the manual one fill the provider from the academic API. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final String USER = AppFixture.UNDERGRADUATE;

    @Rule
    public AppFixture fixture = new AppFixture();

    private final List<SyncStatus> results = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private Account account;
    /** What the last sync the system ran told the sync framework. */
    private SyncResult systemResult;

    @Before
    public void signIn() {
        account = AppFixture.signIn(USER, AppFixture.UNDERGRADUATE_PASSWORD);
        SyncManager.registerResultReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(SyncManager.getSyncResultFromIntent(intent));
                messages.add(SyncManager.getSyncMessage(intent));
            }
        }, app());
    }

    /** Asks for a sync the way pull-to-refresh does, and runs it wherever the app sent it. */
    private SyncStatus refresh() throws Exception {
        int before = results.size();
        boolean system = PreferenceHelper.getBooleanPref("pref_key_system_account_sync_able", true, app());
        SyncManager.syncAll(app());
        if (system) systemResult = AppFixture.runRequestedSync(account);
        AppFixture.waitFor(() -> results.size() > before);
        return results.get(results.size() - 1);
    }

    /** Rows of one of the user's tables. */
    private static int count(String table) {
        Uri uri = Uri.withAppendedPath(ProviderContract.CONTENT_URI, USER + "/" + table);
        try (Cursor cursor = app().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void systemSyncFillsTheProvider() throws Exception {
        assertEquals(SyncStatus.SUCCESS, refresh());

        assertEquals(11, count("courses"));
        assertEquals(9, count("grades"));
        assertEquals(7, count("buses"));
        assertEquals(6, count("versions"));
        assertTrue(count("exams") > 0);
        assertTrue(count("events") > 0);
        assertTrue(count("statistics") > 0);
    }

    /** The stored version of each resource. */
    private static Map<String, String> versions() {
        Map<String, String> versions = new HashMap<>();
        Uri uri = Uri.withAppendedPath(ProviderContract.CONTENT_URI, USER + "/versions");
        try (Cursor cursor = app().getContentResolver().query(uri, new String[]{"name", "version"}, null, null, null)) {
            while (cursor.moveToNext()) versions.put(cursor.getString(0), cursor.getString(1));
        }
        return versions;
    }

    @Test
    public void manualSyncSendsTheStoredVersionsAndGetsOnlyWhatChanged() throws Exception {
        // Handed to the system, which never runs it: the next request syncs on the app's own thread
        SyncManager.syncAll(app());
        assertEquals(SyncStatus.SUCCESS, refresh());
        assertEquals(11, count("courses"));
        Map<String, String> first = versions();
        assertEquals(6, first.size());

        fixture.server.clearRequests();
        assertEquals(SyncStatus.SUCCESS, refresh());
        JSONArray items = new JSONObject(fixture.server.requests().get(0).body).getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            assertEquals(first.get(items.getJSONObject(i).getString("uuid")), items.getJSONObject(i).getString("version"));
        }
        assertEquals(first, versions());

        fixture.server.academic.addGrade(USER, "06119030", "91");
        assertEquals(SyncStatus.SUCCESS, refresh());
        assertEquals(10, count("grades"));
        Map<String, String> third = versions();
        assertNotEquals(first.get("grades"), third.get("grades"));
        assertEquals(first.get("courses"), third.get("courses"));
    }

    @Test
    public void passwordChangedAtSchoolEndsInPasswordErrorAndForgetsIt() throws Exception {
        fixture.server.academic.setPassword(USER, "Changed-passw0rd");

        assertEquals(SyncStatus.PASSWORD_ERROR, refresh());
        assertEquals("Wrong password", messages.get(messages.size() - 1));
        assertNull(AccountHelper.getDecryptedPassword(account, app()));
        assertEquals(0, count("courses"));
    }

    @Test
    public void expiredTokenLogsInAgainOnceAndFailsWhenThatLoginIsRefused() throws Exception {
        String token = AccountManager.get(app()).peekAuthToken(account, "com.dorlania.mobile3");
        fixture.server.academic.expireTokens();
        fixture.server.clearRequests();

        assertEquals(SyncStatus.SUCCESS, refresh());
        List<String> paths = new ArrayList<>();
        for (StandInServer.Request request : fixture.server.requests()) paths.add(request.path.replaceFirst(".*/", ""));
        assertEquals(Arrays.asList("sync", "login", "sync"), paths);
        assertNotEquals(token, AccountManager.get(app()).peekAuthToken(account, "com.dorlania.mobile3"));
        assertEquals(11, count("courses"));

        fixture.server.academic.setPassword(USER, "Changed-passw0rd");
        fixture.server.academic.expireTokens();
        assertEquals(SyncStatus.AUTH_ERROR, refresh());
        assertEquals("Wrong password", messages.get(messages.size() - 1));
        assertEquals(1, systemResult.stats.numAuthExceptions);
    }

    @Test
    public void noNetworkAndUnreachableServerEndInTheirStatuses() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        NetworkInfo network = manager.getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        SyncManager.syncAll(app());
        AppFixture.waitFor(() -> !results.isEmpty());
        assertEquals(SyncStatus.NETWORK_UNAVAILABLE, results.get(0));

        connectivity.setActiveNetworkInfo(network);
        fixture.server.close();
        assertEquals(SyncStatus.NETWORK_ERROR, refresh());
        assertEquals(1, systemResult.stats.numIoExceptions);
        assertEquals(2, SyncManager.getSyncErrorCount(app()));
    }

    @Test
    public void manualSyncWithoutNetworkOnlySaysSoAndAsksNothing() throws Exception {
        // Handed to the system, which never runs it: the next request syncs on the app's own thread
        SyncManager.syncAll(app());
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        fixture.server.clearRequests();
        ThreadPoolExecutor executor = ReflectionHelpers.getStaticField(SyncManager.class, "executor");
        long done = executor.getCompletedTaskCount();

        SyncManager.syncAll(app());
        AppFixture.waitFor(() -> executor.getCompletedTaskCount() > done);
        assertEquals(Arrays.asList(SyncStatus.NETWORK_UNAVAILABLE), results);
        assertTrue(fixture.server.requests().isEmpty());
    }
}
