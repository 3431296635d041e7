/*
 * Edit-text preference that stores its string encrypted with CipherUtil and decrypts it when read
 * back. On a decryption failure the error is reported and the default is returned.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.dorlania.mobile3.util.CipherUtil;
import com.dorlania.mobile3.util.WriteSettingsHelper;

import java.security.GeneralSecurityException;

public class ObfuscatedFriendlyEditTextPreference extends FriendlyEditTextPreference {

    public ObfuscatedFriendlyEditTextPreference(Context context) {
        super(context);
    }

    public ObfuscatedFriendlyEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObfuscatedFriendlyEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final boolean persistString(String value) {
        // Only ciphertext reaches storage; the result of super's persist call is returned
        // unchanged.
        return super.persistString(CipherUtil.encrypt(value, getContext()));
    }

    @Override
    public final String getPersistedString(String defaultReturnValue) {
        // When this preference does not persist, storage is not read at all.
        if (!shouldPersist()) return defaultReturnValue;
        // A null default tells a missing value apart from a stored one, so only stored strings are
        // decrypted.
        String str = super.getPersistedString(null);
        if (str != null) {
            try {
                return CipherUtil.decrypt(str, getContext());
            } catch (GeneralSecurityException e) {
                // After reporting, control falls through to return the caller's default, the same
                // as when nothing is stored.
                WriteSettingsHelper.reportError(e, getContext());
            }
        }
        return defaultReturnValue;
    }
}
