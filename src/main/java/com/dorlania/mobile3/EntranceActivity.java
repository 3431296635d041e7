/*
 * Gates entry behind account setup. If an active account exists, the shared AuthCallback succeeds
 * at once; otherwise onCreate first runs the add-account flow or an account chooser, and both
 * report to that same callback. On success the callback either forwards the caller's own intent to
 * MainActivity or builds a fresh intent from the extras that newIntent placed, and then this
 * activity finishes; on failure it just finishes. The static builders and onSuccess share the
 * extra keys "raw", "activityClass", "activityExtras" and "activityData", so those keys must stay
 * in step.
 */
package com.dorlania.mobile3;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.account.helper.AccountHelper.AccountChoiceListener;
import com.dorlania.mobile3.account.helper.AccountHelper.AddAccountCallback;
import com.dorlania.mobile3.account.helper.AccountHelper.AuthCallback;
import com.dorlania.mobile3.account.helper.AccountHelper.CancelListener;
import com.dorlania.mobile3.account.helper.AccountHelper.NegativeButtonListener;
import com.dorlania.mobile3.account.helper.AccountHelper.SelectAccountCallback;
import com.dorlania.mobile3.main.ui.MainActivity;

import java.util.Random;

public class EntranceActivity extends AppCompatActivity{
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, EntranceActivity.class);
        // Clears any existing task so this activity starts as the root of a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Random data keeps each intent distinct
        intent.setData(new Uri.Builder().scheme("hack").authority(context.getPackageName())
                .appendPath(EntranceActivity.class.getSimpleName())
                .appendPath(Long.toString(new Random().nextLong()))
                .build());
        return intent;
    }

    /**
     * Mutates and returns the given intent rather than a copy; the "raw" flag makes onSuccess
     * forward this same intent, with its action, data and extras, to MainActivity.
     */
    public static Intent redirectIntent(Intent sourceIntent, Context context) {
        sourceIntent.setClass(context, EntranceActivity.class);
        sourceIntent.putExtra("raw", true);
        return sourceIntent;
    }

    public static Intent newIntent(Class<? extends Activity> activityClass, Bundle activityExtras,
                                   Context context) {
        Intent intent = newIntent(context);
        // Stored as a Serializable class object and cast back in onSuccess, where a missing class
        // falls back to MainActivity.
        intent.putExtra("activityClass", activityClass);
        intent.putExtra("activityExtras", activityExtras);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window activityWindow = getWindow();
        activityWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AuthCallback callback = new AuthCallback() {
            @Override
            public final void onSuccess() {
                Intent originalIntent = getIntent();
                if (originalIntent.getBooleanExtra("raw", false)) {
                    // Retargets the incoming intent itself, so everything the caller put on it
                    // reaches MainActivity unchanged.
                    originalIntent.setClass(EntranceActivity.this, MainActivity.class);
                    startActivity(originalIntent);
                } else {
                    //noinspection unchecked
                    Class<? extends Activity> activityToLaunch = (Class<? extends Activity>)
                            originalIntent.getSerializableExtra("activityClass");
                    if (activityToLaunch == null) activityToLaunch = MainActivity.class;
                    Uri data = originalIntent.getParcelableExtra("activityData");
                    Bundle extras = originalIntent.getBundleExtra("activityExtras");
                    Intent intent = new Intent(EntranceActivity.this, activityToLaunch);
                    // The launched activity becomes the root of a fresh task, replacing whatever
                    // the task held.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (data != null) intent.setData(data);
                    if (extras != null) intent.putExtras(extras);
                    startActivity(intent);
                }
                // Runs after either launch, so this activity does not stay behind the one it
                // opened.
                finish();
            }

            @Override
            public final void onFailure() {
                finish();
            }
        };
        // There are three outcomes in order: no accounts starts the add flow, accounts with none
        // active show a chooser, and otherwise success fires immediately; each early return stops
        // a later branch from also running.
        if (!AccountHelper.hasAccounts(this)) {
            AccountHelper.addNewAccount(this, new AddAccountCallback(callback));
            return;
        }
        if (!AccountHelper.hasActiveAccount(this)) {
            SelectAccountCallback selectAccountCallback = new SelectAccountCallback(callback);

            Account[] accounts = AccountHelper.getAccounts(this);
            int accountCount = accounts.length;
            // An empty array here means hasAccounts and getAccounts disagreed, which is treated as
            // a programming error.
            if (accountCount == 0)
                throw new RuntimeException("Should have checked for hasAccount()");
            String[] names = new String[accountCount];
            // names[i] lines up with accounts[i], so the index picked in the chooser maps back to
            // the matching Account.
            for (int i = 0; i < accountCount; i++) names[i] = accounts[i].name;

            // Passing -1 opens the list with nothing checked; cancelling the dialog goes through
            // the same SelectAccountCallback, while the negative button has its own listener.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.account_select_account_title)
                    .setSingleChoiceItems(names, -1,
                            new AccountChoiceListener(accounts, this, selectAccountCallback))
                    .setNegativeButton(R.string.cancel, new NegativeButtonListener())
                    .setOnCancelListener(new CancelListener(selectAccountCallback))
                    .show();
            return;
        }
        callback.onSuccess();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
