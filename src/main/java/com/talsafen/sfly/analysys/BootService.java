/*
 * Keeps a background service running. On Android O and later it puts itself in the foreground with
 * a low-importance notification channel as soon as it is created. Each start command shows the
 * permanent notification when the preference allows it and schedules the recurring job. Destroying
 * the service starts it again, and it offers no binding.
 */
package com.talsafen.sfly.analysys;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.notification.PermanentNotification;

public class BootService extends Service {
    public BootService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Before O no channel or foreground notification is set up, so the service runs as a plain
        // started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("111", "GoldenKey",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Returning here skips startForeground, so the service stays in the background.
            if (notificationManager == null) {
                return;
            }
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder notification = new Notification.Builder(SFlyApplication.getInstance()
                    .getAppContext(), "111")
                    .setAutoCancel(true)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setOngoing(true);
            Notification notification_rm = notification.build();
            // Has to run soon after a startForegroundService call, which onDestroy uses on O and
            // later.
            startForeground(101, notification_rm);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppPrefs.getInstance().isNotificiation()) {
            PermanentNotification.getInstance().show();
        }
        // Runs on every start command, so repeated starts reschedule the job each time.
        AlarmScheduler.getInstance().setJob();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the service at once requests a new instance. On O and later it uses the
        // foreground variant, because background starts are restricted there.
        Intent intent= new Intent(new Intent(this, BootService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
