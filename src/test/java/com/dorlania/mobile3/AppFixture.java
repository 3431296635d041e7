package com.dorlania.mobile3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;

import com.dorlania.mobile3.account.auth.AccountAuthenticator;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.content.AppDatabase;
import com.dorlania.mobile3.home.item.HomeItemRegistry;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.sync.SyncAdapter;
import com.dorlania.mobile3.sync.SyncManager;
import com.dorlania.mobile3.sync.SyncService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part for the tests: starts the stand-in servers around each test (use it as a
 * {@code @Rule}), and takes the user's first steps through the app's own screens and services:
 * signing in on the sign-in screen the account system opens, the sync the system runs, and the
 * main screen with a drawer entry chosen.
 */
public final class AppFixture extends ExternalResource {
    public static final String UNDERGRADUATE = "3190101234";
    public static final String UNDERGRADUATE_PASSWORD = "Passw0rd-ug";
    public static final String GRADUATE = "21931005";
    public static final String GRADUATE_PASSWORD = "Passw0rd-grad";

    public static final String AUTHORITY = "com.dorlania.mobile3.provider";

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        freshProcess();
        server = StandInServer.start();
    }

    /**
     * Each test starts the app afresh, but the JVM keeps the app's static state: drops the open
     * per-user databases (their files were the last test's), the sync adapter made for the last
     * test's app, the syncing flag and the home cards read from the last test's settings, the file
     * provider's folders and the box's database.
     */
    private static void freshProcess() {
        Map<String, AppDatabase> databases = ReflectionHelpers.getStaticField(AppDatabase.class, "instances");
        synchronized (databases) {
            for (AppDatabase database : databases.values()) database.close();
            databases.clear();
        }
        ReflectionHelpers.setStaticField(SyncService.class, "syncAdapter", null);
        ReflectionHelpers.setStaticField(SyncManager.class, "syncing", false);
        ReflectionHelpers.setStaticField(HomeItemRegistry.class, "instance", null);
        // FileProvider keeps each authority's folders, which were the last test's
        ((Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppFixture.class.getClassLoader(),
                "com.dorlania.mobile3.box.content.DatabaseHelper"), "instance", null);
    }

    @Override
    protected void after() {
        server.close();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (background tasks post back to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the action with System.exit turned into a SecurityException, so a screen that ends the
     * process does not end the test run.
     */
    public static void withExitThrowing(Runnable action) {
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
            @Override public void checkPermission(Permission permission) {
            }
        });
        try {
            action.run();
        } finally {
            System.setSecurityManager(system);
        }
    }

    /**
     * Opens the sign-in screen the way the account system does for the app's account type (the
     * authenticator's add-account intent), types the id and password and presses sign-in.
     * Returns the screen after the login task has ended.
     */
    public static Activity typeCredentials(String user, String password) {
        Bundle result = new AccountAuthenticator(app()).addAccount(null, "com.dorlania.mobile3",
                null, null, null);
        return typeCredentials((Intent) result.getParcelable(AccountManager.KEY_INTENT), user, password);
    }

    /** Types the id and password on the sign-in screen this intent opens and presses sign-in. */
    public static Activity typeCredentials(Intent intent, String user, String password) {
        final Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        ((EditText) screen.findViewById(R.id.authenticator_username)).setText(user);
        ((EditText) screen.findViewById(R.id.authenticator_password)).setText(password);
        final View progress = screen.findViewById(R.id.authenticator_status_layout);
        screen.findViewById(R.id.authenticator_login).performClick();
        waitFor(() -> screen.isFinishing() || progress.getVisibility() != View.VISIBLE);
        return screen;
    }

    /** Signs in as {@link #typeCredentials} does and checks that the account became active. */
    public static Account signIn(String user, String password) {
        typeCredentials(user, password);
        Account account = AccountHelper.getActiveAccount(app());
        assertTrue("signed in as " + user, account != null && account.name.equals(user));
        return account;
    }

    /** Runs the sync the way the system runs it for the active account: all resources. */
    public static SyncResult sync() {
        SyncResult result = new SyncResult();
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        new SyncAdapter(app()).onPerformSync(AccountHelper.getActiveAccount(app()), extras,
                AUTHORITY, null, result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Runs the sync the app asked the system for (the requested one, else the periodic one, which
     * the system starts soon after it is added), as Android's sync manager does: binds the service
     * registered for sync adapters and starts the sync there, as the system, with its extras.
     */
    public static SyncResult runRequestedSync(Account account) throws Exception {
        Intent intent = new Intent("android.content.SyncAdapter").setPackage(app().getPackageName());
        String name = app().getPackageManager().resolveService(intent, 0).serviceInfo.name;
        @SuppressWarnings("unchecked")
        Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(intent));
        CompletableFuture<SyncResult> finished = new CompletableFuture<>();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.complete(result);
            }
        }, AUTHORITY, account, requestedExtras(account));
        waitFor(finished::isDone);
        ShadowBinder.reset();
        return finished.get();
    }

    private static Bundle requestedExtras(Account account) {
        Bundle requested = ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras;
        return requested != null ? requested
                : ContentResolver.getPeriodicSyncs(account, AUTHORITY).get(0).extras;
    }

    /** Signs in as the undergraduate and syncs everything. */
    public static Account signInAndSync() {
        Account account = signIn(UNDERGRADUATE, UNDERGRADUATE_PASSWORD);
        sync();
        return account;
    }

    /** Starts the main screen as the launcher's path does after sign-in. */
    public static ActivityController<MainActivity> mainScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Chooses a drawer entry by its menu id, as a tap on it does, and lets the drawer close. */
    public static void openDrawerItem(MainActivity main, int menuId) {
        NavigationView drawer = main.findViewById(R.id.drawer);
        drawer.getMenu().performIdentifierAction(menuId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        closeDrawer(main);
    }

    /**
     * Ends the drawer's closing slide. Robolectric draws nothing, and the drawer's slide advances
     * only when it is drawn.
     */
    public static void closeDrawer(MainActivity main) {
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        layout.closeDrawer(main.findViewById(R.id.drawer), false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
