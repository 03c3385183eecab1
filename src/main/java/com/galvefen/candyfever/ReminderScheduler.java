package com.galvefen.candyfever;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sets the next reminder time, then applySchedule hands it to AlarmManager as the one alarm that
 * broadcasts to ReminderReceiver.
 */
public class ReminderScheduler {
    public static int notificationId = 1;
    static long nextTriggerTime;
    static int requestCode = AppConstants.defaultRequestCode;

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * month is zero-based, as in Calendar; the time is that hour at minute 0.
     */
    public static void scheduleAlarm(Context context, int year, int month, int day, int hour, int code) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.clear();
        cal.set(year, month, day, hour, 0, 0);
        nextTriggerTime = cal.getTimeInMillis();
        requestCode = code;
    }

    public static void scheduleAlarmAt(Context context, long triggerAtMillis) {
        nextTriggerTime = triggerAtMillis;
    }

    /**
     * The same request code and receiver give the same PendingIntent, so the previous alarm is
     * replaced.
     */
    public static void applySchedule(Context context) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextTriggerTime, pendingIntent);
    }
}
