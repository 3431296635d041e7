/*
 * Base activity for account authenticator screens that reports back to the AccountManager caller
 * passed in the launching intent. onCreate picks up the response and signals that the request
 * continues. finish then delivers resultBundle if a subclass set it, and otherwise sends a
 * canceled error.
 */
package com.dorlania.mobile3.account.ui;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AccountAuthenticatorActivity extends AppCompatActivity {

    private AccountAuthenticatorResponse authenticatorResponse = null;
    public Bundle resultBundle = null;

    @Override
    public void finish() {
        if (authenticatorResponse != null) {
            // send the result bundle back if set, otherwise send an error.
            if (resultBundle != null) {
                authenticatorResponse.onResult(resultBundle);
            } else {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared so the response is answered at most once, even if finish runs again.
            authenticatorResponse = null;
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authenticatorResponse =
                getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (authenticatorResponse != null) {
            authenticatorResponse.onRequestContinued();
        }
    }
}
