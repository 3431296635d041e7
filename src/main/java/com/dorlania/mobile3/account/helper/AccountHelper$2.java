package com.dorlania.mobile3.account.helper;

import android.content.DialogInterface;

public final class AccountHelper$2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // cancel() also triggers the dialog's OnCancelListener, e.g. AccountHelper$1, so this
        // button and back-press take the same path.
        dialog.cancel();
    }
}
