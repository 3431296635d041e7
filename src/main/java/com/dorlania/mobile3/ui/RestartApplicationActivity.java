/*
 * Restarts the app: builds a one-shot PendingIntent for the package's launch intent, has AppUtils
 * schedule it 250 ms ahead, then finishes and ends the process.
 */
package com.dorlania.mobile3.ui;

import android.app.PendingIntent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorlania.mobile3.util.AppUtils;

public class RestartApplicationActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PendingIntent intent = PendingIntent.getActivity(
                this,
                51816645,
                getPackageManager().getLaunchIntentForPackage(getPackageName()),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT
        );
        // Relaunch shortly after the process is killed
        AppUtils.scheduleRestart(this, System.currentTimeMillis() + 250, intent);
        finish();
        // Ending the process after scheduling means the launch intent starts the app in a new
        // process.
        System.exit(0);
    }
}
