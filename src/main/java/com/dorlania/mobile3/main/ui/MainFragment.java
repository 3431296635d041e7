/*
 * Gives each drawer fragment its own toolbar and connects it to the host activity. The toolbar is
 * bound in onViewCreated and installed as the support action bar when the activity is created and
 * whenever the fragment is shown again, so the visible fragment owns the action bar. A title can
 * be set at any time: it is kept in a field, applied once the view exists and defaults to the
 * activity title. Subclasses refresh their menu through the updateMenu hook, and resume and pause
 * are reported to ErrorReporter.
 */
package com.dorlania.mobile3.main.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.umeng.analytics.ErrorReporter;

/**
 * Base class for drawer fragments. Several methods cast getActivity() to MainActivity, so the host must be
 * one.
 */
public class MainFragment extends Fragment {

    /**
     * The title to show; onAttach fills it from the activity unless a subclass has already set
     * one.
     */
    private CharSequence title;
    /**
     * The menu from the last onCreateOptionsMenu. It is null until then, which makes refreshMenu
     * do nothing.
     */
    private Menu menu;
    /**
     * Hook for subclasses; refreshMenu calls it with isRefresh set to true.
     */
    protected void updateMenu(Menu menu, boolean isRefresh) {
    }
    /**
     * Returns null before the view is created or after it is destroyed.
     */
    public View getRootView() { return getView(); }

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    private int actionBarOptions = 14;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
        // A title set before the view existed (from onCreate) is shown now.
        mToolbar.setTitle(title);
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // Only fills a missing title, so a title set earlier by the subclass wins.
        if (title == null) {
            title = a.getTitle();
        }
    }

    protected final void setToolbarTitle(final CharSequence title) {
        this.title = title;
        // Without a bound toolbar the title is only stored, and onViewCreated applies it later.
        if (mToolbar == null) {
            return;
        }

        // Posted to the toolbar's queue; the field is read when the runnable runs, so the latest
        // title is shown.
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                mToolbar.setTitle(MainFragment.this.title);
            }
        });
    }

    protected final void setActionBarOptions(int options) {
        // The options are stored and then applied straight away through the host's
        // setActionBarTitle.
        actionBarOptions = options;
        ((MainActivity) getActivity()).setActionBarTitle(actionBarOptions);
    }

    protected final void setToolbarTitleRes(int resId) {
        setToolbarTitle(getResources().getText(resId));
    }

    protected final void setDrawerLocked(boolean locked) {
        android.support.v4.widget.DrawerLayout drawerLayout
                = ((MainActivity)getActivity()).drawerLayout;
        View drawerView = ((MainActivity) getActivity()).navigationView;
        // Throws IllegalArgumentException when the navigation view is not a drawer with a
        // layout_gravity.
        // 1 locks the drawer closed, 0 unlocks it
        int lockMode = locked ? 1 : 0;
        drawerLayout.setDrawerLockMode(lockMode, drawerView);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Lets subclasses adjust the menu each time it is prepared.
        refreshMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
    }

    public final void refreshMenu() {
        if (this.menu != null) {
            updateMenu(this.menu, true);
        }
    }

    @Override
    public final void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        // The framework passes true when the fragment is hidden, so this reinstalls the toolbar
        // when the fragment is shown again.
        if (!isVisibleToUser) {
            attachToolbar();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        attachToolbar();
    }

    protected void attachToolbar() {
        MainActivity a = (MainActivity) getActivity();
        a.setSupportActionBar(mToolbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        ErrorReporter.onFragmentResume(this);
    }

    @Override
    public final void onPause() {
        // Reported before super.onPause; the method is final, so subclasses cannot skip it.
        ErrorReporter.onFragmentPause(this);
        super.onPause();
    }
}
