package com.dorlania.mobile3.zjuwlan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.zjuwlan.app.LoginService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone's part in the WLAN tests: the Wi-Fi the phone is on, the network the system hands to
 * a network request, and the job scheduler running the queued LoginService work. Register the two
 * shadows with {@code @Config(shadows = {WifiHost.NetworkWithDns.class, WifiHost.JobRecorder.class})}.
 */
final class WifiHost {
    /** android.net.Network resolves through the JVM (its own lookup is libcore-only). */
    @Implements(Network.class)
    public static class NetworkWithDns extends ShadowNetwork {
        @Implementation
        protected InetAddress[] getAllByName(String host) throws UnknownHostException {
            return InetAddress.getAllByName(host);
        }
    }

    /** Keeps the work the app enqueues (Robolectric's scheduler drops it). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobRecorder extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item);
            return super.enqueue(job, item);
        }

        @Resetter
        public static void reset() {
            work.clear();
        }
    }

    /** Joins a Wi-Fi with this SSID; the app may read it (coarse location granted). */
    static void joinWifi(String ssid) {
        Context app = AppFixture.app();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The system answers the app's pending network requests with the Wi-Fi network. */
    static Network wifiAvailable() {
        Network wifi = ShadowNetwork.newInstance(7);
        ConnectivityManager cm = (ConnectivityManager) AppFixture.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A copy: the app unregisters inside onAvailable
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(wifi);
        }
        return wifi;
    }

    /**
     * The system tells of a connectivity change. From API 24 it reaches only receivers registered
     * at run time: Robolectric also registers the manifest's, but with the exported flag, and
     * those are left out.
     */
    static void connectivityChanged() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.flags == 0 && registered.intentFilter.hasAction(change.getAction())) {
                registered.broadcastReceiver.onReceive(AppFixture.app(), change);
            }
        }
    }

    /** The job scheduler runs the queued LoginService work; returns how many ran. */
    static int runLoginJobs() {
        List<JobWorkItem> queued = new ArrayList<>(JobRecorder.work);
        JobRecorder.work.clear();
        for (JobWorkItem item : queued) {
            Robolectric.buildService(LoginService.class).create().get().onHandleWork(item.getIntent());
        }
        return queued.size();
    }

    /** Whether the system was told that the network has Internet access. */
    static boolean reportedOnline(Network network) {
        ConnectivityManager cm = (ConnectivityManager) AppFixture.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        return Boolean.TRUE.equals(shadowOf(cm).getReportedNetworkConnectivity().get(network));
    }
}
