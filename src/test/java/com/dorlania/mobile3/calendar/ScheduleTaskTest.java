package com.dorlania.mobile3.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.settings.SettingsScreens;
import com.dorlania.mobile3.settings.ui.ScheduleTaskActivity;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: class reminders and automatic silent mode from the scheduled-task settings, and after a reboot. */
public class ScheduleTaskTest extends CalendarTestBase {
    private Instance course;

    /** Signed in, synced, and the phone's clock half an hour before the next class. */
    @Before
    public void beforeNextClass() {
        AppFixture.signInAndSync();
        course = next(1, TimeUtils.nowEpochSecond() + 3600);
        setTime(course.start - 1800);
    }

    @Test
    public void remindsAndSilencesAroundTheNextClassAndAgainAfterReboot() throws Exception {
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        AudioManager audio = app().getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ScheduleTaskActivity settings = openScheduledTasks().get();
        settings.findViewById(R.id.pref_key_schedule_task_switch).performClick();
        settings.findViewById(R.id.pref_key_auto_scene_mode_switch).performClick();
        AlertDialog minutes = courseReminderDialog(settings);
        ((SeekBar) minutes.findViewById(R.id.simple_number_input)).setProgress(10);
        minutes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        runStartedServices();
        assertEquals("course_notification_start", type(alarm(course.start - 600)));
        assertEquals("auto_scene_ring_mute", type(alarm(course.start)));
        assertEquals("auto_scene_ring_normal", type(alarm(course.end)));

        // A reboot loses the alarms; the boot broadcast sets them again
        app().getSystemService(AlarmManager.class).cancelAll();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        runStartedServices();

        alarm(course.start - 600).send();
        idle();
        assertTrue(notified(course.name + " starts soon"));
        alarm(course.start).send();
        idle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(notified("Class has started"));
        alarm(course.end).send();
        idle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // Class reminders off: auto silent mode keeps the daily reset it shares with them
        settings.findViewById(R.id.pref_key_course_approaching_switch).performClick();
        idle();
        runStartedServices();
        assertTrue("daily reset kept", shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()
                .stream().anyMatch(a -> "auto_scene_reset_notification".equals(type(a.operation))));
    }

    /** Cancelling the minutes stores -1: the reminder is off, and a reboot sets none either. */
    @Test
    public void reminderOffAtMinusOneMinutesStaysOffAfterReboot() throws Exception {
        ScheduleTaskActivity settings = openScheduledTasks().get();
        settings.findViewById(R.id.pref_key_schedule_task_switch).performClick();
        courseReminderDialog(settings).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(-1, PreferenceHelper.getIntPref("pref_key_course_approaching_notification", 0, app()));
        assertFalse(((CompoundButton) settings.findViewById(R.id.pref_key_course_approaching_switch)).isChecked());
        assertEquals("Off", text(settings, R.id.pref_key_course_approaching_description));
        runStartedServices();

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        runStartedServices();
        assertNull(alarm(course.start + 60));
        assertNull(alarm(course.start - 600));
    }

    /** Without Do Not Disturb access, auto silent mode sends to the access screen and is off again on return. */
    @Test
    public void autoSilentWithoutDoNotDisturbAccessStaysOff() {
        ActivityController<ScheduleTaskActivity> screen = openScheduledTasks();
        ScheduleTaskActivity settings = screen.get();
        settings.findViewById(R.id.pref_key_schedule_task_switch).performClick();
        shadowOf(app()).clearStartedServices();
        settings.findViewById(R.id.pref_key_auto_scene_mode_switch).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertEquals("Allow Do Not Disturb access for this app, then turn this on again", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app()).getAllStartedServices().isEmpty());

        screen.pause().resume();
        assertFalse(((CompoundButton) settings.findViewById(R.id.pref_key_auto_scene_mode_switch)).isChecked());
        assertFalse(PreferenceHelper.getBooleanPref("pref_key_auto_scene_mode", true, app()));
    }

    /** Opens the scheduled-task settings as a user does: Settings in the drawer, then its entry. */
    private static ActivityController<ScheduleTaskActivity> openScheduledTasks() {
        SettingsScreens.find(SettingsScreens.openSettings(AppFixture.mainScreen().get()), p -> p.getIntent() != null
                && ScheduleTaskActivity.class.getName().equals(p.getIntent().getComponent().getClassName())).performClick();
        return Robolectric.buildActivity(ScheduleTaskActivity.class, started(ScheduleTaskActivity.class).get(0)).setup();
    }

    /** Turns the class reminder on: the dialog asking for the minutes. */
    private static AlertDialog courseReminderDialog(ScheduleTaskActivity settings) {
        settings.findViewById(R.id.pref_key_course_approaching_switch).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the setting services the app started, as the system would, until each stops itself. */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // The keep-alive service only counts seconds
            if (!IntentService.class.isAssignableFrom(type)) continue;
            IntentService service = Robolectric.buildService((Class<IntentService>) type, intent).create()
                    .startCommand(0, 1).get();
            AppFixture.waitFor(() -> shadowOf(service).isStoppedBySelf());
        }
    }

    /** The alarm set for the epoch second, or null. */
    private static PendingIntent alarm(long epochSecond) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == epochSecond * 1000) return alarm.operation;
        }
        return null;
    }

    private static String type(PendingIntent alarm) {
        return shadowOf(alarm).getSavedIntent().getStringExtra("type");
    }

    private static boolean notified(String title) {
        for (Notification notification : shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) return true;
        }
        return false;
    }
}
