package com.dorlania.mobile3.academic.course.ui;

import android.content.DialogInterface;

/**
 * Forwards the dialog's positive button to callback.a(), ignoring the button index.
 */
final class DialogPositiveClickListener implements DialogInterface.OnClickListener {
    final CoursesTableFragment fragment;
    final d.a.a_2 callback;

    DialogPositiveClickListener(CoursesTableFragment fragment, d.a.a_2 callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.a();
    }
}
