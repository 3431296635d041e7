/*
 * Shows a form for creating or editing one homework entry: its course, deadline date, time and
 * zone, reminder, text and attached pictures. The homework comes from saved state or the launching
 * intent, and a copy taken at first open is later compared against it to decide whether cancelling
 * needs confirmation. A loader reads calendar instances around the present and groups upcoming
 * start times by course; these fill the subject and deadline buttons while they are still empty
 * and feed the date-choice dialog and the course picker. Pictures are tracked in three lists:
 * saving deletes the files queued as removed, and a confirmed cancel deletes the files added
 * during editing. Saving writes the values through the content provider, inserting a new row and
 * scheduling its reminder, or updating an existing row.
 */
package com.dorlania.mobile3.homework.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentUris;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.codetroopers.betterpickers.timezonepicker.TimeZonePickerUtils;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.homework.adapter.AddPhotoAdapter;
import com.dorlania.mobile3.homework.data.HomeworkValuesBuilder;
import com.dorlania.mobile3.homework.model.Homework;
import com.dorlania.mobile3.homework.model.HomeworkState;
import com.dorlania.mobile3.homework.util.ChoiceDialogUtil;
import com.dorlania.mobile3.homework.util.HomeworkFiles;
import com.dorlania.mobile3.homework.util.HomeworkReminderHandler;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.ui.ConfirmDialog;
import com.dorlania.mobile3.ui.PictureAdapter;
import com.dorlania.mobile3.util.DatePickerHelper;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.SnackbarHelper;
import com.dorlania.mobile3.util.TimeUtils;
import com.dorlania.mobile3.util.ToastUtils;
import com.dorlania.mobile3.util.Logger;
import com.yalantis.ucrop.UCrop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class CreateHomeworkActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AddPhotoAdapter.Listener,
        HomeworkFiles.ImageResultListener,
        ConfirmDialog.ConfirmCallback {
    @BindView(R.id.create_homework_rootView) LinearLayout rootView;
    @BindView(R.id.homework_button_cancel) AppCompatImageButton cancelButton;
    @BindView(R.id.homework_button_done) AppCompatImageButton saveButton;
    @BindView(R.id.homework_create_title) AppCompatTextView title;
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    private TimeZonePickerUtils timeZoneFormatter;
    @BindView(R.id.homework_course_name) AppCompatButton subjectButton;
    @BindView(R.id.homework_reminding) AppCompatButton remindSetButton;
    @BindView(R.id.homework_ddl) AppCompatButton DDLdateButton;
    @BindView(R.id.homework_ddl_time) AppCompatButton DDLtimeButton;
    @BindView(R.id.homework_timezone) AppCompatButton timeZoneButton;
    @BindView(R.id.content_text) EditText contentText;
    @BindView(R.id.homework_addpic_recyclerview) RecyclerView addList;
    /**
     * Last cursor delivered by the loader; set to null when the loader resets.
     */
    Cursor cursor;
    HomeworkFiles imageHelper = new HomeworkFiles(this);
    Context appContext;
    AddPhotoAdapter pictureAdapter;
    /**
     * Ordered list of picture URIs shown in the grid; the same list is handed to AddPhotoAdapter
     * and is reordered in place while dragging, so the adapter must be told of every change.
     */
    ArrayList<Uri> pictures = new ArrayList<>();
    /**
     * Pictures queued for file deletion; they are deleted only when the homework is saved, so
     * cancelling keeps them.
     */
    ArrayList<Uri> removedPictures = new ArrayList<>();
    /**
     * Pictures created during this edit; their files are deleted when the user confirms discarding
     * changes.
     */
    ArrayList<Uri> addedPictures = new ArrayList<>();
    ConfirmDialog reminderDialog;
    ConfirmDialog cancelDialog;
    ItemTouchHelper itemTouchHelper;
    /**
     * Maps course name to at most five start times in epoch seconds, in ascending order; rebuilt
     * on each load and passed to the course picker.
     */
    HashMap<String, ArrayList<Long>> courseTimes = new HashMap<>();
    /**
     * Course names in order of their first upcoming instance, so index 0 is the soonest course.
     */
    ArrayList<String> courseNames = new ArrayList<>();
    Homework homework;
    /**
     * Snapshot compared with the edited homework on cancel; if they are equal, the screen closes
     * without a dialog.
     */
    Homework originalHomework;
    /**
     * Reads the course name from the cursor's current row; the caller must have positioned the
     * cursor.
     */
    private static String getCourseName(Cursor data) {
        return data.getString(data.getColumnIndex("name"));
    }
    /**
     * Updates both the button and the model together; onLoadFinished treats empty button text as
     * "not yet set".
     */
    private void setSubject(String course) {
        subjectButton.setText(course);
        homework.course = course;
    }
    /**
     * Start of the current row's instance in epoch seconds, compared with TimeUtils.nowSeconds().
     */
    private static Long getStartTime(Cursor data) {
        return data.getLong(data.getColumnIndex("start"));
    }
    /**
     * Becomes true once onSaveInstanceState has stored the current state.
     */
    boolean saved = false; //true if saved to state

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_homework);
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        dateFormatter = DateTimeFormatter.ofPattern(getString(R.string.date_weekday_pattern));
        timeFormatter = DateTimeFormatter.ofPattern(getString(R.string.time_pattern));
        timeZoneFormatter = new TimeZonePickerUtils(this);

        // Saved state takes precedence over the intent extra, so edits survive recreation instead
        // of being replaced by the original extra.
        if (savedInstanceState != null && savedInstanceState.containsKey("homework"))
            homework = savedInstanceState.getParcelable("homework");
        else if (getIntent().hasExtra("homework"))
            homework = getIntent().getParcelableExtra("homework");
        // Falls back to a blank unfinished homework so the code below always has a model to work
        // with.
        if (homework == null) {
            Logger.error("null homework");
            homework = new Homework(null, null, null, 0,
                    HomeworkState.Unfinished, 0, null, 0);
        }
        // On recreation the snapshot is restored rather than copied from the edited homework;
        // otherwise edits made before recreation would count as unchanged.
        if (savedInstanceState != null && savedInstanceState.containsKey("originalHomework"))
            originalHomework = savedInstanceState.getParcelable("originalHomework");
        else
            originalHomework = homework.copy();

        title.setText(isNewHomework() ? R.string.homework_create_title_create : R.string.homework_create_title_edit);
        // Copies the non-null image URIs into the grid list; for a new homework every initial
        // image is also marked as added, so a confirmed cancel deletes it.
        if (homework.getImageCount() != 0) //in state
            for (int i = 0; i < homework.getImageCount(); i++) {
                Uri temp = homework.getImage(i);
                if (temp != null) {
                    pictures.add(temp);
                    if (isNewHomework()) //add to be cleared if cancel
                        addedPictures.add(temp);
                }
            }
        // After recreation the saved added and removed lists replace the ones built above, keeping
        // the deletion bookkeeping from before the restart.
        if (savedInstanceState != null && savedInstanceState.containsKey("addedPictures")) {
            addedPictures = savedInstanceState.getParcelableArrayList("addedPictures");
            removedPictures = savedInstanceState.getParcelableArrayList("removedPictures");
        }
        if (homework.detail != null)
            contentText.setText(homework.detail);
        // A notification of 0 means no reminder is set yet, so 1440 minutes (24 hours) is offered;
        // setReminder snaps the value to one of its fixed choices.
        setReminder(homework.notification == 0 ? 1440 : homework.notification);

        // Results arrive in onLoadFinished, which fills the subject and deadline buttons; until
        // then the deadline button text is empty and homework.due may be null.
        getLoaderManager().initLoader(R.id.homework_courses_found_loader, null, this);

        DDLdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag stays true unless the shown course has known start times; in that case the
                // dialog lists them plus an extra "other" entry at index times.size(). For
                // example, with 3 times, which == 3 opens the free date picker.
                boolean flag = true;
                final CreateHomeworkActivity activity = CreateHomeworkActivity.this;
                String courseName = activity.subjectButton.getText().toString();
                if (activity.courseTimes != null && activity.courseTimes.containsKey(courseName)) {
                    final ArrayList<Long> times = activity.courseTimes.get(courseName);
                    if (times.size() != 0) {
                        flag = false;
                        ChoiceDialogUtil.showDateChoiceDialog(activity,
                                times.toArray(new Long[0]),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which != times.size()) {
                                            activity.setDeadline(TimeUtils.toZonedDateTime(times.get(which)));
                                            // Known course times are in the device zone, so the
                                            // zone is reset after setting the deadline;
                                            // setTimeZone keeps the date and time just set.
                                            activity.setTimeZone(ZoneId.systemDefault());
                                        }
                                        else
                                            activity.showDeadlinePicker(true);
                                    }
                                }, activity.getString(R.string.pickcourse_time_other));
                    }
                }
                if (flag)
                    showDeadlinePicker(true);
            }
        });
        DDLtimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeadlinePicker(false);
            }
        });
        timeZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires homework.due to be set, which onLoadFinished does on its first run.
                DatePickerHelper.showZonePicker(homework.due.getZone(), new DatePickerHelper.ZoneSelectedListener() {
                    @Override
                    public void onZoneSelected(ZoneId newZone) {
                        setTimeZone(newZone);
                    }
                }, CreateHomeworkActivity.this);
            }
        });
            
        
        // Copies the text field and picture list into the model first, so the saved values match
        // what is on screen.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //set state
                homework.detail = contentText.getText().toString();
                homework.setImages(pictures);

                // Builds the row values from course, detail, due time, notification minutes, zone
                // id and images; the zone id is stored separately from the due instant.
                HomeworkValuesBuilder builder = HomeworkValuesBuilder.create(appContext)
                        .setCourse(homework.course);
                builder.values.put("detail", homework.detail);
                builder = builder.setDue(homework.due)
                        .setNotification(homework.notification);
                builder.values.put("timezone", homework.due.getZone().getId());
                builder = builder.setImages(homework.images);
                // A new homework is inserted as Unfinished, and the id parsed from the returned
                // URI is used to schedule its reminder; an existing one is updated by its rowId.
                if (isNewHomework()) {
                    builder.setState(HomeworkState.Unfinished);
                    long rowId = ContentUris.parseId(builder.context.getContentResolver()
                            .insert(ProviderContract.Uris.homeworkUri(builder.context),
                                    builder.values));
                    Log.i("insertHomework", "id:" + String.valueOf(rowId));
                    HomeworkReminderHandler.scheduleNotification(builder.context, rowId);
                }
                else
                    builder.update(homework.rowId);

                // Files removed during editing are deleted only now that the change is stored.
                for (Uri uri:removedPictures)
                    HomeworkFiles.deleteImage(uri, appContext);
                // For a new entry the toast names the outdated state if the due time is already
                // past, otherwise the unfinished state; edits get a plain "changed" message.
                ToastUtils.showToast(isNewHomework() ?
                        String.format(getString(R.string.homeworkcontent_toast_add),
                                homework.due.toEpochSecond() < TimeUtils.nowSeconds() ? getString(R.string.homework_outdated) :
                                        getString(R.string.homework_unfinished)) :
                        getString(R.string.homeworkcontent_toast_change),
                        Toast.LENGTH_SHORT, appContext);
                // The state sent to the list is Overdue if the deadline has passed, otherwise
                // Unfinished for a new entry or the entry's own state when editing.
                HomeworkFragment.StateUpdater.update(homework.due.toEpochSecond() < TimeUtils.nowSeconds() ? HomeworkState.Overdue :
                        isNewHomework() ? HomeworkState.Unfinished : homework.getState());
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Syncs the current text and pictures so the equality check sees unsaved edits.
                homework.detail = contentText.getText().toString();
                homework.setImages(pictures);
                if (homework.equals(originalHomework)) {
                    finish();
                    return;
                }
                // Records which dialog is showing, because both confirm dialogs share one
                // callback.
                pendingAction = DIALOG_BACK;
                cancelDialog.show(getSupportFragmentManager());
            }
        });

        subjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the grouped course times to the picker; the result comes back in
                // onActivityResult under request code 8.
                Intent start = new Intent(appContext, PickCourseActivity.class);
                start.putExtra("data", courseTimes);
                startActivityForResult(start, 8); //course picker
            }
        });

        remindSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whole minutes left until the deadline, e.g. a due time 90 minutes away gives 90;
                // zero or less means the deadline has passed and no reminder can be chosen.
                int minutes = (int)((homework.due.toEpochSecond() - TimeUtils.nowSeconds()) / 60);
                if (minutes <= 0) {
                    ToastUtils.showToastRes(R.string.homework_remind_overdue_toast, appContext);
                    return;
                }
                // The preference defaults to on; when it is off, a dialog asks to enable
                // notifications, and confirming it re-runs this click.
                if (PreferenceHelper.getBooleanPref("pref_key_homework_approaching_notification", true, appContext))
                    ChoiceDialogUtil.showRemindDialog(CreateHomeworkActivity.this, new ChoiceDialogUtil.RemindSelectedListener() {
                        @Override
                        public void onRemindSelected(int minutes) {
                            setReminder(minutes);
                        }
                    }, minutes, homework.notification);
                else {
                    pendingAction = DIALOG_REMIND;
                    reminderDialog.show(getSupportFragmentManager());
                }
            }
        });

        // Grid with four pictures per row.
        addList.setLayoutManager(new GridLayoutManager(this, 4));
        pictureAdapter = new AddPhotoAdapter(this, pictures, this);
        addList.setAdapter(pictureAdapter);
        reminderDialog = ConfirmDialog.create(R.string.homework_notification_open_title,
                R.string.homework_notification_open_description, this);
        cancelDialog = ConfirmDialog.create(R.string.homework_cancel_dialog_title,
                R.string.homework_cancel_dialog_message, this);
        // Long-press drag is disabled because drags are started manually in onPhotoLongClick; the
        // zero swipe flags disable swiping.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Rejects targets outside the picture list, such as a grid cell past the last
                // picture.
                if (toPosition >= pictures.size() || toPosition < 0)
                    return false;
                // Moves the item one step at a time so the items in between shift by one; e.g.
                // moving index 0 to 2 in [a,b,c] swaps (0,1) then (1,2), giving [b,c,a].
                if(fromPosition<toPosition){
                    for(int i=fromPosition;i<toPosition;i++){
                        Collections.swap(pictures, i, i + 1);
                    }
                }else{
                    for(int i=fromPosition;i>toPosition;i--){
                        Collections.swap(pictures, i, i - 1);
                    }
                }
                // The adapter is told to mirror the move made in the shared list.
                pictureAdapter.swapPhotos(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Dims the dragged item while it is selected; clearView restores full opacity when
                // the drag ends.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE)
                    viewHolder.itemView.setAlpha(0.5f);
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setAlpha(1.0f);
            }
        });
        itemTouchHelper.attachToRecyclerView(addList);
    }
    /**
     * Keeps the wall-clock date and time and only swaps the zone, so the instant changes; e.g.
     * 10:00 stays 10:00 in the new zone. The label is the GMT offset name at the new instant.
     */
    public final void setTimeZone(ZoneId zone) {
        homework.due = ZonedDateTime.of(
                homework.due.toLocalDate(),
                homework.due.toLocalTime(), zone);
        timeZoneButton.setText(timeZoneFormatter.getGmtDisplayName(this, zone.getId(), homework.due.toInstant().toEpochMilli(), false));
    }
    /**
     * Sets the deadline and keeps the reminder within the time left. Stored minutes are capped at
     * the minutes until due, e.g. 120 with 60 left becomes 60; a past deadline gives -1; 0 (not
     * set) becomes min(left, 1440); -1 while the deadline is in the future is left unchanged.
     */
    public final void setDeadline(ZonedDateTime ddl) {
        homework.due = ddl;
        DDLdateButton.setText(ddl.format(dateFormatter));
        DDLtimeButton.setText(ddl.format(timeFormatter));
        int minutes = homework.notification;
        long before = (ddl.toEpochSecond() - TimeUtils.nowSeconds()) / 60;
        if (before < 0)
            minutes = -1;
        else if (minutes <= 0) {
            if (minutes == 0)
                setReminder((int)Math.min(before, 1440)); //last:-1,max:24h
            return; //0:not set, -1:inactive
        }
        else minutes = (int)Math.min(before, minutes);
        setReminder(minutes);
    }
    /**
     * Choosing a date clicks the time button afterwards, so picking a date always leads on to
     * picking a time; both pickers keep the current zone.
     */
    public final void showDeadlinePicker(boolean isDate) {
        if (isDate) {
            DatePickerHelper.showDatePicker(homework.due.toLocalDate(),
                    new DatePickerHelper.DateSelectedListener() {
                @Override
                public void onDateSelected(LocalDate date) {
                    setDeadline(ZonedDateTime.of(date, homework.due.toLocalTime(), homework.due.getZone()));
                    DDLtimeButton.performClick();
                }
            }, this);
        }
        else {
            DatePickerHelper.showTimePicker(homework.due.toLocalTime(), new DatePickerHelper.TimeSelectedListener() {
                @Override
                public void onTimeSelected(LocalTime time) {
                    setDeadline(ZonedDateTime.of(homework.due.toLocalDate(), time, homework.due.getZone()));
                }
            }, this);
        }
    }
    /**
     * Stores the snapped choice from remindMinutes rather than the raw minutes. When
     * approaching-notification is off, the button shows the closed label but the value is still
     * stored.
     */
    public final void setReminder(int minutes) {
        int value = ChoiceDialogUtil.remindMinutes[ChoiceDialogUtil.findRemindIndex(minutes)];
        homework.notification = value;
        if (!PreferenceHelper.getBooleanPref("pref_key_homework_approaching_notification", true, this))
            remindSetButton.setText(getString(R.string.homework_notification_close));
        else
            remindSetButton.setText(getResources().getStringArray(R.array.homework_reminds)[ChoiceDialogUtil.findRemindIndex(value)]);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        cursor = null;
    }

    /**
     * Set when the course picker returns no start time, so the date picker opens once the activity
     * has resumed; reset so it opens only once.
     */
    boolean showDateOnResume = false;
    @Override
    public void onPostResume() {
        super.onPostResume();
        if (showDateOnResume) {
            showDeadlinePicker(true);
            showDateOnResume = false;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects calendar instances that end after a week ago (604800 seconds) and start before
        // 60 days ahead (5184000 seconds), sorted by start so later grouping keeps the earliest
        // times.
        return new CursorLoader(this, ProviderContract.Uris.withEventsAndCalendarsUri(this), null,
                "instances.end>? AND instances.start<?",
                new String[] {
                        Long.toString(TimeUtils.nowSeconds()
                                - 60*60*24*7),//from a week ago
                        Long.toString(TimeUtils.nowSeconds()
                                + 60*60*24*60)//to 60 days later
                },
                "instances.start ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        cursor = data;
        // Cleared on every load so reloads don't append duplicate times.
        courseTimes.clear();
        courseNames.clear();
        String inCourseName = null;
        if (data.getCount() > 0) {
            String name;
            data.moveToFirst();
            long now = TimeUtils.nowSeconds();
            // Skips instances that have already started; because rows are sorted by start,
            // inCourseName ends as the latest course that started at or before now. If every row
            // has started, the loop breaks with the cursor after the last row.
            while (getStartTime(data) <= now) {
                inCourseName = getCourseName(data);
                if (!data.moveToNext())
                    break;
            }
            // Groups the remaining upcoming rows by course, keeping at most the five earliest
            // start times per course.
            if (!data.isAfterLast()) {//defaults to be the first course
                do {
                    name = getCourseName(data);
                    Long time = getStartTime(data);
                    if (courseTimes.containsKey(name)) {
                        ArrayList<Long> array = courseTimes.get(name);
                        if (array.size() < 5)
                            array.add(time);
                    }
                    else {
                        ArrayList<Long> newArray = new ArrayList<>();
                        newArray.add(time);
                        courseTimes.put(name, newArray);
                        courseNames.add(name);
                    }
                } while (data.moveToNext());
            }
        }
        // Filled only while the button is empty, so a reload never overrides a chosen subject.
        // Priority: the homework's own course, the latest course already started, the soonest
        // upcoming course, then the default label.
        if (subjectButton.getText().toString().isEmpty()) {
            String temp = homework.course != null ? homework.course :
                    inCourseName != null ? inCourseName :
                    courseNames.size() != 0 ? courseNames.get(0) :
                    getString(R.string.pickcourse_default);
            setSubject(temp);
        }
        // Deadline priority: the homework's own due time, the first upcoming start of the chosen
        // course (with a snackbar), or the current time, each in the zone it came with or the
        // device zone.
        if (DDLdateButton.getText().toString().isEmpty()) {
            if (homework.due != null) {
                setDeadline(homework.due);
                setTimeZone(homework.due.getZone());
            }
            else if (courseNames.contains(homework.course)) {
                setDeadline(TimeUtils.fromEpochSeconds(
                        courseTimes.get(homework.course).get(0)));
                setTimeZone(ZoneId.systemDefault());
                SnackbarHelper.showSnackbarResLong(rootView, R.string.courseloader_ok);
            }
            else {
                setDeadline(TimeUtils.now());
                setTimeZone(ZoneId.systemDefault());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Syncs text and pictures into the model before parcelling, so the recreated screen shows
        // the unsaved edits.
        homework.detail = contentText.getText().toString();
        homework.setImages(pictures);
        outState.putParcelable("homework", homework);
        outState.putParcelable("originalHomework", originalHomework);
        outState.putParcelableArrayList("addedPictures", addedPictures);
        outState.putParcelableArrayList("removedPictures", removedPictures);
        Logger.info("");
        saved = true;
    }

    /**
     * Holds DIALOG_REMIND or DIALOG_BACK to tell the shared confirm callback which dialog was
     * answered.
     */
    int pendingAction;
    private static final int DIALOG_REMIND = 1;
    private static final int DIALOG_BACK = 2;

    @Override
    public final ConfirmDialog.ConfirmDialogCallback getConfirmDialogCallback() {
        return new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onConfirm(int id) {
                switch (pendingAction) {
                    // Enables the notification preference, deactivates the reminder dialog and
                    // clicks the remind button again, which now opens the reminder choices.
                    case DIALOG_REMIND:
                        PreferenceHelper.setBooleanPref("pref_key_homework_approaching_notification",
                                true,
                                appContext);
                        reminderDialog.setActive(false);
                        remindSetButton.performClick();
                        break;
                    // Discarding deletes only files created during this edit; removed pictures
                    // stay because the stored entry may still point at them.
                    case DIALOG_BACK:
                        for (Uri uri:addedPictures) {
                            HomeworkFiles.deleteImage(uri, appContext); //deleted if canceled
                        }
                        finish();
                        break;
                }
            }
        };
    }

    @Override
    public final void onPhotoClick(PictureAdapter.PictureViewHolder holder) {
        // Position is captured when the dialog opens and used by all three choices: 0 view, 1
        // crop, 2 delete.
        final int position = holder.getAdapterPosition();

        ChoiceDialogUtil.showChoiceDialog(this,
                new String[]{
                        appContext.getResources().getString(R.string.dialog_view),
                        appContext.getResources().getString(R.string.homework_edit_picture),
                        appContext.getResources().getString(R.string.dialog_delete)
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                imageHelper.showBigImages(pictures, position);
                                break;
                            case 1:
                                try {
                                    // Remembered so the crop result, returned with request code
                                    // 69, replaces this exact slot.
                                    pendingPictureIndex = position;
                                    imageHelper.startCrop(pictures.get(position), true);
                                } catch (IOException e) {
                                    // editing failure is ignored
                                }
                                break;
                            case 2:
                                // Queues the file for deletion on save rather than deleting it
                                // now, so cancelling can keep it.
                                removedPictures.add(pictures.get(position));
                                pictures.remove(position);
                                // The adapter shares the pictures list, so removePhoto only
                                // refreshes the view; without an adapter a new one is built from
                                // the list.
                                if (pictureAdapter != null)
                                    pictureAdapter.removePhoto(position);
                                else {
                                    pictureAdapter = new AddPhotoAdapter(appContext, pictures, CreateHomeworkActivity.this);
                                    addList.setAdapter(pictureAdapter);
                                }
                                break;
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public final void onAddClick() {
        // Choice 0 takes a camera photo and 1 picks from the gallery; both results come back
        // through onActivityResult, which offers them to imageHelper first.
        ChoiceDialogUtil.showChoiceDialog(this,
                new String[]{
                        appContext.getResources().getString(R.string.dialog_camera),
                        appContext.getResources().getString(R.string.dialog_gallery)
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                try {
                                    imageHelper.takePhoto();
                                } catch (IOException e) {
                                    // A failure to start the camera or gallery is reported to the
                                    // user as a toast of the exception text.
                                    ToastUtils.showToast(e.toString(), Toast.LENGTH_SHORT, appContext);
                                }
                                break;
                            case 1:
                                try {
                                    imageHelper.pickImage();
                                } catch (IOException e) {
                                    ToastUtils.showToast(e.toString(), Toast.LENGTH_SHORT, appContext);
                                }
                                break;
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the adapter release its resources when the screen is destroyed.
        if (pictureAdapter != null)
            pictureAdapter.shutdown();
    }
    int pendingPictureIndex;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // imageHelper handles its own request codes and returns true for them; only other codes
        // reach the switch.
        if (imageHelper.onActivityResult(requestCode, resultCode, data, this))
            return;
        switch (requestCode) { //other results
            case 69: //crop result
                if (resultCode == RESULT_OK) {
                    final Uri resultUri = UCrop.getOutput(data);
                    Uri uri = HomeworkFiles.resolveUri(resultUri, this);
                    // The cropped image replaces the old one; the old URI is queued for deletion
                    // on save and the new one as added, so a confirmed cancel deletes it.
                    Uri previous = pictures.set(pendingPictureIndex, uri);
                    removedPictures.add(previous);
                    addedPictures.add(uri);
                    if (pictureAdapter != null)
                        pictureAdapter.replacePhoto(pendingPictureIndex, uri);
                    else {
                        pictureAdapter = new AddPhotoAdapter(this, pictures, this);
                        addList.setAdapter(pictureAdapter);
                    }
                }
                break;
            case 8: //course picker
                if (resultCode != RESULT_OK)
                    break;
                try {
                    String courseName = data.getStringExtra("name");
                    // When no start is returned, the deadline defaults to now and the date picker
                    // opens on resume so the user picks a date.
                    long due = data.getLongExtra("start", ZonedDateTime.now().toEpochSecond());
                    setSubject(courseName);
                    setDeadline(TimeUtils.toZonedDateTime(due));
                    setTimeZone(ZoneId.systemDefault());
                    if (!data.hasExtra("start"))
                        showDateOnResume = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public final void onImageResult(Uri uri) {
        // New pictures are appended and marked as added, so a confirmed cancel deletes their
        // files.
        pictures.add(uri);
        if (pictureAdapter == null) {
            pictureAdapter = new AddPhotoAdapter(this, pictures, this);
            addList.setAdapter(pictureAdapter);
        }
        else
            pictureAdapter.addPhoto(uri);
        addedPictures.add(uri);
    }

    /**
     * A rowId of 0 means the entry has no stored row yet.
     */
    public final boolean isNewHomework() {
        return homework.rowId == 0;
    }
    /**
     * Back goes through the same change check and discard confirmation as the cancel button.
     */
    @Override
    public void onBackPressed() {
        cancelButton.performClick();
    }

    @Override
    public final void onPhotoLongClick(PictureAdapter.PictureViewHolder holder) {
        // A position equal to pictures.size() lies past the last picture, so it is not dragged;
        // real pictures get a 70 ms vibration before the drag starts.
        if (holder.getAdapterPosition() == pictures.size())
            return;
        Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null)
            v.vibrate(70);
        itemTouchHelper.startDrag(holder);
    }
}
