/*
 * Starts the local AdsServer and points AppConstants.serverBaseUrl at it, launches AppActivity,
 * then polls the main looper until the background fetches leave their result in AdsDataStore and
 * ConfigStore or an alarm appears. startServerWithConfig serves a temporary folder with the usual
 * ad data and either the given config or none. The isFrist preference, read with a default of 1,
 * shows whether the first launch has run its fetches. startServer, waitFor and alarms are reused
 * by ReminderReceiverTest and Launch.
 */
package com.galvefen.candyfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adsserver.AdsServer;
import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The first-launch fetch of ad data and config against the ad-data server stand-in, and the
 * reminder it schedules.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
    /**
     * A path relative to the directory the tests run in.
     */
    static final File SERVER_ROOT = new File("stubs/adsserver");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AdsServer server;

    static AdsServer startServer(File root) throws Exception {
        AdsServer server = AdsServer.start(root);
        // serverBaseUrl is static, so it stays pointed at this server for later tests until the
        // next startServer call.
        AppConstants.serverBaseUrl = server.baseUrl();
        return server;
    }

    /** A server whose ad data is the stand-in's and whose config is the given text, or none. */
    private void startServerWithConfig(String config) throws Exception {
        File data = new File(folder.getRoot(), "www/serverdata");
        data.mkdirs();
        Files.copy(new File(SERVER_ROOT, "www/serverdata/getadsdata.php").toPath(), new File(data, "getadsdata.php").toPath());
        // With null no config file exists, and AdsServer answers that request with 404.
        if (config != null) {
            Files.write(new File(data, "defaultconfiguration.php").toPath(), config.getBytes());
        }
        server = startServer(folder.getRoot());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper while the fetches run in the background, until done or 10 s pass. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, 10 s, stopping as soon as done holds; the last idle runs
        // what a fetch posted after the final check.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static String stored(DataStore store) {
        return store.getData().get(0);
    }

    private static int isFrist() {
        // Default 1 when the key was never written.
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).getInt("isFrist", 1);
    }

    @Test
    public void firstLaunchStoresDataAndSchedulesReminderOnce() throws Exception {
        server = startServer(SERVER_ROOT);
        Context app = RuntimeEnvironment.getApplication();
        // Taken before launch so the alarm time can be bounded: after now and at most 3600000 ms,
        // one hour, later.
        long now = System.currentTimeMillis();
        Robolectric.buildActivity(AppActivity.class).setup();
        waitFor(() -> alarms().peekNextScheduledAlarm() != null);

        assertTrue(stored(new AdsDataStore(app)).contains("\"pkg_name\": \"com.example.fruitfall\""));
        assertTrue(stored(new ConfigStore(app)).contains("\"total_in_day\": \"2\""));
        assertEquals(0, isFrist());
        // getNextScheduledAlarm also removes this alarm, which is why the null check at the end
        // sees only alarms set by the second launch.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 3600000);
        assertEquals(ReminderReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // A second launch fetches the ad data again but not the config.
        new ConfigStore(app).saveData("kept");
        new AdsDataStore(app).saveData("old");
        Robolectric.buildActivity(AppActivity.class).setup();
        waitFor(() -> !"old".equals(stored(new AdsDataStore(app))));
        // The extra wait and idle give a config fetch, had the second launch started one, time to
        // overwrite "kept" before it is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored(new AdsDataStore(app)).contains("app_name"));
        assertEquals("kept", stored(new ConfigStore(app)));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void withoutNetworkNothingIsFetched() throws Exception {
        server = startServer(SERVER_ROOT);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(AppActivity.class).setup();
        // Nothing completes here to wait on, so a fixed pause precedes the checks that nothing was
        // stored or scheduled.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stored(new AdsDataStore(app)));
        assertEquals(1, isFrist());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void disabledConfigSetsNoAlarm() throws Exception {
        // The flag reads "True" with a capital T; the test expects this config to be stored and no
        // alarm to be set from it.
        startServerWithConfig("{\"is_service_enabled\": \"True\", \"total_in_day\": \"1\", \"time_rollout\": [\"9\"]}");
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(AppActivity.class).setup();
        // Waits on the stored config, as there is no alarm to wait for.
        waitFor(() -> stored(new ConfigStore(app)) != null);
        assertNotNull(stored(new ConfigStore(app)));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void failedConfigFetchFallsBackToDefault() throws Exception {
        // No config file, so that fetch fails; ConfigStore is then expected to hold null while a
        // reminder is still scheduled.
        startServerWithConfig(null);
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(AppActivity.class).setup();
        waitFor(() -> alarms().peekNextScheduledAlarm() != null);
        assertNotNull(stored(new AdsDataStore(app)));
        assertNull(stored(new ConfigStore(app)));
        assertNotNull(alarms().peekNextScheduledAlarm());
    }
}
