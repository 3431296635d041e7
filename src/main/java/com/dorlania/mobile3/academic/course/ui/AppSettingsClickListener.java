/*
 * Opens the system's app details settings screen for the app that owns the fragment's activity
 * when a dialog button is clicked.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

final class AppSettingsClickListener implements DialogInterface.OnClickListener {
    final CoursesTableFragment fragment;

    AppSettingsClickListener(CoursesTableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI with the activity's package name selects this app's own details page.
        // The fragment must still be attached, because getActivity() is used here.
        Uri uri = Uri.parse("package:" + fragment.getActivity().getPackageName());
        intent.setData(uri);
        fragment.startActivity(intent);
    }
}
