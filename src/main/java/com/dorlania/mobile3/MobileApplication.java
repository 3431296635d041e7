/*
 * Sets up process-wide services at start-up: a crash handler, leak detection, the persisted Acal
 * object, per-activity configuration and theming, analytics hooks, version-upgrade migrations, and
 * the feedback, date-time, image, push and shortcut libraries. A static lifecycle callback applies
 * configuration to every activity, applies a theme to all but three, and reports resume and pause
 * to the analytics SDK. Order matters in onCreate: the stored version code is read and passed to
 * VersionUpgrader before the current code overwrites it.
 */
package com.dorlania.mobile3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonSyntaxException;
import com.dorlania.mobile3.academic.acal.provider.AcalStore;
import com.dorlania.mobile3.academic.acal.info.Acal;
import com.dorlania.mobile3.account.auth.AuthenticatorActivity;
import com.dorlania.mobile3.account.ui.ConfirmPasswordActivity;
import com.dorlania.mobile3.feedback.FeedbackHelper;
import com.dorlania.mobile3.shortcut.publish.ShortcutPublisher;
import com.dorlania.mobile3.ui.CrashHandler;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.ConfigHelper;
import com.dorlania.mobile3.util.GsonProvider;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.StartupHelper;
import com.dorlania.mobile3.util.ThemeColor;
import com.dorlania.mobile3.util.ThemeHelper;
import com.dorlania.mobile3.webapp.tide.ui.TideActivity;
import com.dorlania.mobile3.xiaomi.push.PushAccountHelper;
import com.dorlania.mobile3.zjuwlan.app.ConnectivityChangedReceiver;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.squareup.leakcanary.LeakCanary;
import com.umeng.analytics.MobclickAgent;

public class MobileApplication extends Application {
    private static final ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Runs before the exclusion check, so configuration reaches every activity, including
            // the three that skip theming.
            ConfigHelper.apply(activity);
            if (activity instanceof TideActivity || activity instanceof AuthenticatorActivity
                    || activity instanceof ConfirmPasswordActivity) {
                //no theme is applied to these activities
                return;
            }
            new ThemeColor(activity);
            ThemeHelper.applyTheme(activity);
            if (ThemeHelper.isCustomThemeColorEnabled(activity)) {
                String colorHexString = PreferenceHelper.getStringPref("pref_key_custom_theme_color_value",
                        "1976D2", activity);
                Resources res = activity.getResources();
                // The stored string is joined to "T_" to name a style resource in this package;
                // with the default "1976D2" the lookup is for the style T_1976D2.
                int id = res.getIdentifier("T_" + colorHexString, "style", activity.getPackageName());
                // Called after ThemeHelper.applyTheme, so it is the last theme set on the activity
                // here.
                activity.setTheme(id);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The analytics SDK logs and swallows its own failures, so they never propagate into
            // the activity's resume.
            MobclickAgent.onResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Like resume, errors here are contained. They are logged only in debug mode, and
            // onCreate turns it off.
            MobclickAgent.onPause(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can be loaded by everything the application touches later.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ConfigHelper.apply(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler crashHandler = CrashHandler.getInstance();
        // The existing default handler is read before it is replaced; reading it afterwards would
        // return the crash handler itself.
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // The application context is used, so the handler holds no reference to any single
        // activity.
        crashHandler.appContext = getApplicationContext();

        LeakCanary.install(this);

        //load acal now
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = AcalStore.getPreferences(MobileApplication.this).getString("pref_key_acal", null);
                // When no JSON is stored, AcalStore.current is left as it was.
                if (json != null) {
                    try {
                        AcalStore.current = GsonProvider.getGson().fromJson(json, Acal.class);
                    } catch (JsonSyntaxException e) {
                        Logger.error("Unable to load persisted acal: " + json);
                        e.printStackTrace();
                        AcalStore.saveAcal(null, MobileApplication.this);
                    }
                }
            }
        }).run();

        // Registered during onCreate, so every activity created afterwards goes through the static
        // callbacks above.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        StartupHelper.init();

        //upgrade logic
        final int previousVersion = PreferenceHelper.getIntPref("pref_key_version_code",
                0, this);
        final int thisVersion = AppUtils.getPackageInfo(this).versionCode;
        // A stored 0 means no version was ever recorded, so no migration runs. For example, a
        // stored 150 with a current 173 runs every upgrader step whose threshold is above 150.
        if (previousVersion != 0 && previousVersion < thisVersion) {
            VersionUpgrader.upgrade(previousVersion, this);
        }

        // Written on every start, whether or not an upgrade ran, so the next start compares
        // against this build's code.
        PreferenceHelper.setIntPref("pref_key_version_code", thisVersion, this);

        //友盟
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);

        FeedbackHelper.initAvosCloud(this);

        AndroidThreeTen.init(this);

        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the platform no longer delivers this broadcast to receivers declared in
            // the manifest, so the receiver is registered at runtime instead.
            registerReceiver(new ConnectivityChangedReceiver(),
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }

        Fresco.initialize(this);

        //Xiaomi
        PushAccountHelper.registerPush(this, false);
        // Routes the push SDK's log output into the app's debug log with a "MiPush:" prefix; the
        // two-argument form appends the throwable's string directly after the message, with no
        // separator.
        com.xiaomi.mipush.sdk.Logger.setLogger(this, new com.xiaomi.channel.commonutils.logger.LoggerInterface() {
            @Override
            public void log(String content) {
                Logger.debug("MiPush:" + content);
            }

            @Override
            public void log(String message, Throwable throwable) {
                Logger.debug("MiPush:" + message + throwable.toString());
            }
        });

        //Shortcuts
        if (Build.VERSION.SDK_INT >= 25)
            ShortcutPublisher.publishShortcuts(this);
    }
}
