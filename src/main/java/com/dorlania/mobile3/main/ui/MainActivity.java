/*
 * Hosts the navigation drawer and switches the main content between drawer destinations. Fragment
 * items are kept in the fragment manager under a per-item tag. Switching hides the current
 * fragment and then shows or adds the target, so each destination keeps its state. Activity items
 * are launched instead and never become the selected position. The selected position comes from
 * the drawerPosition intent extra, then from saved state, then defaults to 0, and it is saved
 * again in onSaveInstanceState. A static weak reference lets other classes reach the live
 * instance.
 */
package com.dorlania.mobile3.main.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.academic.web.JwbInfoSysActivity;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.calendar.appwidget.WidgetUpdater;
import com.dorlania.mobile3.stats.upload.StatisticsUploader;
import com.dorlania.mobile3.feedback.FeedbackHelper;
import com.dorlania.mobile3.homework.util.HomeworkReminderHandler;
import com.dorlania.mobile3.main.drawer.ActivityDrawerItem;
import com.dorlania.mobile3.main.drawer.DrawerItem;
import com.dorlania.mobile3.main.drawer.DrawerItems;
import com.dorlania.mobile3.main.drawer.FragmentDrawerItem;
import com.dorlania.mobile3.net.http.HttpUtils;
import com.dorlania.mobile3.sync.SyncManager;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.ui.ConfirmDialog;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.ThemeHelper;
import com.dorlania.mobile3.util.TimeUtils;
import com.dorlania.mobile3.util.WriteSettingsHelper;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.welcome.ui.WelcomeActivity;
import com.dorlania.mobile3.xiaomi.push.PushAccountHelper;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity implements ConfirmDialog.ConfirmCallback
{
    @BindView(R.id.drawer)
    NavigationView navigationView;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.content)
    FrameLayout contentLayout;

    /**
     * True from the first slide event until the slide offset returns to 0, and also set directly
     * when the drawer is opened on first launch; onBackPressed uses it to close the drawer before
     * doing anything else.
     */
    private boolean drawerAnimating = false;
    /**
     * Whether the user has opened the drawer; it is loaded in onCreate, set by onDrawerOpened and
     * written to preferences in onPause.
     */
    private boolean drawerLearned;
    private float drawerFade;
    private BroadcastReceiver backgroundReceiver;

    /**
     * Weak, so this static field does not keep a destroyed activity alive; it is set near the end
     * of onCreate.
     */
    private static WeakReference<MainActivity> activityRef;

    /**
     * Returns null before any onCreate has run or once the referenced activity has been collected.
     */
    public static MainActivity getInstance()
    {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Gives each item a stable tag so its fragment can be found again after a restore; for
     * example, an item with id 5 gets the tag MainActivity:5.
     */
    private static String drawerItemTag(DrawerItem item)
    {
        return "MainActivity:" + item.getId();
    }

    private DrawerItems drawerItems;
    /**
     * The fragment currently shown. showFragment hides it before showing the next one, and back
     * and home-up presses are offered to it first.
     */
    private Fragment currentFragment;
    /**
     * Index into drawerItems; selectDrawerItem stores only fragment items here.
     */
    private int selectedDrawerPosition = 0;

    /**
     * After a restore the fragment manager brings back the drawer fragments it held, but
     * currentFragment starts out null, so showFragment cannot hide the old one. Hiding every
     * tagged fragment here leaves visible only the fragment that showFragment reveals.
     */
    private void removeDrawerFragments()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0, size = drawerItems.getCount(); i < size; i++)
        {
            final DrawerItem item = drawerItems.getItem(i);
            if (item instanceof FragmentDrawerItem)
            {
                final Fragment fragment = fragmentManager.findFragmentByTag(drawerItemTag(item));
                if (fragment != null)
                {
                    transaction.hide(fragment);
                }
            }
        }
        // commitAllowingStateLoss does not throw when the activity state has already been saved,
        // unlike commit.
        transaction.commitAllowingStateLoss();
    }

    /**
     * forward is true for back-to-home and new-intent navigation and selects explicit fade
     * animations; drawer taps and the first display use the standard fade transition.
     */
    private void showFragment(FragmentDrawerItem item, Bundle arguments, boolean forward)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (forward)
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        else
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (this.currentFragment != null)
        {
            transaction.hide(this.currentFragment);
        }
        // An existing fragment with this tag is reused so its state survives switching; otherwise
        // a new one is created and added to the content frame.
        this.currentFragment = fragmentManager.findFragmentByTag(drawerItemTag(item));
        if (this.currentFragment == null)
        {
            this.currentFragment = item.createFragment();
            // A new fragment always gets a non-null arguments bundle, which the reuse branch below
            // relies on when it clears and refills that bundle.
            if (arguments == null)
                this.currentFragment.setArguments(new Bundle());
            else
                this.currentFragment.setArguments(arguments);
            transaction.add(R.id.content, this.currentFragment, drawerItemTag(item));
        }
        else
        {
            // Arguments are replaced, not merged: the bundle is cleared first, so a null argument
            // leaves the reused fragment with empty arguments instead of the previous ones.
            final Bundle args = this.currentFragment.getArguments();
            args.clear();
            if (arguments != null)
                args.putAll(arguments);
        }
        transaction.show(this.currentFragment);
        transaction.commitAllowingStateLoss();
    }

    private void highlightDrawerItem(final int index)
    {
        // Deferred through the view's message queue, so it runs after the current callback, for
        // example after onNavigationItemSelected has returned; the index is turned into a menu id
        // only when the runnable runs.
        this.navigationView.post(new Runnable()
        {
            @Override
            public void run()
            {
                MainActivity.this.navigationView.setCheckedItem(MainActivity.this.drawerItems.getItem(index).getId());
            }
        });
    }

    /**
     * Returns whether the navigation view should mark the tapped entry as checked. It returns true
     * for fragment items and false for the already selected index and for activity items; activity
     * items start a screen without changing selectedDrawerPosition. Unknown item types are
     * reported through WriteSettingsHelper.reportError and return true.
     */
    public boolean selectDrawerItem(int index, Bundle arguments, boolean forward)
    {
        // Selecting the current position again does nothing, so its fragment and arguments are
        // left as they are.
        if (index == this.selectedDrawerPosition)
        {
            Logger.info("Ignoring request with arguments: " + arguments);
            return false;
        }
        final DrawerItem item = this.drawerItems.getItem(index);
        if (item instanceof FragmentDrawerItem)
        {
            this.selectedDrawerPosition = index;
            highlightDrawerItem(this.selectedDrawerPosition);
            showFragment((FragmentDrawerItem) item, arguments, forward);
            return true;
        }
        else if (item instanceof ActivityDrawerItem)
        {
            // Uses request code 0; onActivityResult here only forwards to super.
            startActivityForResult(((ActivityDrawerItem) item).createIntent(this), 0);
            return false;
        }
        else
        {
            WriteSettingsHelper.reportError(new RuntimeException("Unexpected drawer item type: " + item.getClass().getSimpleName()), this);
            return true;
        }
    }

    private Handler handler;

    /**
     * Clears all display flags first and then sets the given mask; it does nothing when no support
     * action bar is set.
     */
    public void setActionBarTitle(int options)
    {
        final android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayOptions(0);
            actionBar.setDisplayOptions(options);
        }
    }

    @Override
    public ConfirmDialog.ConfirmDialogCallback getConfirmDialogCallback()
    {
        // Maps confirm-dialog positions to actions: positive 1 opens the info-system web page,
        // positive 2 calls XiaomiUpdateAgent.arrange and negative 2 opens a page through a view
        // intent. Any other position does nothing.
        return new ConfirmDialog.ConfirmDialogCallback()
        {
            @Override
            public void onPositiveClick(int position)
            {
                switch (position)
                {
                    case 1:
                        MainActivity.this.startActivity(JwbInfoSysActivity.createIntent(MainActivity.this, "http://jwbinfosys.zju.edu.cn/xsdhqt.aspx?dl=iconxskb"));
                        break;
                    case 2:
                        XiaomiUpdateAgent.arrange();
                        break;
                }
            }

            @Override
            public void onNegativeClick(int position)
            {
                switch (position)
                {
                    case 2:
                        final Uri url_ = Uri.parse("https://m.mobileapp.example");
                        final Intent intent = new Intent(Intent.ACTION_VIEW, url_);
                        AppUtils.startActivitySafely(intent, MainActivity.this);
                        break;
                }
            }
        };
    }

    public void closeDrawer()
    {
        this.drawerLayout.closeDrawer(this.navigationView);
    }

    /**
     * Syncs everything through SyncManager only while a network is connected; otherwise a run does
     * nothing. cancelSync and onDestroy remove any pending posts of this runnable from the
     * handler.
     */
    private Runnable syncRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (HttpUtils.isNetworkConnected(getApplicationContext()))
            {
                SyncManager.syncAll(getApplicationContext());
            }
        }
    };

    public void loadDrawerFade()
    {
        // The preference stores a percentage with a default of 40, which is converted to a
        // fraction: 40 becomes 0.4f.
        this.drawerFade = PreferenceHelper.getIntPref("pref_key_drawer_fade", 40, this) / 100f;
    }

    public void cancelSync()
    {
        this.handler.removeCallbacks(this.syncRunnable);
    }

    /**
     * Starts a ViewBackgroundTask for the navigation view only while the glass theme is active; it
     * is called during creation and by BackgroundChangeReceiver.
     */
    public void refreshBackground()
    {
        if (ThemeHelper.isGlassThemeActive(this))
        {
            new ThemeHelper.ViewBackgroundTask(this.navigationView).execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks run in this order. A drawer that is open or moving is closed. Otherwise the current
     * fragment may consume the press. Away from home, with pref_key_back_to_home on by default,
     * the activity returns to the home item. Otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed()
    {
        if (this.drawerAnimating)
        {
            this.closeDrawer();
        }
        else if (this.currentFragment instanceof BackPressInterceptor && ((BackPressInterceptor) this.currentFragment).onBackIntercepted())
        {
            return;
        }
        else if (this.selectedDrawerPosition != this.drawerItems.indexOfId(R.id.home_drawer_item) && PreferenceHelper.getBooleanPref("pref_key_back_to_home", true, this))
        {
            // indexOfId finds the home item's position, which is 0 with the current list order.
            this.selectDrawerItem(this.drawerItems.indexOfId(R.id.home_drawer_item), null, true);
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // StrictMode
        final StrictMode.VmPolicy.Builder b = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(b.build());
        if (Build.VERSION.SDK_INT >= 24)
        {
            b.detectFileUriExposure();
        }

        // Status bar color
        if (Build.VERSION.SDK_INT >= 23)
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, getTheme()));
        else if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));

        // Initialize Variables
        this.handler = new Handler();
        Bundle arguments = null;
        final Intent intent = this.getIntent();
        // Intent extras take precedence over saved state. They are removed once read, so a later
        // read of the same intent does not select the item again.
        if (intent.hasExtra("drawerPosition"))
        {
            // The position must name a fragment item, because showFragment below casts the item to
            // FragmentDrawerItem.
            this.selectedDrawerPosition = intent.getIntExtra("drawerPosition", 0);
            intent.removeExtra("drawerPosition");
            if (intent.hasExtra("drawerItemArguments"))
            {
                arguments = intent.getBundleExtra("drawerItemArguments");
                intent.removeExtra("drawerItemArguments");
            }
        }
        else if (savedInstanceState != null)
        {
            this.selectedDrawerPosition = savedInstanceState.getInt("drawer_selected_position");
        }
        // Passing the application context keeps the singleton from holding this activity.
        this.drawerItems = DrawerItems.getInstance(this.getApplicationContext());
        if (savedInstanceState != null)
        {
            // Must run before the first showFragment, while currentFragment is still null.
            this.removeDrawerFragments();
        }

        // Set content view and bind views
        this.setContentView(R.layout.main_activity);
        ButterKnife.bind(this);

        // Drawer scrim color comes from the theme.
        this.drawerLayout.setScrimColor(ThemeHelper.getThemeColor(this, R.attr.drawerScrimColor, 0));

        // Drawer fade
        this.loadDrawerFade();

        // Set up drawer callback
        this.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener()
        {
            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                // Any real opening counts as learned; the value is written to preferences in
                // onPause.
                drawerLearned = true;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                super.onDrawerSlide(drawerView, slideOffset);
                // The first slide event marks the drawer as moving, and a later event with offset
                // 0 means it is fully closed again.
                if (!drawerAnimating)
                    drawerAnimating = true;
                else if (slideOffset == 0.f) // End of slide
                    drawerAnimating = false;
            }
        });

        // Refresh the drawer background if necessary
        this.refreshBackground();

        // Set up drawer items
        this.navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(MenuItem item)
            {
                // Menu item ids are mapped to list positions, and the boolean result decides
                // whether the entry is shown as checked.
                final int position = MainActivity.this.drawerItems.indexOfId(item.getItemId());
                MainActivity.this.closeDrawer();
                return MainActivity.this.selectDrawerItem(position, null, false);
            }
        });

        // Show the selected fragment
        this.showFragment((FragmentDrawerItem) this.drawerItems.getItem(this.selectedDrawerPosition), arguments, false);

        // Open drawer if first time
        this.drawerLearned = PreferenceHelper.getBooleanPref("pref_key_drawer_learned", false, this);
        // On first launch the drawer is opened once, and drawerAnimating is set directly so that
        // the back key closes it.
        if (!this.drawerLearned)
        {
            this.drawerLayout.openDrawer(this.navigationView);
            this.drawerAnimating = true;
            this.drawerLearned = true;
        }

        // Refresh the widget
        WidgetUpdater.sendAction(this, "com.dorlania.mobile3.calendar.appwidget.Provider.action.FORCE_UPDATE");

        // Homework reminder
        if (AccountHelper.hasActiveAccount(this))
        {
            // The homework reminder is scheduled only while an account is active.
            HomeworkReminderHandler.scheduleNotification(this.getApplicationContext(), 0L);
        }

        // Welcome activity
        if (!PreferenceHelper.getBooleanPref("pref_key_welcome_shown", false, this))
        {
            // The flag is written immediately, so the welcome screen starts at most once even if
            // this activity is created again.
            startActivity(new Intent(this, WelcomeActivity.class));
            PreferenceHelper.setBooleanPref("pref_key_welcome_shown", true, this);
        }

        // Store activity (to be retrieved by other classes)
        activityRef = new WeakReference<>(this);

        // Request external storage permissions
        AppUtils.requestPermissions(this, storagePermissions);

        // Register
        this.backgroundReceiver = new BackgroundChangeReceiver();
        // Paired with the unregister call in onDestroy; each background_change local broadcast
        // calls refreshBackground.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.backgroundReceiver,new IntentFilter("com.dorlania.mobile3.action.background_change"));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops any pending sync post so it does not run after the activity is destroyed.
        this.handler.removeCallbacks(this.syncRunnable);
        // Unregister
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.backgroundReceiver);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Uses the same extras as onCreate and consumes them so they are acted on only once. This
        // navigation uses forward animations and is ignored if the position is already selected.
        if (intent.hasExtra("drawerPosition"))
        {
            final int position = intent.getIntExtra("drawerPosition", 0);
            intent.removeExtra("drawerPosition");
            Bundle arguments = null;
            if (intent.hasExtra("drawerItemArguments"))
            {
                arguments = intent.getBundleExtra("drawerItemArguments");
                intent.removeExtra("drawerItemArguments");
            }
            this.selectDrawerItem(position, arguments, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != android.R.id.home)
        {
            return super.onOptionsItemSelected(item);
        }
        // Home-up is offered to the current fragment first; if the fragment is not a
        // HomeUpInterceptor, or declines, the drawer opens. The press is reported as handled
        // either way.
        if (!(this.currentFragment instanceof HomeUpInterceptor) || !((HomeUpInterceptor) this.currentFragment).onHomeUp())
        {
            this.drawerLayout.openDrawer(this.navigationView);
        }
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saved on every pause, so the first-launch opening done in onCreate is also remembered.
        PreferenceHelper.setBooleanPref("pref_key_drawer_learned", this.drawerLearned, this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Re-applies the check mark once creation has finished.
        this.highlightDrawerItem(this.selectedDrawerPosition);
    }

    private ConfirmDialog errorDialog;

    @Override
    public void onResume()
    {
        super.onResume();
        // Posted so that fetching feedback and uploading statistics start after onResume returns.
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                FeedbackHelper.fetchDevReplies(getApplicationContext());
                StatisticsUploader.upload(false, MainActivity.this);
            }
        });
        this.highlightDrawerItem(this.selectedDrawerPosition);

        // Seconds since the last sync-error dialog. A negative value means the clock moved
        // backwards, so the stored time is reset to now.
        long delta = TimeUtils.nowSeconds() - PreferenceHelper.getLongPref("pref_key_system_error_last_dialog", this);
        if (delta < 0)
        {
            PreferenceHelper.setLongPref("pref_key_system_error_last_dialog", TimeUtils.nowSeconds(), this);
        }

        // Show alert at most once in 6 hours
        if (PreferenceHelper.getBooleanPref("pref_key_system_has_sync_error", false, this)
                && delta >= 21600L
                && SyncManager.getSyncErrorCount(this) >= 3) {
            // Reached only when the error flag is set, delta is at least 21600 seconds (6 × 3600)
            // and SyncManager counts three or more errors; for example, a delta of 21599 shows
            // nothing. A finishing activity skips the dialog but still restarts the window below.
            if (!isFinishing())
            {
                // A last-success time of 0 is treated as no successful sync, and the extra line is
                // left out.
                final long lastSyncSuccessTime = SyncManager.getLastSuccessfulSyncTime(this);
                errorDialog = ConfirmDialog.newInstance(
                        R.string.sync_error_dialog_title,
                        getText(R.string.sync_error_dialog_content)
                                + (lastSyncSuccessTime != 0
                                ? "\n" + getString(R.string.sync_error_dialog_content_last_sync, TimeUtils.formatDateTime(lastSyncSuccessTime, this))
                                : ""),
                        this,
                        1,
                        getText(R.string.sync_error_dialog_action),
                        getText(R.string.cancel));
                errorDialog.show(this.getSupportFragmentManager());
            }
            // Stamped whenever the conditions matched, so the next check waits a full interval
            // whether or not a dialog was shown.
            PreferenceHelper.setLongPref("pref_key_system_error_last_dialog", TimeUtils.nowSeconds(), this);
        }

        PushAccountHelper.registerPush(this, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when no drawerPosition extra is present.
        outState.putInt("drawer_selected_position", this.selectedDrawerPosition);
    }

    @Override
    public void recreate()
    {
        // After recreation is requested, every tagged drawer fragment is removed in one
        // transaction; commitAllowingStateLoss keeps this from throwing if the state was already
        // saved.
        super.recreate();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0, size = drawerItems.getCount(); i < size; i++)
        {
            final DrawerItem item = drawerItems.getItem(i);
            if (item instanceof FragmentDrawerItem)
            {
                final Fragment fragment = fragmentManager.findFragmentByTag(drawerItemTag(item));
                if (fragment != null)
                {
                    transaction.remove(fragment);
                }
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Requested in onCreate through AppUtils.requestPermissions.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public final static class Constants
    {
        public static final int DEFAULT_ID = 1;
        private static final int[] IDS = new int[]{
                DEFAULT_ID
        };

        protected Constants()
        {
        }
    }

    /**
     * Implemented by a drawer fragment that wants the back key; returning true stops onBackPressed
     * from going any further.
     */
    public interface BackPressInterceptor
    {
        boolean onBackIntercepted();
    }

    /**
     * Implemented by a drawer fragment that handles the toolbar home button itself; returning
     * false lets the drawer open.
     */
    public interface HomeUpInterceptor
    {
        boolean onHomeUp();
    }

    /**
     * An inner class, so it can call refreshBackground on the activity that created it.
     */
    public final class BackgroundChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
                MainActivity.this.refreshBackground();
        }
    }
}
