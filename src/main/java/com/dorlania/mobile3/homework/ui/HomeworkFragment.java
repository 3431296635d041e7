package com.dorlania.mobile3.homework.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.homework.adapter.HomeworkPagerAdapter;
import com.dorlania.mobile3.homework.model.Homework;
import com.dorlania.mobile3.homework.model.HomeworkState;
import com.dorlania.mobile3.homework.util.HomeworkFiles;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.main.ui.MainFragment;
import com.dorlania.mobile3.util.ToastUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.IOException;
import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;

/**
 * The homework page of the drawer: one tab per HomeworkState, each a ContentFragment list, and a
 * floating menu to take a photo, pick one from the gallery or write a homework. A photo goes
 * through the crop screen and then opens the editor with that picture.
 */
public class HomeworkFragment extends MainFragment
        implements HomeworkFiles.ImageResultListener, MainActivity.BackPressInterceptor {

    /**
     * The page whose view exists now, for the static helpers below. Cleared with the view.
     */
    private static WeakReference<HomeworkFragment> shownPage = new WeakReference<>(null);

    @BindView(R.id.take_a_photo)
    FloatingActionButton buttonCapture;
    @BindView(R.id.from_gallery)
    FloatingActionButton buttonChoose;
    @BindView(R.id.create_a_homework)
    FloatingActionButton buttonCreate;
    @BindView(R.id.homework_list_pager)
    ViewPager homeworkViewPager;
    @BindView(R.id.homework_tabs)
    TabLayout tabLayout;
    @BindView(R.id.entrance)
    FloatingActionMenu menu;
    @BindView(R.id.homework_linerLayout)
    TouchableLinearLayout linearLayout;
    @BindView(R.id.homework_appBar)
    AppBarLayout appBarLayout;

    private HomeworkPagerAdapter pagerAdapter;
    private HomeworkFiles files;

    /**
     * Static access to the shown homework page for its ContentFragment children.
     */
    public static final class Host {
        private Host() {
        }

        /**
         * The view snackbars of the lists attach to, or null when no homework page is shown.
         */
        @Nullable
        public static View findAnchorView() {
            HomeworkFragment page = shownPage.get();
            return page != null ? page.getView() : null;
        }

        /**
         * Shows the number of selected homework under the title; 0 clears it.
         */
        public static void updateSelectedCount(int count) {
            HomeworkFragment page = shownPage.get();
            if (page == null || page.mToolbar == null) return;
            page.mToolbar.setSubtitle(count > 0 ? page.getString(R.string.homework_selected_count, count) : null);
        }
    }

    /**
     * Lets the editor turn the shown page to the tab a saved homework is listed under.
     */
    public static final class StateUpdater {
        private StateUpdater() {
        }

        public static void update(HomeworkState state) {
            HomeworkFragment page = shownPage.get();
            if (page != null && page.homeworkViewPager != null) {
                page.homeworkViewPager.setCurrentItem(state.ordinal());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homework_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        files = new HomeworkFiles(this);

        // The pages are children of this fragment, so they go with its own fragment manager.
        pagerAdapter = new HomeworkPagerAdapter(getChildFragmentManager(), getContext());
        homeworkViewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(homeworkViewPager);

        buttonCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.close(true);
                HomeworkPermissions.requestCameraPermission(HomeworkFragment.this);
            }
        });
        buttonChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.close(true);
                HomeworkPermissions.requestPickPermission(HomeworkFragment.this);
            }
        });
        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.close(true);
                HomeworkPermissions.requestStoragePermission(HomeworkFragment.this);
            }
        });

        // While the menu is open, a touch on the lists only closes it.
        linearLayout.setMyOnTouchListener(new TouchableLinearLayout.TouchListener() {
            @Override
            public boolean onTouch(MotionEvent event) {
                if (menu.isOpened()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) menu.close(true);
                    return true;
                }
                return false;
            }
        });

        shownPage = new WeakReference<>(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionBarOptions(14);
        setToolbarTitleRes(R.string.homework_title);
    }

    @Override
    public void onDestroyView() {
        if (shownPage.get() == this) shownPage = new WeakReference<>(null);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera, gallery and crop results; a finished crop comes back through onImageResult.
        if (!files.onActivityResult(requestCode, resultCode, data, this))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        HomeworkPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onImageResult(Uri croppedUri) {
        onStoragePermissionGranted(croppedUri);
    }

    @Override
    public boolean onBackIntercepted() {
        if (menu.isOpened()) {
            menu.close(true);
            return true;
        }
        // With items selected, back leaves the selection instead of the page.
        ContentFragment page = pagerAdapter.currentFragment;
        return page != null && page.getItemCount() > 0 && !page.handleBackPress();
    }

    void onCameraPermissionGranted() {
        try {
            files.takePhoto();
        } catch (IOException | NullPointerException e) {
            // No camera app, or no file for the photo
            ToastUtils.showToast(e.toString(), Toast.LENGTH_SHORT, getContext());
        }
    }

    void onPickPermissionGranted() {
        try {
            files.pickImage();
        } catch (IOException e) {
            ToastUtils.showToast(e.toString(), Toast.LENGTH_SHORT, getContext());
        }
    }

    /**
     * Opens the editor on a new homework, with the picture when one was just taken or picked.
     */
    void onStoragePermissionGranted(@Nullable Uri picture) {
        Homework homework = new Homework(picture == null ? null : picture.toString(), null, null, 0,
                HomeworkState.Unfinished, 0, null, 0);
        Intent intent = new Intent(getActivity(), CreateHomeworkActivity.class);
        intent.putExtra("homework", homework);
        startActivity(intent);
    }

    void showPermissionRationale(final PermissionRequest request) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.homework_permission_title)
                .setMessage(R.string.homework_permission_rationale)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .show();
    }

    void onPermissionDenied() {
        ToastUtils.showToast(getString(R.string.homework_permission_denied), Toast.LENGTH_SHORT, getContext());
    }

    /**
     * The system will not ask again, so the user is offered this app's settings page.
     */
    void onNeverAskAgain() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.homework_permission_title)
                .setMessage(R.string.homework_permission_never_ask)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getActivity().getPackageName())));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
