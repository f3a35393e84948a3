package com.talsafen.sfly.analysys;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.talsafen.sfly.SFlyApplication;

/**
 * Schedules the periodic background job: a repeating alarm that sends the job action to
 * JobAlarmReceiver every half hour.
 */
public class AlarmScheduler {

    public static final String JOB_ACTION = "com.talsafen.sfly.job.action";
    private static final long INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

    private static AlarmScheduler instance;

    /**
     * Created lazily. synchronized makes concurrent first calls share one instance.
     */
    public static synchronized AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
        }
        return instance;
    }

    /**
     * Sets (or replaces) the alarm; the receiver is named explicitly, since implicit broadcasts
     * do not reach manifest receivers on API 26 and later.
     */
    public void setJob() {
        Context context = SFlyApplication.getInstance().getAppContext();
        Intent intent = new Intent(context, JobAlarmReceiver.class).setAction(JOB_ACTION);
        // The same request code and intent each time, so calling setJob again replaces the earlier
        // alarm instead of adding a second one. FLAG_IMMUTABLE is required when targeting API 31
        // and later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device. The first run comes one interval from now,
        // and inexact timing lets the system batch it with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, pendingIntent);
    }
}
