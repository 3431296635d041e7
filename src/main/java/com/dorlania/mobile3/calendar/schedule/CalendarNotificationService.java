package com.dorlania.mobile3.calendar.schedule;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.AppUtils;

/**
 * Keeps itself alive three ways: a sticky start, a restart from onDestroy, and a broadcast that
 * AlarmBroadcastReceiver answers by starting it again.
 */
public class CalendarNotificationService extends Service {
    private NotificationManager notificationManager;
    private Handler handler = new Handler();
    private int tickCount = 0;
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() // 计数并记录日志
        {
            tickCount++;
            Log.i("HIPPO", "Counter:" + Integer.toString(tickCount));
            // Reposts itself every 1000 ms until onDestroy removes it.
            handler.postDelayed(tickRunnable, 1000); // 一秒后再次执行
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("NotificationService", "============> TService.onBind");
        return null;

    }

    /**
     * Service被创建时调用
     */
    @Override
    public void onCreate() {
        Log.d("NotificationService", "============> TService.onCreate");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent();       //定义Intent
        intent.setAction("com.dorlania.CalendarNotificationService.destroy"); //设置Intent的Action属性
        // AlarmBroadcastReceiver receives this broadcast on creation too and asks for this service
        // to be started again.
        sendBroadcast(intent);       //发送广播
        // On Android 8 and later the service goes foreground right away under its own channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String NOTIFICATION_CHANNEL_ID = "calendar_notification_service";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification;
            //noinspection ConstantConditions
            notification = builder.build();
            startForeground(1, notification);
        }
        super.onCreate();
    }

    /**
     * Service被关闭之前回调
     */

    @Override
    public void onDestroy() {
        Log.i("NotificationService", "============> TService.onDestroy");
        // Foreground state and its notification are dropped before the restart broadcast and the
        // restart intent go out.
        stopForeground(true);
        Intent intent = new Intent();       //定义Intent
        intent.setAction("com.dorlania.CalendarNotificationService.destroy"); //设置Intent的Action属性
        sendBroadcast(intent);       //发送广播
        handler.removeCallbacks(tickRunnable); // 当该服务关闭时,停止计数
        Intent reIntent = new Intent(Intent.ACTION_RUN);
        reIntent.setClass(getApplicationContext(), CalendarNotificationService.class);
        AppUtils.runIntent(getApplicationContext(), reIntent);
        super.onDestroy();

    }

    /**
     * 客户端全部解绑后重新绑定时调用
     */
    @Override
    public void onRebind(Intent intent) {
        Log.i("NotificationService", "============> TService.onRebind");

    }

    /**
     * Service被启动时调用 2.0以后过时了之后推荐使用onStartCommand()
     */
    @Override
    public void onStart(Intent intent, int startid) {
        Log.i("NotificationService", "============> TService.onStart");
        handler.postDelayed(tickRunnable, 1000);//一秒后开始计数
        super.onStart(intent, startid);
    }

    /**
     * 每次启动Service时调用
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;

    }

    /**
     * 所有绑定者都解绑后调用
     */

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("NotificationService", "============> TService.onUnbind");
        return false;
    }
}
