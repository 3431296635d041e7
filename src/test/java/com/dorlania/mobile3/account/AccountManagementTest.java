package com.dorlania.mobile3.account;

import static com.dorlania.mobile3.AppFixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.widget.ListView;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.auth.AuthenticatorActivity;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.account.ui.AccountManagementActivity;
import com.dorlania.mobile3.content.ProviderContract.Uris;
import com.dorlania.mobile3.sync.SyncManager;
import com.dorlania.mobile3.ui.RestartApplicationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 1, account management: switching, removing, updating a password. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAccountService.class)
public class AccountManagementTest {
    @Rule
    public AppFixture fixture = new AppFixture();

    private Account undergraduate;
    private Account graduate;
    private AccountManagementActivity screen;
    private ListView list;

    /** The second account is added from the open screen's "Add account": the sign-in closes, the list shows both. */
    @Before
    public void twoAccounts() {
        undergraduate = AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        screen = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        list = screen.findViewById(R.id.account_management_account_list);
        assertEquals(1, list.getCount());
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_account_management_add_person));
        // The second sign-in adds an account and keeps the active one
        assertTrue(AppFixture.typeCredentials(shadowOf(screen).getNextStartedActivity(),
                AppFixture.GRADUATE, AppFixture.GRADUATE_PASSWORD).isFinishing());
        graduate = new Account(AppFixture.GRADUATE, "com.dorlania.mobile3");
        AppFixture.waitFor(() -> list.getCount() == 2);
        assertEquals(undergraduate, AccountHelper.getActiveAccount(app()));
    }

    private int position(Account account) {
        for (int i = 0; i < list.getCount(); i++) if (account.equals(list.getItemAtPosition(i))) return i;
        throw new AssertionError(account);
    }

    /** Checks the account's row (a long press starts the action mode) and chooses a mode action. */
    private void checkAndChoose(Account account, int actionId) {
        list.setItemChecked(position(account), true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(actionId, 0);
        AppFixture.waitFor(() -> true);
    }

    private String nextStarted() {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void tapOnAnotherAccountMakesItActiveAndRestarts() {
        list.performItemClick(null, position(graduate), 0);

        assertEquals(graduate, AccountHelper.getActiveAccount(app()));
        assertEquals(1, ContentResolver.getPeriodicSyncs(graduate, AppFixture.AUTHORITY).size());
        assertTrue(ContentResolver.getPeriodicSyncs(undergraduate, AppFixture.AUTHORITY).isEmpty());
        assertEquals(RestartApplicationActivity.class.getName(), nextStarted());
    }

    @Test
    public void removingRestartsOnlyWhenTheActiveAccountGoes() {
        checkAndChoose(graduate, R.id.action_account_management_cam_remove_account);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.waitFor(() -> list.getCount() == 1);
        assertNull(nextStarted());

        checkAndChoose(undergraduate, R.id.action_account_management_cam_remove_account);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.waitFor(() -> list.getCount() == 0);
        assertEquals(0, AccountHelper.getAccounts(app()).length);
        assertEquals(RestartApplicationActivity.class.getName(), nextStarted());
    }

    @Test
    public void updatePasswordSignsInTheSelectedAccountAgain() {
        fixture.server.academic.setPassword(AppFixture.GRADUATE, "New-passw0rd");
        checkAndChoose(graduate, R.id.action_account_management_cam_update_password);

        Intent update = shadowOf(screen).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("update", update.getStringExtra(AuthenticatorActivity.EXTRA_AUTH_MODE));
        assertEquals(AppFixture.GRADUATE, update.getStringExtra(AuthenticatorActivity.EXTRA_USERNAME));
        assertNull(update.getStringExtra(AuthenticatorActivity.EXTRA_PASSWORD));

        assertTrue(AppFixture.typeCredentials(update, AppFixture.GRADUATE, "New-passw0rd").isFinishing());
        assertEquals("New-passw0rd", AccountHelper.getDecryptedPassword(graduate, app()));
        assertEquals(undergraduate, AccountHelper.getActiveAccount(app()));
    }

    @Test
    public void switchingWhileASyncWaitsStoresTheSyncedAccountsExamsAsItsOwn() {
        // Handed to the system, which never runs it: the next request syncs on the app's own thread
        SyncManager.syncAll(app());
        synchronized (fixture.server.academic) { // the server is slow: the sync's answer waits
            SyncManager.syncAll(app());
            AppFixture.waitFor(() -> fixture.server.requests().stream().anyMatch(r -> r.path.endsWith("/sync")));
            list.performItemClick(null, position(graduate), 0);
        }
        AppFixture.waitFor(() -> !SyncManager.isSyncing());

        // The undergraduate's exam keeps its credit, though the graduate became active meanwhile
        try (Cursor exam = app().getContentResolver().query(Uris.examsUri(AppFixture.UNDERGRADUATE),
                new String[]{"credit"}, "code=?", new String[]{"21120010"}, null)) {
            assertTrue(exam.moveToFirst());
            assertEquals(5.0, exam.getDouble(0), 0);
        }
    }
}
