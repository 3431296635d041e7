package com.dorlania.mobile3.account.helper;

import android.content.DialogInterface;

/**
 * Forwards dialog cancellation to the callback; the callback must be non-null.
 */
public final class AccountHelper$1 implements DialogInterface.OnCancelListener {
    final AccountHelper.DialogCallback val$dialogCallback;

    public AccountHelper$1(AccountHelper.DialogCallback dialogCallback) {
        this.val$dialogCallback = dialogCallback;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        val$dialogCallback.onCancel();
    }
}
