/*
 * Connects the views of ScheduleTaskActivity's layout to its @BindView fields and later clears
 * them. The constructor looks up each ID under source, checks the view's type and assigns it to
 * the matching field; the quoted field name appears in the error raised when a required view is
 * absent. unbind may be called once, after which all those fields are null.
 */
package com.dorlania.mobile3.settings.ui;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class ScheduleTaskActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind and null afterwards, which is how a second unbind is detected.
     */
    private ScheduleTaskActivity target;

    public ScheduleTaskActivity_ViewBinding(ScheduleTaskActivity target, View source) {
        this.target = target;

        // mContentView is looked up as a plain View, without a type check.
        target.mContentView = Utils.findRequiredView(source, android.R.id.content, "field 'mContentView'");
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.scheduleTaskSwitch = Utils.findRequiredViewAsType(source, R.id.pref_key_schedule_task_switch, "field 'scheduleTaskSwitch'", SwitchCompat.class);
        target.scheduleTaskContent = Utils.findRequiredViewAsType(source, R.id.pref_key_schedule_task_content, "field 'scheduleTaskContent'", LinearLayout.class);
        target.autoSceneModeDescription = Utils.findRequiredViewAsType(source, R.id.pref_key_auto_scene_mode_description, "field 'autoSceneModeDescription'", TextView.class);
        target.autoSceneModeSwitch = Utils.findRequiredViewAsType(source, R.id.pref_key_auto_scene_mode_switch, "field 'autoSceneModeSwitch'", SwitchCompat.class);
        target.courseApproachingDescription = Utils.findRequiredViewAsType(source, R.id.pref_key_course_approaching_description, "field 'courseApproachingDescription'", TextView.class);
        target.courseApproachingSwitch = Utils.findRequiredViewAsType(source, R.id.pref_key_course_approaching_switch, "field 'courseApproachingSwitch'", SwitchCompat.class);
        target.examApproachingDescription = Utils.findRequiredViewAsType(source, R.id.pref_key_exam_approaching_description, "field 'examApproachingDescription'", TextView.class);
        target.examApproachingSwitch = Utils.findRequiredViewAsType(source, R.id.pref_key_exam_approaching_switch, "field 'examApproachingSwitch'", SwitchCompat.class);
        target.homeworkApproachingDescription = Utils.findRequiredViewAsType(source, R.id.pref_key_homework_approaching_description, "field 'homeworkApproachingDescription'", TextView.class);
        target.homeworkApproachingSwitch = Utils.findRequiredViewAsType(source, R.id.pref_key_homework_approaching_switch, "field 'homeworkApproachingSwitch'", SwitchCompat.class);
    }

    @Override
    public void unbind() {
        ScheduleTaskActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so any later unbind fails at the check
        // above.
        this.target = null;

        // Nulling the fields drops the activity's references to its views; the activity must not
        // touch them after this point.
        target.mContentView = null;
        target.toolbar = null;
        target.scheduleTaskSwitch = null;
        target.scheduleTaskContent = null;
        target.autoSceneModeDescription = null;
        target.autoSceneModeSwitch = null;
        target.courseApproachingDescription = null;
        target.courseApproachingSwitch = null;
        target.examApproachingDescription = null;
        target.examApproachingSwitch = null;
        target.homeworkApproachingDescription = null;
        target.homeworkApproachingSwitch = null;
    }
}
