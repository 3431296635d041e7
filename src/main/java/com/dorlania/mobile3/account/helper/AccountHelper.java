/*
 * Static helpers over AccountManager for the app's account type. They keep a second,
 * CipherUtil-encrypted copy of passwords and tokens in two private SharedPreferences files, keyed
 * by account name, which is read back when an AccountManager call throws SecurityException. The
 * active account is tracked only by its name in a preference; getActiveAccount resolves the name
 * against the current accounts and drops it when no account matches. setActiveAccount moves
 * periodic sync and push registration to the new account. The nested listeners and callbacks link
 * account-picker dialogs and addAccount futures to a single AuthCallback outcome.
 */
package com.dorlania.mobile3.account.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorlania.mobile3.net.error.NetworkException;
import com.dorlania.mobile3.net.error.ParseException;
import com.dorlania.mobile3.academic.AcademicAuthException;
import com.dorlania.mobile3.api.requests.ApiRequests;
import com.dorlania.mobile3.sync.SyncManager;
import com.dorlania.mobile3.util.AccountPreferences;
import com.dorlania.mobile3.util.CipherUtil;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.xiaomi.push.PushAccountHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * This class provides services for managing accounts.
 * Passwords and tokens are stored encrypted.
 */

@SuppressWarnings("unused")
public final class AccountHelper {

    /**
     * SelectAccountCallback adapts this to AuthCallback.
     */
    public interface DialogCallback {
        /**
         * Called by AccountChoiceListener after the chosen account has already been saved as
         * active.
         */
        void onConfirm();

        void onCancel();
    }

    public interface AuthCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Fires on back-press, on an outside touch when the dialog allows cancel, and on
     * NegativeButtonListener's dialog.cancel(), turning each into onCancel.
     */
    public static final class CancelListener implements DialogInterface.OnCancelListener {
        final AccountHelper.DialogCallback dialogCallback;

        public CancelListener(AccountHelper.DialogCallback dialogCallback) {
            this.dialogCallback = dialogCallback;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            dialogCallback.onCancel();
        }
    }

    public static final class NegativeButtonListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // cancel() also triggers the dialog's OnCancelListener, e.g. CancelListener, so this
            // button and back-press take the same path.
            dialog.cancel();
        }
    }

    public static final class AccountChoiceListener implements DialogInterface.OnClickListener {
        final Account[] accounts;
        final Context context;
        final AccountHelper.DialogCallback callback;

        public AccountChoiceListener(Account[] accounts, Context context, AccountHelper.DialogCallback callback) {
            this.accounts = accounts;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // which is an index into accounts, so the array order must match the order of items
            // shown in the dialog. Setting the account before onConfirm lets the callback see the
            // new active account.
            AccountHelper.setActiveAccount(accounts[which], context);
            callback.onConfirm();
            // dismiss() rather than cancel(), so CancelListener does not also report a cancel
            // after the confirm.
            dialog.dismiss();
        }
    }

    public static final class AddAccountCallback implements AccountManagerCallback<Bundle> {
        final AccountHelper.AuthCallback callback;

        public AddAccountCallback(AccountHelper.AuthCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void run(AccountManagerFuture<Bundle> result) {
            try {
                Bundle bundle = result.getResult();
                // A result counts as success only when it carries both the account name and the
                // type, as a finished add flow returns; any other bundle is reported as failure.
                if (bundle.containsKey(AccountManager.KEY_ACCOUNT_NAME) &&
                        bundle.containsKey(AccountManager.KEY_ACCOUNT_TYPE)) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            } catch (AuthenticatorException | IOException | OperationCanceledException e) {
                e.printStackTrace();
                callback.onFailure();
            }
        }
    }

    public static final class SelectAccountCallback implements AccountHelper.DialogCallback {
        final AccountHelper.AuthCallback callback;

        public SelectAccountCallback(AccountHelper.AuthCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onConfirm() {
            callback.onSuccess();
        }

        @Override
        public final void onCancel() {
            callback.onFailure();
        }
    }

    public static @Nullable AccountManagerFuture<Bundle> updateCredentials(Activity activity,
                                                                            Account account) {
        // With an activity passed, AccountManager starts the authenticator's intent itself. No
        // callback is given, so the outcome is reachable only through the returned future.
        return AccountManager.get(activity.getApplicationContext())
                .updateCredentials(account,
                        "com.dorlania.mobile3",
                        null,
                        activity,
                        null,
                        null);

    }

    public static @Nullable AccountManagerFuture<Bundle> addNewAccount(
            Activity activity,
            final AccountManagerCallback<Bundle> callback) {
        // The app type serves as both account type and token type; with a null handler,
        // AccountManager runs callback on the main thread.
        return AccountManager.get(activity.getApplicationContext())
                .addAccount("com.dorlania.mobile3",
                        "com.dorlania.mobile3",
                        null,
                        null,
                        activity,
                        callback,
                        null);
    }

    public static boolean hasAccounts(Context context) {
        // getAccountsByType returns an empty array, not null, when no account exists, so the
        // length test covers the empty case.
        return getAccounts(context).length != 0;
    }

    public static boolean hasActiveAccount(Context context) {
        return getActiveAccount(context) != null;
    }

    public static boolean isShortName(@NonNull String username) {
        // Counts characters: "abc123" has 6 and is short, while any 10-character name is not.
        return username.length() < 10;
    }

    public static boolean isTestUsername(@NonNull String username) {
        // Exact, case-sensitive match against two fixed usernames.
        return "freshman".equals(username)
                || "3130000000".equals(username);
    }

    public static @NonNull Account[] getAccounts(Context context) {
        return AccountManager.get(context.getApplicationContext())
                .getAccountsByType("com.dorlania.mobile3");
    }

    public static boolean addEncryptedAccount(@NonNull Account account,
                                              @NonNull String password,
                                              Bundle userdata,
                                              @NonNull Context context) {
        // Only AccountManager receives the ciphertext here; the prefs copy is written separately
        // through putEncryptedPassword. addAccountExplicitly returns false if the account already
        // exists or cannot be added.
        String encryptedPassword = CipherUtil.encrypt(password, context);
        return AccountManager.get(context.getApplicationContext())
                .addAccountExplicitly(account, encryptedPassword, userdata);
    }

    public static void invalidateAuthToken(@NonNull String authToken,
                                            @NonNull Context context) {
        // A SecurityException from AccountManager is swallowed; the finally block still clears the
        // local copy stored under the current active account name.
        try {
            AccountManager.get(context.getApplicationContext())
                    .invalidateAuthToken("com.dorlania.mobile3", authToken);
        } catch (SecurityException ignored) {
        } finally {
            String activeAccountName = PreferenceHelper.getStringPref(
                    "pref_key_active_account", null, context);
            putEncryptedToken(context, activeAccountName, null);
        }
    }

    public static void setAuthToken(@NonNull Account account,
                                     @Nullable String authToken,
                                     @NonNull Context context) {
        // Same pattern as invalidateAuthToken: the local prefs are written whether or not
        // AccountManager accepts the token, so getAuthToken's fallback can read it.
        try {
            AccountManager.get(context.getApplicationContext())
                    .setAuthToken(account, "com.dorlania.mobile3", authToken);
        } catch (SecurityException ignored) {
        } finally {
            putEncryptedToken(context, account.name, authToken);
        }
    }

    public static void putEncryptedPassword(@NonNull Context context,
                                            @NonNull String accountName,
                                            @NonNull String password) {
        String encryptedPassword = CipherUtil.encrypt(password, context);
        // apply() writes in the background. The key is the account name, so a second call for the
        // same name replaces the earlier entry.
        getPasswordPrefs(context).edit().putString(accountName, encryptedPassword).apply();
    }

    private static void putEncryptedToken(@NonNull Context context,
                                          String accountName,
                                          @Nullable String token) {
        // Same layout as the password file: one entry per account name, replaced on each call.
        String encryptedToken = CipherUtil.encrypt(token, context);
        getTokenPrefs(context).edit().putString(accountName,
                encryptedToken).apply();
    }


    /**
     * @param account given account
     * @return true only if the given account is a test account
     */
    public static boolean isTestAccount(@Nullable Account account) {
        return account != null && AccountHelper.isTestUsername(account.name);
    }

    public static @Nullable String getDecryptedPassword(@NonNull Account account,
                                                        @NonNull Context context) {
        try {
            // The prefs copy is read only if this call throws SecurityException. A null password
            // from AccountManager returns null without looking at the prefs.
            String password = AccountManager.get(context.getApplicationContext())
                    .getPassword(account);
            if (password != null) {
                try {
                    return CipherUtil.decrypt(password, context);
                } catch (GeneralSecurityException e) {
                    // A decrypt failure is reported as null, the same as a missing password, so
                    // callers cannot tell the two apart.
                    Logger.error("Unable to get password from obfuscated string");
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (SecurityException e) {
            try {
                String encrypted = getPasswordPrefs(context).getString(account.name, null);
                // No entry was ever written for this account.
                if (encrypted == null) return null;
                return CipherUtil.decrypt(encrypted, context);
            } catch (GeneralSecurityException ex) {
                Logger.error("Unable to get password from obfuscated string");
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Tries AccountManager first, then the prefs copy if AccountManager throws SecurityException,
     * and finally a direct login with the stored password. Any token obtained is saved to both
     * stores. blockingGetAuthToken may wait on the network, so this must not run on the main
     * thread.
     */
    public static @Nullable String getAuthToken(@NonNull Account account,
                                                @NonNull Context context)
            throws OperationCanceledException, IOException, AuthenticatorException {
        String authToken = null;
        try {
            // With notifyAuthFailure true, AccountManager posts a notification and returns null
            // when the authenticator asks for user input. That null then leads to the direct login
            // below.
            authToken =
                    AccountManager.get(context.getApplicationContext())
                            .blockingGetAuthToken(account,
                                    "com.dorlania.mobile3",
                                    true /* notifyAuthFailure */);
        } catch (SecurityException ignored) {
            try {
                String encrypted = getTokenPrefs(context).getString(account.name, null);
                // A decrypt failure leaves authToken null, so the flow falls through to the login
                // below.
                if (encrypted != null)
                    authToken = CipherUtil.decrypt(encrypted, context);
            } catch (GeneralSecurityException ignored2) {
            }
        }
        // Example: neither store holds a token and the password decrypts, so ApiRequests.login
        // supplies the token and setAuthToken saves it.
        if (TextUtils.isEmpty(authToken)) {
            String password = getDecryptedPassword(account, context);
            if (password == null) {
                throw new AuthenticatorException(
                        "AccountManager.getPassword() returned null");
            }
            try {
                boolean useZjuPassport =
                        AccountPreferences.forAccount(account, context)
                                .getBoolean(
                                        "metadata_key_use_zju_passport",
                                        true);
                authToken = ApiRequests.login(account.name, password,
                        useZjuPassport, true, context);
            } catch (AcademicAuthException e) {
                // A rejected login surfaces as AuthenticatorException, while parse and network
                // failures are wrapped in IOException, matching the declared throws.
                throw new AuthenticatorException("Api returned status fail", e);
            } catch (ParseException e) {
                throw new IOException(e);
            } catch (NetworkException e) {
                throw new IOException(e);
            }
        }
        // Runs for tokens from every source, including one AccountManager returned, so the prefs
        // copy stays in step.
        setAuthToken(account, authToken, context);
        return authToken;
    }

    public static @Nullable Account getActiveAccount(Context context) {
        final String activeAccountName =
                PreferenceHelper.getStringPref("pref_key_active_account",
                        null,
                        context);
        // A missing or empty preference both mean no active account.
        if (TextUtils.isEmpty(activeAccountName)) {
            return null;
        }
        Account[] allAccounts = getAccounts(context);
        for (Account account : allAccounts) {
            if (TextUtils.equals(account.name, activeAccountName)) {
                return account;
            }
        }
        // there is no account named "activeAccountName" in allAccounts, so remove it from
        // SharedPreference
        PreferenceHelper.removePref("pref_key_active_account", context);
        return null;
    }

    private static boolean isActiveAccountName(@NonNull String accountName,
                                               @NonNull Context context) {
        String activeAccountName = PreferenceHelper.getStringPref(
                "pref_key_active_account", null, context);
        // TextUtils.equals accepts null, so this is false when no active account is stored.
        return TextUtils.equals(accountName, activeAccountName);
    }

    public static boolean isActiveAccountShort(Context context) {
        final Account account = getActiveAccount(context);
        // False both when there is no active account and when its name has 10 or more characters.
        return account != null && isShortName(account.name);
    }

    public static boolean isActiveAccount(@NonNull Account account,
                                          @NonNull Context context) {
        return isActiveAccountName(account.name, context);
    }

    /**
     * Sets the given account as the active account,
     * and disable sync for the previous active account,
     * and enable sync for the given account.
     *
     * @param account account to be set as active
     */
    public static void setActiveAccount(@NonNull Account account,
                                        @NonNull Context context) {
        // getActiveAccount can also clear a stale active name here. If previous is the same
        // account, its periodic sync is disabled and then turned back on by enableAutoSync below.
        Account previous = getActiveAccount(context);
        if (previous != null) {
            SyncManager.disablePeriodicSync(previous);
        }
        PreferenceHelper.setStringPref("pref_key_active_account",
                account.name,
                context);
        SyncManager.enableAutoSync(account, context);
        // Push registration is re-run only when the push client already has a registration id;
        // otherwise this step is skipped.
        if (MiPushClient.getRegId(context) != null) { PushAccountHelper.registerAccount(context); }
    }

    /**
     * The file name is built from the package name. Tokens and passwords sit in two separate
     * private files, each keyed by account name.
     */
    private static SharedPreferences getTokenPrefs(@NonNull Context context) {
        return context.getSharedPreferences(
                context.getPackageName() + "_account_token",
                Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPasswordPrefs(@NonNull Context context) {
        return context.getSharedPreferences(
                context.getPackageName() + "_account_password",
                Context.MODE_PRIVATE);
    }
}
