/*
 * Shows the schedule-task settings screen and keeps five switches in step with stored preferences
 * and with the background components they drive. refreshSettingsViews reads every preference, sets
 * each switch and description from it and attaches this activity as the listener. From then on,
 * onCheckedChanged receives both user taps and any later programmatic setChecked that flips a
 * switch. onCheckedChanged writes the new preference and then enables or disables components or
 * starts a setting service; for the course and exam reminders it first asks for a minute count in
 * a dialog that ends in updateCourseApproaching or updateExamApproaching. On API 24 and above,
 * auto scene mode needs Do Not Disturb access; when it is missing the screen opens the system
 * access page, sets autoSceneModePending and lets onResume finish or undo the change on return.
 */
package com.dorlania.mobile3.settings.ui;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.calendar.schedule.AutoSceneModeSetting;
import com.dorlania.mobile3.calendar.schedule.BootBroadcastReceiver;
import com.dorlania.mobile3.calendar.schedule.CalendarNotificationService;
import com.dorlania.mobile3.calendar.schedule.CourseNotificationSetting;
import com.dorlania.mobile3.calendar.schedule.ExamNotificationSetting;
import com.dorlania.mobile3.homework.util.HomeworkReminderHandler;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.ToastUtils;

/**
 * Acts as the single OnCheckedChangeListener for all five switches and tells them apart by view ID
 * in onCheckedChanged.
 */
public class ScheduleTaskActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private Context appContext;
    /**
     * Set when auto scene mode was switched on while Do Not Disturb access was missing. onResume
     * clears it and starts AutoSceneModeSetting only if access has been granted by then, so the
     * request outlasts the trip to the system settings page.
     */
    private boolean autoSceneModePending;

    @BindView(android.R.id.content)
    View mContentView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.pref_key_schedule_task_switch)
    SwitchCompat scheduleTaskSwitch;
    @BindView(R.id.pref_key_schedule_task_content)
    LinearLayout scheduleTaskContent;
    @BindView(R.id.pref_key_auto_scene_mode_description)
    TextView autoSceneModeDescription;
    @BindView(R.id.pref_key_auto_scene_mode_switch)
    SwitchCompat autoSceneModeSwitch;
    @BindView(R.id.pref_key_course_approaching_description)
    TextView courseApproachingDescription;
    @BindView(R.id.pref_key_course_approaching_switch)
    SwitchCompat courseApproachingSwitch;
    @BindView(R.id.pref_key_exam_approaching_description)
    TextView examApproachingDescription;
    @BindView(R.id.pref_key_exam_approaching_switch)
    SwitchCompat examApproachingSwitch;
    @BindView(R.id.pref_key_homework_approaching_description)
    TextView homeworkApproachingDescription;
    @BindView(R.id.pref_key_homework_approaching_switch)
    SwitchCompat homeworkApproachingSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_schedule_task_activity);
        // Binding must come before refreshSettingsViews, which reads and writes the bound switches
        // and text views.
        ButterKnife.bind(this);

        setupToolbar(toolbar);

        // On this first pass most switches are set before their listener is attached, so restoring
        // them writes nothing back; the homework switch is the exception.
        refreshSettingsViews();

        appContext = getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) this.getApplicationContext().getSystemService
                (Context.NOTIFICATION_SERVICE);
        // Auto scene mode needs Do Not Disturb access; turn it off if access was revoked
        if (notificationManager != null) {
            // The access check runs only on API 24 and above; on older versions the switch keeps
            // its stored state.
            if (Build.VERSION.SDK_INT >= 24) {
                // When the switch was on, setChecked(false) below reaches onCheckedChanged, which
                // writes false and starts AutoSceneModeSetting with the off flag. The explicit
                // preference write also covers the case where the switch was already off but the
                // stored value was still true.
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    autoSceneModePending = false;
                    autoSceneModeSwitch.setChecked(false);
                    PreferenceHelper.setBooleanPref("pref_key_auto_scene_mode", false, this);
                } else if (autoSceneModePending) {
                    autoSceneModePending = false;
                    Intent intent = new Intent(Intent.ACTION_RUN);
                    intent.setClass(this, AutoSceneModeSetting.class);
                    // Sends true, the same value onCheckedChanged sends when the mode is switched
                    // on without a permission detour.
                    intent.putExtra("event_notification_setting_type", true);
                    AppUtils.startService(this, intent);
                }
            }
        }
    }

    /**
     * Stores the course reminder lead time, where -1 means off and any other value is a minute
     * count. It updates the description and starts CourseNotificationSetting with
     * event_notification_setting_type true for on or false for off. Example: 15 stores 15, shows
     * the on text formatted with 15 and sends true; -1 stores -1, shows the off text and sends
     * false.
     */
    private void updateCourseApproaching(int minute) {
        Intent intent;
        if (minute != -1) {
            PreferenceHelper.setIntPref("pref_key_course_approaching_notification", minute, this
                    .getApplicationContext());
            courseApproachingDescription.setText(getString(R.string.pref_key_course_approaching_notification_on,
                    minute));
            intent = new Intent(Intent.ACTION_RUN);
            intent.setClass(this, CourseNotificationSetting.class);
            intent.putExtra("event_notification_setting_type", true);
        } else {
            PreferenceHelper.setIntPref("pref_key_course_approaching_notification", -1, this);
            courseApproachingDescription.setText(getString(R.string.pref_key_course_approaching_notification_off));
            intent = new Intent(Intent.ACTION_RUN);
            intent.setClass(this, CourseNotificationSetting.class);
            intent.putExtra("event_notification_setting_type", false);
        }
        AppUtils.startService(this, intent);
        // Refreshing sets courseApproachingSwitch from the stored value. When -1 was just stored
        // and the switch is still on, that setChecked(false) re-enters onCheckedChanged, which
        // calls this method with -1 again; the switch then already matches, so no further callback
        // fires.
        refreshSettingsViews();
    }

    /**
     * Follows the same scheme for exam reminders: -1 means off, otherwise a minute count, and
     * ExamNotificationSetting receives true or false in event_notification_setting_type.
     */
    private void updateExamApproaching(int minute) {
        Intent intent;
        if (minute != -1) {
            PreferenceHelper.setIntPref("pref_key_exam_approaching_notification", minute, this
                    .getApplicationContext());
            examApproachingDescription.setText(getString(R.string.pref_key_exam_approaching_notification_on,
                    minute));
            intent = new Intent(Intent.ACTION_RUN);
            intent.setClass(this, ExamNotificationSetting.class);
            intent.putExtra("event_notification_setting_type", true);
        } else {
            PreferenceHelper.setIntPref("pref_key_exam_approaching_notification", -1, this);
            examApproachingDescription.setText(getString(R.string.pref_key_exam_approaching_notification_off));
            intent = new Intent(Intent.ACTION_RUN);
            intent.setClass(this, ExamNotificationSetting.class);
            intent.putExtra("event_notification_setting_type", false);
        }
        startService(intent);
        refreshSettingsViews();
    }

    /**
     * Rebuilds every switch and description from stored preferences, so the preferences stay the
     * source of truth after each change. When a key is absent, schedule task and auto scene mode
     * default to off, course and exam reminders to -1 (off), and homework reminders to on.
     */
    private void refreshSettingsViews() {
        scheduleTaskSwitch.setChecked(PreferenceHelper.getBooleanPref("pref_key_schedule_task_service", false, this));
        scheduleTaskSwitch.setOnCheckedChangeListener(this);
        // The remaining settings are hidden while the master schedule task switch is off, but
        // their switches are still refreshed below.
        if (PreferenceHelper.getBooleanPref("pref_key_schedule_task_service", false, this)) {
            scheduleTaskContent.setVisibility(View.VISIBLE);
        } else {
            scheduleTaskContent.setVisibility(View.GONE);
        }

        autoSceneModeSwitch.setChecked(PreferenceHelper.getBooleanPref("pref_key_auto_scene_mode", false, this));
        autoSceneModeSwitch.setOnCheckedChangeListener(this);
        if (PreferenceHelper.getBooleanPref("pref_key_auto_scene_mode", false, this)) {
            autoSceneModeDescription.setText(getString(R.string.pref_key_auto_scene_mode_on));
        } else {
            autoSceneModeDescription.setText(getString(R.string.pref_key_auto_scene_mode_off));
        }

        // -1 is the off marker shared with updateCourseApproaching; any other value means on with
        // that many minutes, inserted into the on text.
        int courseApproachingMinute = PreferenceHelper.getIntPref("pref_key_course_approaching_notification", -1,
                this);
        if (courseApproachingMinute == -1) {
            courseApproachingSwitch.setChecked(false);
            courseApproachingDescription.setText(getString(R.string.pref_key_course_approaching_notification_off));
        } else {
            courseApproachingSwitch.setChecked(true);
            courseApproachingDescription.setText(getString(R.string.pref_key_course_approaching_notification_on,
                    courseApproachingMinute));
        }
        courseApproachingSwitch.setOnCheckedChangeListener(this);

        // Exam reminders use the same -1 off marker as course reminders.
        int examApproachingMinute = PreferenceHelper.getIntPref("pref_key_exam_approaching_notification", -1,
                this);
        if (examApproachingMinute == -1) {
            examApproachingSwitch.setChecked(false);
            examApproachingDescription.setText(getString(R.string.pref_key_exam_approaching_notification_off));
        } else {
            examApproachingSwitch.setChecked(true);
            examApproachingDescription.setText(getString(R.string.pref_key_exam_approaching_notification_on,
                    examApproachingMinute));
        }
        examApproachingSwitch.setOnCheckedChangeListener(this);

        boolean homeworkApproachingSwitchStatus = PreferenceHelper.getBooleanPref(
                "pref_key_homework_approaching_notification", true, this);
        // Here the listener is attached before setChecked, so even the first call from onCreate
        // reaches onCheckedChanged if the stored value differs from the switch's current state.
        homeworkApproachingSwitch.setOnCheckedChangeListener(this);
        homeworkApproachingSwitch.setChecked(homeworkApproachingSwitchStatus);
        homeworkApproachingDescription.setText(homeworkApproachingSwitchStatus ? R.string.pref_key_homework_approaching_on : R.string
                .pref_key_homework_approaching_off);
    }

    @Override
    public final void navigateUp() {
        AppUtils.navigateToDrawerItem(this, R.id.settings_drawer_item);
    }

    /**
     * Each branch persists the new state before triggering its side effect, and most end with
     * refreshSettingsViews. The course and exam branches instead refresh through
     * updateCourseApproaching, updateExamApproaching and the dialog buttons.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.pref_key_schedule_task_switch:
                if (isChecked) {
                    PreferenceHelper.setBooleanPref("pref_key_schedule_task_service", true, this);

                    // Turning on enables both BootBroadcastReceiver and
                    // CalendarNotificationService with DONT_KILL_APP, so the running app is not
                    // stopped by the change, and then starts the service.
                    ComponentName components = new ComponentName(this, BootBroadcastReceiver.class);
                    PackageManager pkgManager = this.getPackageManager();
                    ComponentName calendarServiceComponents = new ComponentName(this,
                            CalendarNotificationService.class);
                    pkgManager.setComponentEnabledSetting(components, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                    pkgManager.setComponentEnabledSetting(calendarServiceComponents, PackageManager
                            .COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    Intent intent = new Intent(Intent.ACTION_RUN);
                    intent.setClass(this, CalendarNotificationService.class);
                    AppUtils.startService(this, intent);
                } else {
                    // Turning off only stores the flag and disables both components; no intent is
                    // sent in this branch.
                    PreferenceHelper.setBooleanPref("pref_key_schedule_task_service", false, this);

                    ComponentName components = new ComponentName(this, BootBroadcastReceiver.class);
                    PackageManager pkgManager = this.getPackageManager();
                    ComponentName calendarServiceComponents = new ComponentName(this,
                            CalendarNotificationService.class);
                    pkgManager.setComponentEnabledSetting(components, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                    pkgManager.setComponentEnabledSetting(calendarServiceComponents, PackageManager
                            .COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                // Refreshing shows or hides the detail section to match the new master state.
                refreshSettingsViews();
                break;
            case R.id.pref_key_auto_scene_mode_switch:
                // The preference is written from the switch state before the permission check. It
                // therefore reads true even while the enable waits on Do Not Disturb access, and
                // onResume resets it if access is still missing.
                PreferenceHelper.setBooleanPref("pref_key_auto_scene_mode", autoSceneModeSwitch
                        .isChecked(), this);
                Intent intent;
                if (isChecked) {
                    autoSceneModeDescription.setText(getString(R.string.pref_key_auto_scene_mode_on));
                    NotificationManager notificationManager = (NotificationManager) this.getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // Ask the user for Do Not Disturb access before enabling the mode
                    if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted()) {
                        Intent attempt = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the settings page is started
                        // from the application context rather than from this activity.
                        attempt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getApplicationContext().startActivity(attempt);
                        ToastUtils.showToast(this.getString(R.string
                                .pref_key_auto_scene_mode_on_tips), Toast.LENGTH_LONG, this.getApplicationContext());
                        // The early return skips AutoSceneModeSetting and refreshSettingsViews;
                        // onResume completes the start once the user comes back with access
                        // granted.
                        autoSceneModePending = true;
                        return;
                    }

                    intent = new Intent(Intent.ACTION_RUN);
                    intent.setClass(this, AutoSceneModeSetting.class);
                    intent.putExtra("event_notification_setting_type", true);
                } else {
                    // Turning off needs no permission, so the off flag is sent at once.
                    autoSceneModeDescription.setText(getString(R.string.pref_key_auto_scene_mode_off));
                    intent = new Intent(Intent.ACTION_RUN);
                    intent.setClass(this, AutoSceneModeSetting.class);
                    intent.putExtra("event_notification_setting_type", false);
                }
                // Reached only when no permission detour is needed; the service gets the on or off
                // flag and the views are reloaded.
                AppUtils.startService(this, intent);
                refreshSettingsViews();
                break;
            case R.id.pref_key_course_approaching_switch:
                // Turning the course reminder on asks for a minute count first; the stored value
                // changes only when a dialog button is pressed.
                if (isChecked) {
                    LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ScheduleTaskActivity
                            .this).inflate(R.layout.dialog_simple_number_input, null);
                    TextView title = (TextView) dialogLayout.findViewById(R.id
                            .simple_number_input_title);
                    final AppCompatSeekBar seekBar = (AppCompatSeekBar) dialogLayout.findViewById(R.id
                            .simple_number_input);
                    // The title shows the seek bar's starting progress and is rewritten on every
                    // progress change.
                    title.setText(getString(R.string
                            .pref_key_minute_setting_time_value, seekBar.getProgress()));
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            title.setText(getString(R.string
                                    .pref_key_minute_setting_time_value, seekBar.getProgress()));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    // The dialog cannot be dismissed by back or outside taps, so it ends only
                    // through OK or Cancel, and both call updateCourseApproaching.
                    new AlertDialog.Builder(ScheduleTaskActivity.this)
                            .setTitle(getString(R.string
                                    .pref_key_minute_setting_title))
                            .setView(dialogLayout)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The seek bar progress becomes the stored minute count. For
                                    // example, a progress of 10 stores 10 and shows the on text
                                    // with 10, and a progress of 0 stores 0, which still counts as
                                    // on.
                                    int minute = seekBar.getProgress();
                                    updateCourseApproaching(minute);
                                    refreshSettingsViews();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Cancel stores -1, and the refresh inside
                                    // updateCourseApproaching flips the switch back off.
                                    updateCourseApproaching(-1);
                                    dialogInterface.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    // Reached when the switch is turned off, including the flip-back after Cancel;
                    // it stores -1 and sends the off flag.
                    updateCourseApproaching(-1);
                }
                break;
            case R.id.pref_key_exam_approaching_switch:
                // Uses the same dialog flow as the course reminder, ending in
                // updateExamApproaching with the chosen minutes or with -1 on Cancel.
                if (isChecked) {
                    LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ScheduleTaskActivity
                            .this).inflate(R.layout.dialog_simple_number_input, null);
                    TextView title = (TextView) dialogLayout.findViewById(R.id
                            .simple_number_input_title);
                    final AppCompatSeekBar seekBar = (AppCompatSeekBar) dialogLayout.findViewById(R.id
                            .simple_number_input);
                    title.setText(getString(R.string
                            .pref_key_minute_setting_time_value, seekBar.getProgress()));
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            title.setText(getString(R.string
                                    .pref_key_minute_setting_time_value, seekBar.getProgress()));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    new AlertDialog.Builder(ScheduleTaskActivity.this)
                            .setTitle(getString(R.string
                                    .pref_key_minute_setting_title))
                            .setView(dialogLayout)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // As with course reminders, the seek bar progress becomes the
                                    // stored minute count.
                                    int minute = seekBar.getProgress();
                                    updateExamApproaching(minute);
                                    refreshSettingsViews();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Cancel stores -1 for exams, and the refresh flips the exam
                                    // switch back off.
                                    updateExamApproaching(-1);
                                    dialogInterface.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    updateExamApproaching(-1);
                }
                break;
            case R.id.pref_key_homework_approaching_switch:
                // The new flag is stored before HomeworkReminderHandler.scheduleNotification is
                // called, so any read of this preference there sees the updated value.
                PreferenceHelper.setBooleanPref("pref_key_homework_approaching_notification", isChecked, this);
                HomeworkReminderHandler.scheduleNotification(getApplicationContext(), 0L);
                refreshSettingsViews();
                break;
        }
    }
}
