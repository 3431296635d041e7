/*
 * Shows one homework item read-only and lets the user mark it finished, edit, share or delete it.
 * The homework comes from the intent extra, otherwise from saved state, otherwise from a loader
 * keyed by homework_id. Each path ends in populateViews, which fills the texts, builds the photo
 * grid and wires the state checkbox so every toggle writes the new state through
 * HomeworkValuesBuilder. Sharing runs ShareHomeworkTask, which captures the scroll view in the
 * background and hands the saved picture to shareImage.
 */
package com.dorlania.mobile3.homework.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.homework.adapter.PhotoViewAdapter;
import com.dorlania.mobile3.homework.data.HomeworkLoader;
import com.dorlania.mobile3.homework.data.HomeworkValuesBuilder;
import com.dorlania.mobile3.homework.model.Homework;
import com.dorlania.mobile3.homework.model.HomeworkState;
import com.dorlania.mobile3.homework.util.HomeworkFiles;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.ui.ConfirmDialog;
import com.dorlania.mobile3.ui.PictureAdapter;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.DensityUtil;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.SnackbarHelper;
import com.dorlania.mobile3.util.ToastUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.threeten.bp.format.DateTimeFormatter;

public class ViewHomeworkActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks,
        PictureAdapter.ItemListener,
        ConfirmDialog.ConfirmCallback {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.homeworkview_pic)
    TextView pic;
    @BindView(R.id.homeworkview_recycler)
    RecyclerView recyclerview;
    PhotoViewAdapter adapter;
    @BindView(R.id.homeworkview_scrollview)
    ScrollView scrollView;
    @BindView(R.id.homeworkview_course)
    TextView course;
    @BindView(R.id.homeworkview_ddl)
    TextView ddl;
    @BindView(R.id.homeworkview_detail)
    TextView detail;
    @BindView(R.id.homeworkview_state_text)
    TextView stateText;
    @BindView(R.id.homeworkview_state_checkedbox)
    CheckBox stateBox;
    /**
     * Non-null image URIs in order, rebuilt by populateViews and handed to PhotoViewAdapter;
     * adapter positions index this list, not homework's image slots.
     */
    ArrayList<Uri> attachments = new ArrayList<>();
    Homework homework;
    long homeworkId;
    ConfirmDialog deleteDialog;
    HomeworkFiles reminder;
    /**
     * Counts checkbox toggles for this instance only. It is not saved with the instance state, so
     * recreation starts again at zero.
     */
    int toggleCount = 0;
    Context context;
    /**
     * Loaded from preferences in populateViews and switched off after the first snackbar.
     */
    boolean showSnackBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_view_activity);
        ButterKnife.bind(this);
        context = this.getApplicationContext();
        reminder = new HomeworkFiles(this);
        Intent intent = getIntent();
        homework = intent.getParcelableExtra("homework");
        if (homework != null) {
            populateViews();
            Logger.info(homework.getState().toString());
        } else {
            // On recreation, the homework saved in onSaveInstanceState is restored and the loader
            // is skipped.
            if (savedInstanceState != null && savedInstanceState.containsKey("homework")) {
                homework = savedInstanceState.getParcelable("homework");
                if (homework != null) populateViews();
            }
            if (homework == null) {
                // Without the extra the id defaults to 0. The loader delivers to onLoadFinished,
                // which populates the views.
                homeworkId = intent.getLongExtra("homework_id", 0);
                getSupportLoaderManager().initLoader(R.id.homework_loader_0, null, this);
            }
        }

        // Created up front so the delete action only has to show it; this activity provides its
        // confirm callback.
        deleteDialog = ConfirmDialog.newInstance(R.string.homeworkview_delete_title,
                R.string.homeworkview_delete_message,
                this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.homework_view, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.shutdown();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action is consumed but does nothing while homework is still null, for example
        // before the loader finishes.
        switch (item.getItemId()) {
            case R.id.action_homework_view_edit:
                if (homework == null) return true;
                else {
                    Intent intent = new Intent(this, CreateHomeworkActivity.class);
                    intent.putExtra("homework", homework);
                    startActivity(intent);
                    finish();
                    return true;
                }
            case R.id.action_homework_view_share:
                if (homework == null) return true;
                else {
                    new ShareHomeworkTask(this).execute();
                    return true;
                }
            case R.id.action_homework_view_delete:
                if (homework == null) return true;
                else {
                    deleteDialog.show(getSupportFragmentManager());
                    return true;
                }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // homework may still be null if loading has not finished; onCreate then finds no usable
        // value and starts the loader again.
        outState.putParcelable("homework", homework);
    }

    /**
     * Requires homework to be non-null and the views to be bound. A null course or due leaves
     * those views as laid out, and a null or empty detail shows homeworkview_none.
     */
    private void populateViews() {
        if (homework.course != null) course.setText(homework.course);
        if (homework.due != null) {
            String datePattern = getResources().getString(R.string.date_weekday_pattern)
                    + " "
                    + getResources().getString(R.string.time_pattern);
            // The due time is formatted with the weekday-date pattern and the time pattern joined
            // by a space.
            ddl.setText(homework.due.format(DateTimeFormatter.ofPattern(datePattern)));
        }
        detail.setText((homework.detail != null && !homework.detail.isEmpty())
                ? homework.detail
                : getResources().getString(R.string.homeworkview_none));
        attachments.clear();
        // Null image slots are dropped here, which is why imageIndex maps positions back to slots.
        for (int i = 0; i < homework.getImageCount(); i++) {
            Uri uri = homework.getImage(i);
            if (uri != null) attachments.add(uri);
        }
        // The box is set before the listener below is attached, so the first population is neither
        // counted as a toggle nor written back; Overdue shows as unchecked.
        switch (homework.getState()) {
            case Finished:
                stateBox.setChecked(true);
                break;
            case Unfinished:
            case Overdue:
                stateBox.setChecked(false);
                break;
        }
        stateText.setText(homework.getState().labelRes);
        showSnackBar = PreferenceHelper.getBooleanPref("pref_key_homework_state_changing_snack_bar", true, context);
        stateBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The hint appears at most once per population, and its action button turns the
                // preference off so later screens skip it.
                if (showSnackBar) {
                    SnackbarHelper.showSnackbarAction(scrollView, getString(R.string.homeworkview_snackbar),
                            SnackbarHelper.SnackbarDuration.DURATION_SHORT,
                            getString(R.string.homeworkview_snackbar_action),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PreferenceHelper.setBooleanPref("pref_key_homework_state_changing_snack_bar", false, context);
                                }
                            });
                    showSnackBar = false;
                }
                toggleCount++;
                stateText.setText(context.getResources().getString(isChecked
                        ? R.string.homework_finished
                        : R.string.homework_unfinished));
                // Each toggle immediately stores Finished or Unfinished for homework.rowId;
                // Overdue is never written from here.
                HomeworkValuesBuilder
                        .create(context)
                        .setState(isChecked
                                ? HomeworkState.Finished
                                : HomeworkState.Unfinished)
                        .update(homework.rowId);
                // Extra toasts appear on exactly the 5th, 10th, 20th and 40th toggle.
                if (toggleCount == 5) {
                    ToastUtils.showText(getText(
                            R.string.homeworkview_switch_egg1)
                            , Toast.LENGTH_SHORT, context);
                }
                if (toggleCount == 10) {
                    ToastUtils.showText(getText(
                            R.string.homeworkview_switch_egg2)
                            , Toast.LENGTH_SHORT, context);
                }
                if (toggleCount == 20) {
                    ToastUtils.showText(getText(
                            R.string.homeworkview_switch_egg3)
                            , Toast.LENGTH_SHORT, context);
                }
                if (toggleCount == 40) {
                    ToastUtils.showText(getText(
                            R.string.homeworkview_switch_egg4)
                            , Toast.LENGTH_SHORT, context);
                }
            }
        });
        stateText.setClickable(true);
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the label toggles the box through performClick, which fires the listener
                // above, unless the box is invisible.
                if(stateBox.getVisibility() == View.INVISIBLE){
                    return;
                }
                stateBox.performClick();
            }
        });
        // Picks grid columns from the image count. With no images the pic view replaces the grid
        // and one column is used. One image uses 1, two or four use 2 so that four form a 2x2
        // square, and three or five or more use 3; for example, 5 images fill rows of 3 and 2.
        int dateColumn;
        switch (attachments.size()) {
            case 0:
                pic.setVisibility(View.VISIBLE);
                recyclerview.setVisibility(View.GONE);
                dateColumn = 1;
                break;
            case 1:
                dateColumn = 1;
                break;
            case 2:
            case 4:
                dateColumn = 2;
                break;
            default:
                dateColumn = 3;
                break;
        }
        recyclerview.setLayoutManager(new GridLayoutManager(context, dateColumn));
        adapter = new PhotoViewAdapter(context, attachments, this);
        recyclerview.setAdapter(adapter);
        setSupportActionBar(toolbar);
        setTitle(R.string.create_title);
    }

    @Override
    public Loader<HomeworkLoader.LoadResult> onCreateLoader(int id, Bundle args) {
        Logger.info("");
        // Uses the homeworkId that onCreate sets before calling initLoader.
        return new HomeworkLoader(context, homeworkId);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        HomeworkLoader.LoadResult result = (HomeworkLoader.LoadResult) data;
        Logger.info("");
        // A null list leaves the views unfilled; otherwise only the first homework is shown.
        ArrayList<Homework> homeworks = result.homeworks;
        if (homeworks != null) {
            homework = homeworks.get(0);
            populateViews();
        }
    }

    @Override
    public void onItemClick(PictureAdapter.PictureViewHolder item) {
        if (homework == null) return;
        // Adapter positions count only non-null images, so they are mapped back to slots in
        // homework.images before the viewer opens.
        new HomeworkFiles(this).showBigImages(homework.images, imageIndex(item.getAdapterPosition()));
    }

    @Override
    public void onItemLongClick(PictureAdapter.PictureViewHolder item) {
        if (homework == null) return;
        shareImage(homework.getImage(imageIndex(item.getAdapterPosition())));
    }

    /**
     * Returns the slot index of the position-th non-null image; for example, slots [a, null, b]
     * map position 1 to index 2. If the position is past the last non-null image, the position
     * itself is returned.
     */
    private int imageIndex(int position) {
        int seen = 0;
        for (int i = 0; i < homework.getImageCount(); i++) {
            if (homework.getImage(i) != null) {
                if (seen == position) return i;
                seen++;
            }
        }
        return position;
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public ConfirmDialog.ConfirmDialogCallback getConfirmDialogCallback() {
        return new ConfirmDialog.ConfirmDialogCallback() {
            // Deletes the row by rowId, giving the builder the images, course and due as well,
            // then clears the dialog's showing flag before closing the screen.
            @Override
            public void onConfirm(int callbackId) {

                // now delete
                HomeworkValuesBuilder builder = HomeworkValuesBuilder.create(context)
                        .setImages(homework.images);
                builder.setCourse(homework.course)
                        .setDue(homework.due)
                        .delete(homework.rowId);
                deleteDialog.setShowing(false);
                // exit
                finish();
            }
        };
    }

    @Override
    public void onCancelled() {
        // Cancelling the delete dialog finishes the whole activity.
        finish();
    }

    static final class ShareHomeworkTask extends AsyncTask<Object, Object, Object> {
        /**
         * The activity is held only weakly, so a closed screen can be collected while the task
         * runs; each use checks it again.
         */
        private WeakReference<ViewHomeworkActivity> activityRef;
        private String watermark;

        ShareHomeworkTask(ViewHomeworkActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
            // Read on the thread that creates the task, while the activity is known to exist.
            watermark = activity.getString(R.string.homeworkview_share_watermark);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return buildShareImage();
        }

        /**
         * Captures the scroll view with the watermark and saves it, returning the file's Uri. An
         * IOException yields null, which onPostExecute turns into a failure toast.
         */
        private Uri buildShareImage() {

            try {
                Bitmap bitmap = DensityUtil.
                        captureView(
                                new WeakReference<>((ScrollView) AppUtils.dereference(activityRef).findViewById(R.id.homeworkview_scrollview))
                                , activityRef,
                                watermark);
                Uri file = DensityUtil.saveBitmap(bitmap);
                return file;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            ViewHomeworkActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                ToastUtils.showText(activity.getString(R.string.courses_table_start_share_tips),
                        Toast.LENGTH_SHORT, activity);
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            ViewHomeworkActivity activity = activityRef.get();
            Uri file = (Uri) o;
            // Results are dropped when the activity is gone or finishing.
            if (activity != null && !activity.isFinishing()) {
                if (file != null) {
                    activity.shareImage(file);
                } else {
                    ToastUtils.showResource(R.string.homeworkview_share_failed,
                            Toast.LENGTH_SHORT, activity);
                }
            }
        }
    }

    /**
     * Delegates to HomeworkFiles; long-pressed single images are shared through the same path.
     */
    public final void shareImage(@Nullable Uri file) {
        reminder.shareImage(file);
    }
}
