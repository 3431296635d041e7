/*
 * Answers the system AccountManager's requests for the app's account type. The interactive
 * operations only build an intent around the caller's AccountAuthenticatorResponse and return it,
 * while getAuthToken runs to the end on its own. getAuthToken returns a token that AccountManager
 * already caches. Otherwise it decrypts the stored password through AccountHelper, logs in through
 * ApiRequests, and turns each failure into an error bundle. The private helpers fix the key names
 * of those result bundles, and the only state held is the context.
 */
package com.dorlania.mobile3.account.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.net.error.NetworkException;
import com.dorlania.mobile3.net.error.ParseException;
import com.dorlania.mobile3.academic.AcademicAuthException;
import com.dorlania.mobile3.api.requests.ApiRequests;
import com.dorlania.mobile3.util.AccountPreferences;

/**
 * Authenticator for the "com.dorlania.mobile3" account type. Add, update and confirm hand off to
 * AuthenticatorActivity through an intent; only getAuthToken completes without UI.
 */
public final class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Used to reach AccountManager, per-account preferences and the AuthenticatorActivity class
     * for intents; it is set once in the constructor.
     */
    private final Context context;

    public AccountAuthenticator(final Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The keys "errorCode" and "errorMessage" are the string values of
     * AccountManager.KEY_ERROR_CODE and KEY_ERROR_MESSAGE, so the caller receives this bundle as a
     * failed result rather than a success.
     */
    private static @NonNull Bundle errorBundle(int errorCode, String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorMessage", errorMessage);
        return bundle;
    }

    /**
     * The message is the throwable's toString(), so it holds the exception class name followed by
     * its message.
     */
    private static @NonNull Bundle throwableErrorBundle(int errorCode, Throwable throwable) {
        return errorBundle(errorCode, throwable.toString());
    }

    /**
     * "intent" is the value of AccountManager.KEY_INTENT, so AccountManager hands the caller this
     * intent to start instead of a finished result.
     */
    private static @NonNull Bundle intentBundle(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        return bundle;
    }

    @Override
    public final @Nullable Bundle addAccount(AccountAuthenticatorResponse response,
                                             String accountType,
                                             String authTokenType,
                                             String[] requiredFeatures,
                                             Bundle options) {
        // authMode is "add" when at least one account of this type already exists and "new" for
        // the very first account.
        return intentBundle(new Intent(context, AuthenticatorActivity.class)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                .putExtra("com.dorlania.mobile3.account.auth.AuthenticatorActivity.authMode",
                        AccountHelper.hasAccounts(context) ? "add" : "new"));
    }

    @Override
    public final @Nullable Bundle editProperties(AccountAuthenticatorResponse response,
                                                 String accountType) {
        // Editing properties is not offered; any caller of this operation gets the exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public final @Nullable Bundle getAuthToken(final AccountAuthenticatorResponse response,
                                               final Account account,
                                               final String authTokenType,
                                               final Bundle options) {
        // Only the token type "com.dorlania.mobile3" is served; any other value, including null, is
        // rejected before any lookup.
        if (!TextUtils.equals(authTokenType, "com.dorlania.mobile3")) {
            return errorBundle(AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    "getAuthToken() called with invalid authTokenType:" + authTokenType);
        }
        // try to use the cached token
        final AccountManager manager = AccountManager.get(context);
        // peekAuthToken reads only AccountManager's cache and never calls back into this
        // authenticator. An empty value means no token is cached, for example after
        // invalidateAuthToken.
        String token = manager.peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(token)) {
            // The stored password is ciphertext; a null here covers both a missing password and
            // one that fails to decrypt.
            String password = AccountHelper.getDecryptedPassword(account, context);
            if (password == null) {
                // The same code 101 is returned for a missing password and for a rejected login,
                // so callers can't tell the two apart by code.
                return errorBundle(101,
                        "AccountManager.getPassword() returned null");
            }
            try {
                // Defaults to true when the account has no stored value; updateCredentials and
                // confirmCredentials read the flag the same way.
                boolean useZjuPassport = AccountPreferences.forAccount(account, context)
                        .getBoolean("metadata_key_use_zju_passport", true);
                token = ApiRequests.login(account.name, password, useZjuPassport, true, context);
            } catch (AcademicAuthException e) {
                // A login the server refused becomes code 101. A parse failure becomes
                // ERROR_CODE_INVALID_RESPONSE and a network failure becomes
                // ERROR_CODE_NETWORK_ERROR, each carrying the exception text.
                return errorBundle(101,
                        "Api returned status fail");
            } catch (ParseException e) {
                return throwableErrorBundle(AccountManager.ERROR_CODE_INVALID_RESPONSE, e);
            } catch (NetworkException e) {
                return throwableErrorBundle(AccountManager.ERROR_CODE_NETWORK_ERROR, e);
            }
        }
        // Catches a login that completed without throwing but yielded a null or empty token, so a
        // success bundle never carries an empty token.
        if (TextUtils.isEmpty(token)) {
            return errorBundle(AccountManager.ERROR_CODE_INVALID_RESPONSE,
                    "authToken is still null, this should never happen.");
        }
        // A success result must name the account, its type and the token under AccountManager's
        // standard keys.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.dorlania.mobile3");
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public final String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public final @Nullable Bundle hasFeatures(AccountAuthenticatorResponse response,
                                              Account account,
                                              String[] features) {
        return null;
    }

    @Override
    public final @Nullable Bundle updateCredentials(AccountAuthenticatorResponse response,
                                                    Account account,
                                                    String authTokenType,
                                                    Bundle options) {
        // Sends the username and passport flag but not the stored password: the intent goes back to
        // the requesting app, and the user types the new password.
        boolean useZjuPassport = AccountPreferences.forAccount(account, context)
                .getBoolean("metadata_key_use_zju_passport", true);
        return intentBundle(new Intent(context, AuthenticatorActivity.class)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                .putExtra("com.dorlania.mobile3.account.auth.AuthenticatorActivity.authMode", "update")
                .putExtra("com.dorlania.mobile3.account.auth.AuthenticatorActivity.username", account.name)
                .putExtra("com.dorlania.mobile3.account.auth.AuthenticatorActivity.use_passport", useZjuPassport));
    }

    @Override
    public final @Nullable Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                                     Account account,
                                                     Bundle options) {
        // Sends the same extras as updateCredentials, with mode "confirm", so the activity can
        // show the username and passport choice before the user re-enters the password.
        boolean useZjuPassport = AccountPreferences.forAccount(account, context)
                .getBoolean("metadata_key_use_zju_passport", true);
        return intentBundle(new Intent(context, AuthenticatorActivity.class)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                .putExtra("com.dorlania.mobile3.account.auth.AuthenticatorActivity.authMode", "confirm")
                .putExtra("com.dorlania.mobile3.account.auth.AuthenticatorActivity.username", account.name)
                .putExtra("com.dorlania.mobile3.account.auth.AuthenticatorActivity.use_passport", useZjuPassport));
    }
}
