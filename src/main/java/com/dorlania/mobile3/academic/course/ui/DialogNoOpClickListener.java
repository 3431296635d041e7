/*
 * A dialog button listener whose click does nothing, leaving only the dialog's own dismiss
 * behaviour.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.content.DialogInterface;

final class DialogNoOpClickListener implements DialogInterface.OnClickListener {
    final CoursesTableFragment fragment;

    DialogNoOpClickListener(CoursesTableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
