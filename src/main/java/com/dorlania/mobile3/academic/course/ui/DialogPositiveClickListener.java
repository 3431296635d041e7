/*
 * Lets a dialog's positive button continue a pending permission request from the
 * permissions.dispatcher library. It holds that request and a fragment reference given at
 * construction.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.content.DialogInterface;

/**
 * Forwards the dialog's positive button to callback.proceed(), ignoring the button index.
 */
final class DialogPositiveClickListener implements DialogInterface.OnClickListener {
    final CoursesTableFragment fragment;
    final permissions.dispatcher.PermissionRequest callback;

    DialogPositiveClickListener(CoursesTableFragment fragment, permissions.dispatcher.PermissionRequest callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // proceed() asks the dispatcher to go on with the system permission request.
        callback.proceed();
    }
}
