package com.dorlania.mobile3.homework;

import static com.dorlania.mobile3.AppFixture.app;
import static com.dorlania.mobile3.academic.AcademicScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.acal.provider.AcalStore;
import com.dorlania.mobile3.calendar.schedule.HomeworkNotificationSetting;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.homework.adapter.HomeworkPagerAdapter;
import com.dorlania.mobile3.homework.model.HomeworkState;
import com.dorlania.mobile3.homework.ui.CreateHomeworkActivity;
import com.dorlania.mobile3.homework.ui.PickCourseActivity;
import com.dorlania.mobile3.homework.ui.ViewHomeworkActivity;
import com.dorlania.mobile3.homework.util.ShareReceiverActivity;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.ui.CropActivity;
import com.github.clans.fab.FloatingActionMenu;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 13: homework from the drawer's homework page: create (course picker, due date and time,
 * reminder, text, pictures), the Unfinished / Finished / Overdue tabs, view, edit, share and
 * delete, the reminder alarm and its notification, and text and pictures shared in.
 * The crop screen (uCrop's activity, here CropActivity) is not run: uCrop opens the picture through
 * a ParcelFileDescriptor, which Robolectric cannot read on this JDK unless the test JVM opens
 * java.io to it. Each test checks the intent the app builds for it and answers as uCrop does, with
 * the cropped file at the output it was given and that output in the result (read by
 * UCrop.getOutput). For the same reason a test reads an app's picture from its file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeworkTest {
    @Rule public AppFixture fixture = new AppFixture();

    private static final ZoneId ZONE = ZoneId.systemDefault();
    private MainActivity main;

    /** The user has allowed storage (the homework page asks for it) and opens the homework page. */
    @Before
    public void openHomeworkPage() {
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppFixture.signInAndSync();
        main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.homework_drawer_item);
        while (started() != null) ; // the welcome screen
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Opens the floating menu and taps one of its buttons. */
    private void fab(int button) {
        ((FloatingActionMenu) main.findViewById(R.id.entrance)).open(false);
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editor an intent opens, once it has read the coming classes. */
    private static CreateHomeworkActivity editor(Intent intent) {
        CreateHomeworkActivity editor = Robolectric.buildActivity(CreateHomeworkActivity.class, intent).setup().get();
        AppFixture.waitFor(() -> !text(root(editor), R.id.homework_ddl).isEmpty());
        return editor;
    }

    private static LocalDateTime days(int days, int hour) {
        return LocalDateTime.now(ZONE).plusDays(days).withHour(hour).withMinute(15).withSecond(0).withNano(0);
    }

    private static long epoch(LocalDateTime time) {
        return time.atZone(ZONE).toEpochSecond();
    }

    /** Picks the date and then the time (through "another time" when the course offers its classes). */
    private static void setDue(CreateHomeworkActivity editor, LocalDateTime due) {
        editor.findViewById(R.id.homework_ddl).performClick();
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            ListView times = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            times.performItemClick(null, times.getCount() - 1, 0);
            AppFixture.waitFor(() -> true);
        }
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(due.getYear(), due.getMonthValue() - 1, due.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(due.getHour(), due.getMinute());
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Slides the reminder bar to the step (0 none, 2 two hours, 13 three weeks) and confirms. */
    private static void remind(CreateHomeworkActivity editor, int step) {
        editor.findViewById(R.id.homework_reminding).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.homework_number_input)).setProgress(step);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(CreateHomeworkActivity editor, String text) {
        ((EditText) editor.findViewById(R.id.content_text)).setText(text);
        editor.findViewById(R.id.homework_button_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    /** Writes a homework with the create button: the proposed course, this due time and text (reminder step, 0 to keep). */
    private void add(LocalDateTime due, int remindStep, String text) {
        fab(R.id.create_a_homework);
        CreateHomeworkActivity editor = editor(started());
        setDue(editor, due);
        if (remindStep > 0) remind(editor, remindStep);
        save(editor, text);
    }

    /** Taps the tab and returns its list page. */
    private View tab(HomeworkState state) {
        ((TabLayout) main.findViewById(R.id.homework_tabs)).getTabAt(state.ordinal()).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.homework_list_pager);
        return ((HomeworkPagerAdapter) pager.getAdapter()).currentFragment.getView();
    }

    private static List<ContentValues> stored() {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(ProviderContract.Uris.homeworkUri(app()), null, null, null, null)) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /** Runs the reminder services the app started, as the system does. */
    private static void runServices() {
        for (Intent intent; (intent = shadowOf((Application) app()).getNextStartedService()) != null; ) {
            if (!intent.getComponent().getClassName().equals(HomeworkNotificationSetting.class.getName())) continue;
            HomeworkNotificationSetting service = Robolectric.buildService(HomeworkNotificationSetting.class, intent)
                    .create().startCommand(0, 1).get();
            shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        }
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static File picturesDir() {
        return app().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /** A file in app storage behind a FileProvider uri of HomeworkFiles (same name in Pictures). */
    private static File local(Uri uri) {
        return new File(picturesDir(), uri.getLastPathSegment());
    }

    private static File galleryPhoto(String name, String content) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File photo = new File(dir, name);
        Files.write(photo.toPath(), content.getBytes());
        return photo;
    }

    /** Answers the crop screen's request as uCrop does: the cropped picture at the given output. */
    private static Uri crop(Activity host, String cropped) throws Exception {
        IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), request.intent.getComponent().getClassName());
        Uri output = request.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertEquals(picturesDir(), new File(output.getPath()).getParentFile());
        Files.write(new File(output.getPath()).toPath(), cropped.getBytes());
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        shadowOf(Looper.getMainLooper()).idle();
        return request.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
    }

    /** The content of the app's file behind a uri. */
    private static String read(Uri uri) throws Exception {
        return new String(Files.readAllBytes(local(uri).toPath()));
    }

    /** The stored homework with this text. */
    private static ContentValues stored(String detail) {
        for (ContentValues row : stored()) if (detail.equals(row.getAsString("detail"))) return row;
        throw new AssertionError("no homework " + detail);
    }

    private static ViewHomeworkActivity openFromList(View list, String text) throws Exception {
        tapRow(list, text);
        return startNext();
    }

    @Test
    public void createdHomeworkIsStoredAndListedUnderUnfinished() throws Exception {
        fab(R.id.create_a_homework);
        CreateHomeworkActivity editor = editor(started());

        // The course, picked with its second coming class from the synced timetable
        editor.findViewById(R.id.homework_course_name).performClick();
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(8, pick.requestCode);
        PickCourseActivity picker = Robolectric.buildActivity(PickCourseActivity.class, pick.intent).setup().get();
        tapRow(picker.findViewById(R.id.pick_course_list), calculus());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AppFixture.waitFor(picker::isFinishing);
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(calculus(), text(root(editor), R.id.homework_course_name));

        LocalDateTime due = days(9, 23);
        setDue(editor, due);
        remind(editor, 2);
        assertEquals("2 hours", text(root(editor), R.id.homework_reminding));

        // A picture from the gallery, through the crop screen
        RecyclerView pictures = editor.findViewById(R.id.homework_addpic_recyclerview);
        pictures.getChildAt(0).findViewById(R.id.picture_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri photo = Uri.fromFile(galleryPhoto("board.jpg", "the board"));
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, crop(editor, "the board, cropped"));
        assertEquals("the picture and the add tile", 2, pictures.getAdapter().getItemCount());
        save(editor, "Exercises 3.1-3.4");
        assertEquals("Homework added to Unfinished", ShadowToast.getTextOfLatestToast());

        ContentValues row = stored().get(0);
        assertEquals(calculus(), row.getAsString("course"));
        assertEquals("Exercises 3.1-3.4", row.getAsString("detail"));
        assertEquals(epoch(due), (long) row.getAsLong("due"));
        assertEquals(ZONE.getId(), row.getAsString("timezone"));
        assertEquals(120, (int) row.getAsInteger("notification"));
        assertEquals(0, (int) row.getAsInteger("state"));
        assertEquals("the board, cropped", read(Uri.parse(row.getAsString("image"))));

        View unfinished = tab(HomeworkState.Unfinished);
        View item = row(shows(unfinished, calculus()));
        assertEquals("Exercises 3...", text(item, R.id.detail_text));
        assertEquals(due.format(DateTimeFormatter.ofPattern("MMM d EEE HH:mm")), text(item, R.id.content_text));
        assertNull(find(tab(HomeworkState.Finished), calculus()));
    }

    @Test
    public void homeworkWhoseDueTimeHasPassedShowsUnderOverdue() {
        fab(R.id.create_a_homework);
        CreateHomeworkActivity editor = editor(started());
        setDue(editor, days(-1, 8));
        editor.findViewById(R.id.homework_reminding).performClick();
        assertEquals(app().getString(R.string.homework_remind_overdue_toast), ShadowToast.getTextOfLatestToast());
        save(editor, "Lab report");
        assertEquals("Homework added to Overdue", ShadowToast.getTextOfLatestToast());

        ViewPager pager = main.findViewById(R.id.homework_list_pager);
        assertEquals("the page turned to the tab it is listed under", HomeworkState.Overdue.ordinal(), pager.getCurrentItem());
        shows(tab(HomeworkState.Overdue), "Lab report");
        assertNull(find(tab(HomeworkState.Unfinished), "Lab report"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewShowsEditsSharesAndDeletesAHomework() throws Exception {
        LocalDateTime due = days(4, 10);
        add(due, 5, "Essay");
        ViewHomeworkActivity view = openFromList(tab(HomeworkState.Unfinished), "Essay");
        String course = stored().get(0).getAsString("course");
        assertEquals(course, text(root(view), R.id.homeworkview_course));
        assertEquals(due.format(DateTimeFormatter.ofPattern("EEE, MMM d, yyyy HH:mm")),
                text(root(view), R.id.homeworkview_ddl));
        assertEquals("Essay", text(root(view), R.id.homeworkview_detail));
        assertEquals("Unfinished", text(root(view), R.id.homeworkview_state_text));

        // Edit: the editor opens on it, and its save changes the stored homework
        shadowOf(view).clickMenuItem(R.id.action_homework_view_edit);
        CreateHomeworkActivity editor = startNext();
        assertEquals("Edit homework", text(root(editor), R.id.homework_create_title));
        assertEquals("Essay", text(root(editor), R.id.content_text));
        save(editor, "Essay, 2000 words");
        assertEquals("Homework saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());
        assertEquals("Essay, 2000 words", stored().get(0).getAsString("detail"));

        // Share: an image of the screen goes to the share chooser
        view = openFromList(tab(HomeworkState.Unfinished), "Essay, 2000...");
        assertEquals("Essay, 2000 words", text(root(view), R.id.homeworkview_detail));
        shadowOf(view).clickMenuItem(R.id.action_homework_view_share);
        AppFixture.waitFor(() -> shadowOf((Application) app()).peekNextStartedActivity() != null);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())) {
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);

        // Delete, once confirmed
        shadowOf(view).clickMenuItem(R.id.action_homework_view_delete);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isFinishing());
        assertTrue(stored().isEmpty());
        shows(tab(HomeworkState.Unfinished), "No homework here");
    }

    @Test
    public void reminderAlarmPostsTheNotificationThatOpensTheHomework() throws Exception {
        LocalDateTime due = days(30, 9);
        add(due, 13, "Term paper");
        assertEquals(30240, (int) stored().get(0).getAsInteger("notification"));
        runServices();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals("three weeks before", (epoch(due) - 21 * 24 * 3600) * 1000, alarm.getTriggerAtMs());

        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        String course = stored().get(0).getAsString("course");
        assertEquals("Homework due soon", shadowOf(posted.get(0)).getContentTitle().toString());
        assertTrue(shadowOf(posted.get(0)).getContentText().toString().startsWith(course + " is due "));
        assertEquals("reminded once", -1, (int) stored().get(0).getAsInteger("notification"));

        Intent[] tap = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        ActivityController<ViewHomeworkActivity> opened = Robolectric.buildActivity(ViewHomeworkActivity.class, tap[tap.length - 1]).setup();
        AppFixture.waitFor(() -> !text(root(opened.get()), R.id.homeworkview_course).isEmpty());
        assertEquals(course, text(root(opened.get()), R.id.homeworkview_course));
        assertEquals("Term paper", text(root(opened.get()), R.id.homeworkview_detail));

        // Turned (recreated), it shows the homework it restores
        opened.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(course, text(root(opened.get()), R.id.homeworkview_course));
        assertEquals("Term paper", text(root(opened.get()), R.id.homeworkview_detail));
    }

    @Test
    public void coursePickerOpensWithoutAnAcademicCalendar() {
        AcalStore.current = null; // a start before any calendar was saved: there is no current semester
        fab(R.id.create_a_homework);
        CreateHomeworkActivity editor = editor(started());
        editor.findViewById(R.id.homework_course_name).performClick();
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        PickCourseActivity picker = Robolectric.buildActivity(PickCourseActivity.class, pick.intent).setup().get();
        tapRow(picker.findViewById(R.id.pick_course_list), app().getString(R.string.pickcourse_more));
        assertTrue(picker.isFinishing());
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(app().getString(R.string.pickcourse_default), text(root(editor), R.id.homework_course_name));
    }

    @Test
    public void sharedTextAndImagesOpenTheEditorFilledIn() throws Exception {
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Read chapter 4");
        CreateHomeworkActivity editor = editor(shareIn(text));
        assertEquals("Read chapter 4", text(root(editor), R.id.content_text));
        save(editor, "Read chapter 4");

        // Two pictures: one from the gallery is copied into the app, one of the app's own private
        // files is not read and stays as given
        File privateFile = new File(app().getFilesDir(), "secret.jpg");
        Files.write(privateFile.toPath(), "private".getBytes());
        Uri gallery = Uri.fromFile(galleryPhoto("notes.jpg", "notes"));
        Intent images = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(gallery, Uri.fromFile(privateFile))));
        editor = editor(shareIn(images));
        RecyclerView pictures = editor.findViewById(R.id.homework_addpic_recyclerview);
        assertEquals("two pictures and the add tile", 3, pictures.getAdapter().getItemCount());
        save(editor, "");
        String[] stored = stored("").getAsString("image").split(";");
        assertEquals("content://com.dorlania.mobile3.selfupdate.fileprovider/homework_pictures/" + local(Uri.parse(stored[0])).getName(), stored[0]);
        assertEquals("notes", read(Uri.parse(stored[0])));
        assertEquals(Uri.fromFile(privateFile).toString(), stored[1]);
    }

    /** Shares to the app as another app does: the activity its filters pick, then what it opens. */
    private static Intent shareIn(Intent share) {
        ResolveInfo target = app().getPackageManager().resolveActivity(share, 0);
        assertEquals(ShareReceiverActivity.class.getName(), target.activityInfo.name);
        Activity receiver = Robolectric.buildActivity(ShareReceiverActivity.class, share).setup().get();
        assertTrue(receiver.isFinishing());
        return started();
    }

    @Test
    public void leavingTheEditorUnsavedStoresNothingAndDropsItsNewPictures() throws Exception {
        // The app's code holds no check on an empty homework at save; what it checks is the way
        // out: unsaved changes are confirmed and the pictures taken for them are removed.
        Uri shared = Uri.fromFile(galleryPhoto("draft.jpg", "draft"));
        CreateHomeworkActivity editor = editor(shareIn(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, shared)));
        assertEquals(1, picturesDir().listFiles().length);
        editor.findViewById(R.id.homework_button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        Dialog discard = ShadowDialog.getLatestDialog();
        ((AlertDialog) discard).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertEquals(0, picturesDir().listFiles().length);
        assertTrue(stored().isEmpty());

        // Editing a stored homework and leaving it unchanged closes without asking
        add(days(3, 12), 0, "Slides");
        ViewHomeworkActivity view = openFromList(tab(HomeworkState.Unfinished), "Slides");
        shadowOf(view).clickMenuItem(R.id.action_homework_view_edit);
        editor = startNext();
        Dialog before = ShadowDialog.getLatestDialog();
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void stateFollowsTheDueTime() {
        add(days(6, 9), 0, "Ahead");
        add(days(-2, 9), 0, "Past");
        row(shows(tab(HomeworkState.Unfinished), "Ahead")).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        shows(main.findViewById(R.id.content), "Moved to Finished");
        assertNull(find(tab(HomeworkState.Unfinished), "Ahead"));
        row(shows(tab(HomeworkState.Overdue), "Past")).performLongClick();
        View finished = tab(HomeworkState.Finished);
        shows(finished, "Ahead");
        shows(finished, "Past");
        assertEquals(Arrays.asList(1, 1), Arrays.asList(stored().get(0).getAsInteger("state"), stored().get(1).getAsInteger("state")));

        // Marked unfinished again, each goes where its due time puts it, stored as Unfinished
        row(shows(finished, "Ahead")).performLongClick();
        row(shows(finished, "Past")).performLongClick();
        shows(tab(HomeworkState.Unfinished), "Ahead");
        assertNull(find(tab(HomeworkState.Unfinished), "Past"));
        shows(tab(HomeworkState.Overdue), "Past");
        assertEquals(Arrays.asList(0, 0), Arrays.asList(stored().get(0).getAsInteger("state"), stored().get(1).getAsInteger("state")));
    }

    @Test
    public void cameraPhotoIsKeptInAppStorageAndDeletingTheHomeworkRemovesItAndItsReminder() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        fab(R.id.take_a_photo);
        IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri shot = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue("in app storage", local(shot).exists());
        Files.write(local(shot).toPath(), "the photo".getBytes());
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertEquals(shot, crop(main, "the photo, cropped"));
        assertFalse("the uncropped photo is dropped", local(shot).exists());

        Intent opened = started();
        assertEquals(CreateHomeworkActivity.class.getName(), opened.getComponent().getClassName());
        CreateHomeworkActivity editor = editor(opened);
        setDue(editor, days(10, 9));
        save(editor, "Worksheet");
        Uri picture = Uri.parse(stored().get(0).getAsString("image"));
        assertEquals("the photo, cropped", read(picture));
        runServices();
        assertEquals(1, alarms().getScheduledAlarms().size());

        ViewHomeworkActivity view = openFromList(tab(HomeworkState.Unfinished), "Worksheet");
        shadowOf(view).clickMenuItem(R.id.action_homework_view_delete);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(local(picture).exists());
        runServices();
        assertTrue("the reminder is cancelled", alarms().getScheduledAlarms().isEmpty());
    }
}
