package com.dorlania.mobile3.account.helper;

/**
 * Maps confirm to onSuccess and cancel to onFailure, so dialog results can feed an AuthCallback.
 */
public final class AccountHelper$5 implements AccountHelper.DialogCallback {
    final AccountHelper.AuthCallback val$callback;

    public AccountHelper$5(AccountHelper.AuthCallback callback) {
        this.val$callback = callback;
    }

    @Override
    public final void onConfirm() {
        val$callback.onSuccess();
    }

    @Override
    public final void onCancel() {
        val$callback.onFailure();
    }
}
