package com.dorlania.mobile3.academic.course.ui;

import android.content.DialogInterface;

/**
 * Forwards the dialog's negative button to callback.b(), ignoring the button index.
 */
final class DialogNegativeClickListener implements DialogInterface.OnClickListener {
    final CoursesTableFragment fragment;
    final d.a.a_2 callback;

    DialogNegativeClickListener(CoursesTableFragment fragment, d.a.a_2 callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.b();
    }
}
