/*
 * Lists the app's accounts and lets the user switch to, add or remove an account, or update its
 * password. The adapter is refilled from AccountHelper whenever AccountManager reports a change,
 * and redrawn when the active-account preference changes. Both listeners are registered in
 * onCreate and removed in onDestroy. Tapping a row makes that account active and restarts the app.
 * A long press opens a multi-select action mode whose menu follows the checked count. Removal goes
 * through a confirm dialog, which restarts the app if the active account was among those removed.
 */
package com.dorlania.mobile3.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.umeng.analytics.ErrorReporter;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.ui.ConfirmDialog;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.GuideBuilder;
import com.dorlania.mobile3.util.ThemeHelper;
import com.dorlania.mobile3.util.WriteSettingsHelper;

public class AccountManagementActivity extends BaseActivity implements OnAccountsUpdateListener,
        SharedPreferences.OnSharedPreferenceChangeListener, ConfirmDialog.ConfirmCallback {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private ListView accountList;

    /**
     * Holds the contextual action mode while it is open and is null otherwise; the confirm
     * callback and the edit menu item use it to finish or refresh the mode.
     */
    private ActionMode actionMode;

    private AccountAdapter accountAdapter;
    /**
     * Created once in onCreate and shown from the remove action; its confirm callback comes from
     * getConfirmDialogCallback.
     */
    private ConfirmDialog confirmDialog;

    /**
     * Replaces the adapter's items with the current account list from AccountHelper; runs on
     * create and on every accounts-updated event.
     */
    private void refreshAccounts() {
        accountAdapter.setItemsArray(AccountHelper.getAccounts(this));
    }

    @Override
    public ConfirmDialog.ConfirmDialogCallback getConfirmDialogCallback() {
        // The position argument is unused; removal acts on all rows that are checked in the list
        // when the user confirms.
        return new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onConfirm(int position) {
                boolean activeAccountRemoved = false;
                for (int itemPosition : AppUtils.getCheckedPositions(accountList)) {
                    Account account = accountAdapter.getItem(itemPosition);
                    if (AccountHelper.isActiveAccount(account, AccountManagementActivity.this)) {
                        activeAccountRemoved = true;
                    }
                    // A SecurityException from one removal is reported, and the loop goes on with
                    // the remaining checked accounts.
                    try {
                        AccountManager.get(getApplicationContext()).removeAccount(account, null, null);
                    } catch (SecurityException e) {
                        ErrorReporter.reportError(e, AccountManagementActivity.this);
                    }
                }
                // The restart runs after the loop, so every checked account gets its removal
                // request first.
                if (activeAccountRemoved) {
                    AppUtils.restartApp(AccountManagementActivity.this);
                }
                // Ends the contextual mode, if it is still open, once the removal requests are
                // issued.
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        };
    }


    @Override
    public void navigateUp() {
        AppUtils.openDrawerItem(this, R.id.settings_drawer_item);
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // The passed array is ignored; the list is reloaded through AccountHelper instead.
        refreshAccounts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_management_activity);
        ButterKnife.bind(this);

        accountList = (ListView) findViewById(R.id.account_management_account_list);

        accountAdapter = new AccountAdapter(this);
        refreshAccounts();

        confirmDialog = ConfirmDialog.create(R.string.account_management_cam_action_remove_account,
                R.string.account_management_confirm_remove_account, this);

        accountList.setAdapter(accountAdapter);

        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the account that is already active does nothing; any other account
                // becomes active and the whole app is restarted.
                Account account = accountAdapter.getItem(position);
                if (AccountHelper.isActiveAccount(account, AccountManagementActivity.this)) {
                    return;
                }
                AccountHelper.setActiveAccount(account, AccountManagementActivity.this);
                AppUtils.restartApp(AccountManagementActivity.this);
            }
        });
        // Multiple modal choice lets a long press start the contextual action mode handled by the
        // listener below.
        accountList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        accountList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Every check change re-runs onPrepareActionMode, so the subtitle and the visible
                // actions follow the checked count.
                mode.invalidate();
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_account_management_cam_select_all:
                        // Acts as a toggle. If every row is already checked, all rows are
                        // selected, then the choices are cleared and the mode refreshed, which
                        // leaves nothing checked; otherwise all rows end up checked. For example,
                        // with 3 rows and 3 checked, selectNone is true and no row stays checked.
                        boolean selectNone = accountList.getCheckedItemCount() == accountList.getCount();
                        AppUtils.selectAllItems(accountList);
                        if (selectNone) {
                            accountList.clearChoices();
                            mode.invalidate();
                            accountAdapter.notifyDataSetInvalidated();
                        }
                        return true;
                    case R.id.action_account_management_cam_remove_account:
                        confirmDialog.show(getSupportFragmentManager());
                        return true;
                    case R.id.action_account_management_cam_update_password:
                        // This action is visible only when exactly one row is checked, so the
                        // first checked position is the account to update.
                        Account account = accountAdapter.getItem(AppUtils.getCheckedPositions(accountList).get(0));
                        if (account != null) {
                            AccountHelper.updateCredentials(AccountManagementActivity.this, account);
                        } else {
                            WriteSettingsHelper.reportError(new RuntimeException("account must not be null"), AccountManagementActivity.this);
                        }
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Stored so that code outside this listener can finish or invalidate the open
                // mode.
                actionMode = mode;
                mode.setTitle(R.string.account_management_cam_title);
                mode.getMenuInflater().inflate(R.menu.account_management_cam, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                int count = accountList.getCheckedItemCount();
                // The plurals resource gets count both as its quantity and as its format argument.
                mode.setSubtitle(getResources().getQuantityString(R.plurals.account_management_cam_sub_title,
                        count, count));
                MenuItem passwordItem = menu.findItem(R.id.action_account_management_cam_update_password);
                // Password update appears only for exactly one checked account that is not a test
                // account; the && skips the item lookup when the count is not 1.
                passwordItem.setVisible(accountList.getCheckedItemCount() == 1
                        && !AccountHelper.isTestAccount(accountAdapter.getItem(AppUtils.getCheckedPositions(accountList).get(0))));
                MenuItem removeItem = menu.findItem(R.id.action_account_management_cam_remove_account);
                removeItem.setVisible(count != 0);
                // When every row is checked, the select-all action becomes select-none, with a
                // matching title and themed icon.
                boolean selectNone = count == accountList.getCount();
                MenuItem selectAllItem = menu.findItem(R.id.action_account_management_cam_select_all);
                selectAllItem.setTitle(selectNone ? R.string.select_none : R.string.select_all);
                selectAllItem.setIcon(ThemeHelper.getThemeAttrResId(AccountManagementActivity.this,
                        selectNone ? R.attr.selectNoneIcon : R.attr.selectAllIcon));
                return true;
            }
        });

        // Deferred until after layout, so the add-person action view is looked up only then and
        // the guide is built around it.
        AppUtils.runAfterLayout(new Runnable() {
            @Override
            public void run() {
                if (accountList.getChildCount() > 0) {
                    accountList.getChildAt(0);
                }
                GuideBuilder builder = new GuideBuilder(AccountManagementActivity.this);
                builder.addViewTarget(GuideBuilder.ButtonPosition.POSITION_4,
                        builder.activity.findViewById(R.id.action_account_management_add_person),
                        R.string.account_management_showcase_title, R.string.account_management_showcase_content)
                        .build();
            }
        });

        // The null handler sends callbacks to the main thread; false asks for no immediate
        // callback, since refreshAccounts has already run.
        AccountManager.get(getApplicationContext()).addOnAccountsUpdatedListener(this, null, false);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.account_management, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Removes both listeners registered in onCreate, so neither service keeps calling into the
        // destroyed activity.
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        AccountManager.get(getApplicationContext()).removeOnAccountsUpdatedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_account_management_edit:
                // Selecting all and then clearing the choices leaves no row checked; the open
                // action mode, if any, is refreshed to match.
                AppUtils.selectAllItems(accountList);
                accountList.clearChoices();
                if (actionMode != null) {
                    actionMode.invalidate();
                }
                return true;
            case R.id.action_account_management_add_person:
                AccountHelper.addNewAccount(this, null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the active-account key matters here: redrawing the rows moves the active icon
        // without reloading the accounts.
        if (TextUtils.equals(key, "pref_key_active_account")) {
            accountAdapter.notifyDataSetChanged();
        }
    }

}
