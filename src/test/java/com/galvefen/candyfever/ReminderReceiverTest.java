/*
 * Triggers ReminderReceiver either by sending the PendingIntent of the alarm AppActivity set
 * (fire) or by calling onReceive directly with a pending result (receive), while the local
 * AdsServer serves the images. Checks read the notification and alarm shadows; each fire consumes
 * the alarm it returns. Ad data, config and the nextNTime preference are otherwise written
 * straight into the app's preferences.
 */
package com.galvefen.candyfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adsserver.AdsServer;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The reminder alarm: the notification it posts from the stored ad data and the next alarm it sets.
 * The sizes tell the images apart: the banner is fetched at 720x400, the icon at 200x200, and the
 * gift drawables are wider than high.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private AdsServer server;

    @Before
    public void start() throws Exception {
        server = FirstLaunchTest.startServer(FirstLaunchTest.SERVER_ROOT);
    }

    @After
    public void stop() {
        server.stop();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification latestNotification() {
        List<Notification> all = notifications();
        return all.get(all.size() - 1);
    }

    /** Fires the set alarm as AlarmManager would, waits for its notification, and returns the alarm it sets next. */
    private ShadowAlarmManager.ScheduledAlarm fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Notifications were cancelled just above, so the wait below ends on this alarm's
        // notification, not one posted earlier.
        alarm.operation.send();
        FirstLaunchTest.waitFor(() -> !notifications().isEmpty());
        // getNextScheduledAlarm removes the alarm it returns, so the next fire or peek sees only
        // alarms set after it.
        return FirstLaunchTest.alarms().getNextScheduledAlarm();
    }

    /** Calls the receiver as the system would and returns what completes when it finishes. */
    private Future<?> receive() {
        ReminderReceiver receiver = new ReminderReceiver();
        // Set so the receiver has a pending result as a system broadcast would give it; its
        // Robolectric future completes when the receiver calls finish, which lets callers wait for
        // the background work.
        BroadcastReceiver.PendingResult result = new BroadcastReceiver.PendingResult(0, null, null,
                BroadcastReceiver.PendingResult.TYPE_UNREGISTERED, false, false, null, 0, 0);
        receiver.setPendingResult(result);
        receiver.onReceive(app, new Intent());
        return shadowOf(result).getFuture();
    }

    /**
     * Only day of year, hour and minute 0 are compared, not the year; dayOffset 1 on 31 December
     * expects day 1, because add rolls into the next year.
     */
    private static void assertAt(ShadowAlarmManager.ScheduledAlarm alarm, int dayOffset, int hour) {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, dayOffset);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
    }

    @Test
    public void alarmPostsNotificationForNotInstalledAppAndSetsNext() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        FirstLaunchTest.waitFor(() -> FirstLaunchTest.alarms().peekNextScheduledAlarm() != null);
        // With these two installed, the notification is expected to show Fruit Fall.
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.example.jellyjump"));
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.example.tiletwist"));

        ShadowAlarmManager.ScheduledAlarm next = fire(FirstLaunchTest.alarms().getNextScheduledAlarm());

        Notification n = latestNotification();
        assertEquals("Fruit Fall", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Catch the falling fruit", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Uri.parse("market://details?id=com.example.fruitfall"), tap.getData());
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(720f / 400, (float) picture.getWidth() / picture.getHeight(), 0.01f);
        assertEquals(n.getLargeIcon().getBitmap().getWidth(), n.getLargeIcon().getBitmap().getHeight());
        // Only the first ten characters are compared, so any resource name starting with
        // gift_small passes.
        assertEquals("gift_small", app.getResources().getResourceEntryName(n.getSmallIcon().getResId()).substring(0, 10));
        assertEquals(Uri.parse("android.resource://com.galvefen.candyfever/" + R.raw.notify), n.sound);
        // The event text ends with its id, so that id must end in "app -Fruit Fall".
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.startsWith("content view") && l.msg.endsWith("app -Fruit Fall")));

        // total_in_day 2, slots 9, 13, 20: today while under the count, then tomorrow, in rotation.
        assertAt(next, 0, 9);
        next = fire(next);
        // Trace: after the second fire two notifications have gone out today, reaching
        // total_in_day 2, so the next alarm moves to tomorrow at 13; then 20, then the rotation
        // wraps back to 9.
        assertAt(next, 1, 13);
        next = fire(next);
        assertAt(next, 1, 20);
        assertAt(fire(next), 1, 9);
    }

    @Test
    public void stalledAndMissingImagesFallBackToGiftAndMissingConfigToDefault() throws Exception {
        String base = server.baseUrl();
        // Port 0 picks a free port; the socket never accepts, so the banner request connects into
        // the backlog and gets no reply.
        ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Nothing named none.png is served, so the icon request gets a 404.
        new AdsDataStore(app).saveData("{\"g\": {\"a\": [{\"app_name\": \"Solo\", \"icon_url\": \"" + base + "none.png\", \"banner_url\": \""
                + "http://127.0.0.1:" + stalled.getLocalPort() + "/banner.png\", \"pkg_name\": \"com.example.solo\", \"app_desc\": \"Only one\"}]}}");
        Future<?> done = receive();
        // The receiver has returned and set the next alarm while the banner still loads.
        assertTrue(notifications().isEmpty());
        assertTrue(FirstLaunchTest.alarms().peekNextScheduledAlarm() != null);
        // Closing the socket ends the stalled request with an error, after which the receiver can
        // post and finish.
        stalled.close();
        done.get(30, TimeUnit.SECONDS);

        Notification n = latestNotification();
        assertEquals("Solo", n.extras.getString(Notification.EXTRA_TITLE));
        assertNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        Bitmap gift = n.getLargeIcon().getBitmap();
        // 96/64 is 1.5, wider than high, so this is a gift drawable and not the square icon.
        assertEquals(96f / 64, (float) gift.getWidth() / gift.getHeight(), 0.01f);
        // No stored config: the default, one a day from 9.
        ShadowAlarmManager.ScheduledAlarm next = FirstLaunchTest.alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, next.type);
        assertAt(next, 1, 9);
    }

    @Test
    public void alarmWithoutAdDataOrWithFewerSlotsStillSetsNext() throws Exception {
        // The rotation stands at the third slot of an earlier config; the new one has one slot.
        app.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("nextNTime", 2).commit();
        new ConfigStore(app).saveData("{\"is_service_enabled\": \"true\", \"total_in_day\": \"1\", \"time_rollout\": [\"10\"]}");
        // No ad data is stored in this test, so nothing is posted, but the alarm is still set.
        receive().get(10, TimeUnit.SECONDS);
        assertTrue(notifications().isEmpty());
        assertAt(FirstLaunchTest.alarms().getNextScheduledAlarm(), 1, 10);

        // No slots at all: the default ones.
        new ConfigStore(app).saveData("{\"is_service_enabled\": \"true\", \"total_in_day\": \"1\", \"time_rollout\": []}");
        receive().get(10, TimeUnit.SECONDS);
        assertAt(FirstLaunchTest.alarms().getNextScheduledAlarm(), 1, 9);
    }

    /**
     * Only a package name and an ApplicationInfo, enough for the shadow package manager to report
     * the app as installed.
     */
    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
