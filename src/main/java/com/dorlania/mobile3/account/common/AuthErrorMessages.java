/*
 * Maps AuthResult error codes to string resources for messages shown to the user. Codes without an
 * entry, SUCCESS among them, fall back to the unknown-error string.
 */
package com.dorlania.mobile3.account.common;

import android.util.SparseIntArray;

import com.dorlania.mobile3.R;

public final class AuthErrorMessages
{
    private static final SparseIntArray messages = new SparseIntArray();

    static
    {
        messages.put(AuthResult.NETWORK_ERROR         , R.string.auth_error_network);
        messages.put(AuthResult.INVALID_RESPONSE      , R.string.auth_error_invalid_response);
        messages.put(AuthResult.AUTH_FAILURE          , R.string.auth_error_auth_failed);
        messages.put(AuthResult.SECURITY_ERROR        , R.string.auth_error_security_error);
        messages.put(AuthResult.UNKNOWN_ERROR         , R.string.auth_error_unknown);
    }

    public static int getMessageResId(int errorCode)
    {
        // Example: NETWORK_ERROR (3) gives auth_error_network, while 0 gives auth_error_unknown.
        return messages.get(errorCode, R.string.auth_error_unknown);
    }
}
