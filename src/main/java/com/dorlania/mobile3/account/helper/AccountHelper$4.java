package com.dorlania.mobile3.account.helper;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import java.io.IOException;

public final class AccountHelper$4 implements AccountManagerCallback<Bundle> {
    final AccountHelper.AuthCallback val$callback;

    public AccountHelper$4(AccountHelper.AuthCallback callback) {
        this.val$callback = callback;
    }

    @Override
    public final void run(AccountManagerFuture<Bundle> result) {
        try {
            Bundle bundle = result.getResult();
            // Success requires both the account name and type in the result; any other bundle
            // counts as failure.
            if (bundle.containsKey(AccountManager.KEY_ACCOUNT_NAME) &&
                    bundle.containsKey(AccountManager.KEY_ACCOUNT_TYPE)) {
                val$callback.onSuccess();
            } else {
                val$callback.onFailure();
            }
        } catch (AuthenticatorException | IOException | OperationCanceledException e) {
            e.printStackTrace();
            val$callback.onFailure();
        }
    }
}
