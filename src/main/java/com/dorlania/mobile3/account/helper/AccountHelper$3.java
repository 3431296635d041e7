package com.dorlania.mobile3.account.helper;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;

public final class AccountHelper$3 implements DialogInterface.OnClickListener {
    final Account[] val$accounts;
    final Context val$context;
    final AccountHelper.DialogCallback val$callback;

    public AccountHelper$3(Account[] accounts, Context context, AccountHelper.DialogCallback call_back) {
        this.val$accounts = accounts;
        this.val$context = context;
        this.val$callback = call_back;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is used as an index into accounts, so the dialog items must be in the same order
        // as the array. The account is made active before onConfirm runs, so the callback already
        // sees it.
        AccountHelper.setActiveAccount(val$accounts[which], val$context);
        val$callback.onConfirm();
        dialog.dismiss();
    }
}
