package com.dorlania.mobile3.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;

/**
 * Static utility methods for handling application preferences.
 */
public final class PreferenceHelper {

    /**
     * Getters return the given default without touching storage when context is null. The setters
     * below have no such check and need a non-null context.
     */
    public static int getIntPref(String key, int defaultValue, @Nullable Context context) {
        return context == null ? defaultValue :
                PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static long getLongPref(String key, @Nullable Context context) {
        return context == null ? 0 :
                PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
    }

    @NonNull
    private static SharedPreferences.Editor getEditor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    public static String getStringPref(String key, String defaultValue, @Nullable Context context) {
        return context == null ? defaultValue :
                PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * Writes go through apply(). It updates the in-memory preferences at once and writes to disk
     * in the background, so a read right after sees the new value.
     */
    public static void setLongPref(String key, long value, Context context) {
        getEditor(context).putLong(key, value).apply();
    }

    public static boolean getBooleanPref(String key, boolean defaultValue, @Nullable Context context) {
        return context == null ? defaultValue :
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setIntPref(String key, int value, Context context) {
        getEditor(context).putInt(key, value).apply();
    }

    public static void removePref(String key, Context context) {
        getEditor(context).remove(key).apply();
    }

    public static void setStringPref(String key, String value, Context context) {
        getEditor(context).putString(key, value).apply();
    }

    public static void setBooleanPref(String key, boolean value, Context context) {
        getEditor(context).putBoolean(key, value).apply();
    }

    /**
     * Returns null, not defaultValue, when the stored value fails padding checks. Returns
     * defaultValue when nothing is stored or another security error occurs.
     */
    @SuppressWarnings("unused")
    public static String getEncryptedStringPref(String key, String defaultValue, Context context) {
        if (context == null) {
            return defaultValue;
        }
        // First what we saved
        String prefValue = getStringPref(key, null, context);

        // If what we saved exists, we try to decrypt
        if (prefValue != null) {
            // BadPaddingException is a subclass of GeneralSecurityException, so its catch must
            // stay first; the other order does not compile.
            try {
                String value = CipherUtil.decrypt(prefValue, context);
                // If there is no exception was thrown, that means
                // it's encrypted already and we can return it.
                return value;
            } catch (BadPaddingException e) {
                // The value didn't decrypt properly, so we store an encrypted null
                // in its place and return null.
                setEncryptedStringPref(key, null, context);
                return null;
            } catch (GeneralSecurityException e) {
                // Something isnt right, we'll just return default value
                // (but dont set the default value to the shared prefs!)
                WriteSettingsHelper.reportError(e, context);
            }
        }

        return defaultValue;
    }

    @SuppressWarnings("unused")
    public static void setEncryptedStringPref(String key, String value, Context context) {
        setStringPref(key, CipherUtil.encrypt(value, context), context);
    }
}
