/*
 * Lets a dialog's negative button decline a pending permission request from the
 * permissions.dispatcher library. It holds that request and a fragment reference given at
 * construction.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.content.DialogInterface;

/**
 * Forwards the dialog's negative button to callback.cancel(), ignoring the button index.
 */
final class DialogNegativeClickListener implements DialogInterface.OnClickListener {
    final CoursesTableFragment fragment;
    final permissions.dispatcher.PermissionRequest callback;

    DialogNegativeClickListener(CoursesTableFragment fragment, permissions.dispatcher.PermissionRequest callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Declines the request; the dispatcher decides what follows.
        callback.cancel();
    }
}
