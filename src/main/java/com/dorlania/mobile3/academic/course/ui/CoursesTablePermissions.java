/*
 * Asks for external storage read and write access before the courses table fragment shares a
 * screenshot, and handles the answer. requestPermissions shares at once if both permissions are
 * already held, shows an explanation dialog first if the system says a rationale is due, or
 * otherwise asks the system directly. Every system request uses request code 0, which
 * onPermissionResult checks before it acts. The explanation dialog's buttons get a
 * WeakPermissionCallback, so a later confirm or cancel reaches the fragment only if it still
 * exists.
 */
package com.dorlania.mobile3.academic.course.ui;

import android.Manifest;

import com.dorlania.mobile3.R;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Handles permissions for {@link CoursesTableFragment}.
 */
final class CoursesTablePermissions {
    /**
     * The storage permissions needed to show the courses table.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Has three outcomes: share now, explain then ask, or ask without explaining. Both permissions
     * must be held for the first branch to run.
     */
    static void requestPermissions(final CoursesTableFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), PERMISSIONS)) {
            // already granted
            fragment.shareScreenshot();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSIONS)) {
            // explain why the permissions are needed before asking again
            final WeakPermissionCallback callback = new WeakPermissionCallback(fragment);
            final String message = fragment.getString(R.string.courses_table_permission_alert);
            new android.support.v7.app.AlertDialog.Builder(fragment.context)
                    .setPositiveButton(R.string.confirm, new DialogPositiveClickListener(fragment, callback))
                    .setNegativeButton(R.string.cancel, new DialogNegativeClickListener(fragment, callback))
                    .setCancelable(false)
                    .setTitle(R.string.courses_table_permission_request_title)
                    .setMessage(message)
                    .show();
        } else {
            // Code 0 must match the only code onPermissionResult accepts, or the answer is
            // ignored.
            fragment.requestPermissions(PERMISSIONS, 0);
        }
    }

    /**
     * Results for any code other than 0 are dropped. On a grant the screenshot is shared. On a
     * denial, the system no longer offering a rationale means the user chose not to be asked
     * again, so a dialog offers the app settings instead of the plain denied note.
     */
    static void onPermissionResult(final CoursesTableFragment fragment, final int requestCode,
                                   final int[] grantResults) {
        // only accept code 0
        if (requestCode == 0) {
            // verifyPermissions needs every entry in grantResults to be granted, so denying either
            // of the two permissions lands in the else branch.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // granted
                fragment.shareScreenshot();
            } else {
                // show alert dialog if denied and no rationale may be shown any more
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSIONS)) {
                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(fragment.context);
                    builder.setTitle(R.string.courses_table_permission_request_title);
                    builder.setMessage(R.string.courses_table_ask_for_permission);
                    builder.setNegativeButton(R.string.cancel, new DialogNoOpClickListener(fragment));
                    builder.setPositiveButton(R.string.confirm, new AppSettingsClickListener(fragment));
                    builder.create().show();
                } else {
                    fragment.showPermissionDenied();
                }
            }
        }
    }

    /**
     * A callback for external storage permission accessed via weak reference.
     */
    static final class WeakPermissionCallback implements PermissionRequest {
        /**
         * Weak, so a dialog that outlives its fragment does not keep the fragment reachable;
         * proceed and cancel then see null.
         */
        private final WeakReference<CoursesTableFragment> fragmentRef;

        private WeakPermissionCallback(final CoursesTableFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Retries permissions request.
         */
        @Override
        public final void proceed() {
            // Null means the fragment was collected after the dialog was shown, and the button
            // press is quietly dropped.
            final CoursesTableFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.requestPermissions(PERMISSIONS, 0);
        }

        /**
         * Shows permissions denied note.
         */
        @Override
        public final void cancel() {
            final CoursesTableFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.showPermissionDenied();
        }
    }
}
