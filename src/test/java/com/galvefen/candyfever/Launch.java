package com.galvefen.candyfever;

import adsserver.AdsServer;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: runs the ad-data server stand-in, points the app at it, launches AppActivity on
 * Robolectric, lets the first-launch fetches finish and prints what came up.
 * Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        AdsServer server = FirstLaunchTest.startServer(FirstLaunchTest.SERVER_ROOT);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        FirstLaunchTest.waitFor(() -> FirstLaunchTest.alarms().peekNextScheduledAlarm() != null);
        System.out.println("banner: " + activity.bannerAd.getText());
        System.out.println("interstitial loaded: " + AppActivity.interstitialAd.isLoaded() + ", unit " + activity.getString(R.string.interstitial_ads));
        System.out.println("stored ad data: " + new AdsDataStore(activity).getData().get(0));
        System.out.println("stored config: " + new ConfigStore(activity).getData().get(0));
        ShadowAlarmManager.ScheduledAlarm alarm = FirstLaunchTest.alarms().peekNextScheduledAlarm();
        System.out.println("reminder alarm: " + (alarm == null ? "none" : new Date(alarm.triggerAtTime)));
        server.stop();
    }
}
