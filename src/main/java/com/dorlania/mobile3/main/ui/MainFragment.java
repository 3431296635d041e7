package com.dorlania.mobile3.main.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.i;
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
 * Base class for drawer fragments. Several methods cast i() to MainActivity, so the host must be
 * one.
 */
public class MainFragment extends i {

    private CharSequence title;
    private Menu menu;
    protected void updateMenu(Menu menu, boolean isRefresh) {
    }
    public View getRootView() { return S; }

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    private int actionBarOptions = 14;

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        ButterKnife.bind(this, view);
    }

    @Override
    public void a(Activity a) {
        super.a(a);
        // Falls back to the activity title only when setToolbarTitle has not set one.
        if (title == null) {
            title = a.getTitle();
        }
    }

    protected final void setToolbarTitle(final CharSequence title) {
        this.title = title;

        // The field is read when the runnable runs, so the latest title wins if several are set
        // before then.
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                mToolbar.setTitle(MainFragment.this.title);
            }
        });
    }

    protected final void setActionBarOptions(int options) {
        actionBarOptions = options;
        ((MainActivity) i()).setActionBarTitle(actionBarOptions);
    }

    protected final void setToolbarTitleRes(int resId) {
        setToolbarTitle(j().getText(resId));
    }

    protected final void setDrawerLocked(boolean locked) {
        android.support.v4.widget.DrawerLayout drawerLayout
                = ((MainActivity)i()).drawerLayout;
        View drawerView = ((MainActivity) i()).navigationView;
        // Throws IllegalArgumentException when this check on the navigation view fails.
        if (!android.support.v4.widget.DrawerLayout.d(drawerView)) {
            throw new IllegalArgumentException("View " + drawerView +  " is not a drawer with appropriate layout_gravity");
        }
        // 1 locks the drawer closed, 0 unlocks it
        int lockMode = locked ? 1 : 0;
        final int gravity = ((android.support.v4.widget.DrawerLayout.d_2) drawerView.getLayoutParams()).a;
        drawerLayout.a(lockMode, gravity);
    }

    @Override
    public void a(Menu menu) {
        super.a(menu);
        refreshMenu();
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        this.menu = menu;
    }

    /**
     * Does nothing until a menu has been recorded.
     */
    public final void refreshMenu() {
        if (this.menu != null) {
            updateMenu(this.menu, true);
        }
    }

    @Override
    public final void b(boolean isVisibleToUser) {
        super.b(isVisibleToUser);
        if (!isVisibleToUser) {
            attachToolbar();
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        attachToolbar();
    }

    protected void attachToolbar() {
        MainActivity a = (MainActivity) i();
        a.a(mToolbar);
    }

    @Override
    public void p() {
        super.p();
        ErrorReporter.onFragmentResume(this);
    }

    /**
     * final, so subclasses cannot skip the pause report, which is sent before super.
     */
    @Override
    public final void q() {
        ErrorReporter.onFragmentPause(this);
        super.q();
    }
}
