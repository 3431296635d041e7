package com.dorlania.mobile3.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.dorlania.mobile3.account.helper.AccountHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Per-account metadata (the "metadata_key_*" keys), kept as the account's user data in
 * AccountManager, so it is removed together with the account. Booleans are stored as "true" or
 * "false" and string sets as a JSON array. Without an account every read returns the given default
 * and writes are dropped. The static getters read the active account.
 */
public final class AccountPreferences {

    public interface PreferenceObserver {
        void onKeyChanged(String key);
    }

    private static final List<PreferenceObserver> OBSERVERS = new CopyOnWriteArrayList<>();

    /**
     * One list shared by every instance; each observer hears the changes of every account.
     */
    public final List<PreferenceObserver> observers = OBSERVERS;

    private final Account account;
    private final AccountManager accountManager;

    private AccountPreferences(Account account, Context context) {
        this.account = account;
        this.accountManager = AccountManager.get(context.getApplicationContext());
    }

    public static AccountPreferences of(Account account, Context context) {
        return new AccountPreferences(account, context);
    }

    public static AccountPreferences forAccount(Account account, Context context) {
        return of(account, context);
    }

    /**
     * The store of the active account, read when this is called.
     */
    public static AccountPreferences getInstance(Context context) {
        return of(AccountHelper.getActiveAccount(context), context);
    }

    public static AccountPreferences edit(Context context) {
        return getInstance(context);
    }

    public static String getString(String key, String defaultValue, Context context) {
        return getInstance(context).read(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue, Context context) {
        return getInstance(context).getBoolean(key, defaultValue);
    }

    public static Set<String> readStringSet(String key, Set<String> defaultValue, Context context) {
        final String value = getInstance(context).read(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            final JSONArray array = new JSONArray(value);
            final Set<String> set = new HashSet<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                set.add(array.getString(i));
            }
            return set;
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /**
     * True when the active account holds a value for the key.
     */
    public static boolean isAccountKey(String key, Context context) {
        return getInstance(context).read(key, null) != null;
    }

    public static void remove(String key, Context context) {
        getInstance(context).write(key, null);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        final String value = read(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void put(String key, String value) {
        write(key, value);
    }

    public void put(String key, boolean value) {
        write(key, String.valueOf(value));
    }

    /**
     * A null set removes the key.
     */
    public void put(String key, Set<String> values) {
        write(key, values == null ? null : new JSONArray(values).toString());
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    private String read(String key, String defaultValue) {
        if (account == null) {
            return defaultValue;
        }
        final String value = accountManager.getUserData(account, key);
        return value == null ? defaultValue : value;
    }

    /**
     * A null value removes the key. Observers hear of every write, even one that changes nothing.
     */
    private void write(String key, String value) {
        if (account == null) {
            return;
        }
        accountManager.setUserData(account, key, value);
        for (PreferenceObserver observer : OBSERVERS) {
            observer.onKeyChanged(key);
        }
    }
}
