/*
 * Drives AppActivity under Robolectric with no active network, making its engine calls through
 * AndroidNDKHelper.ReceiveCppMessage and idling the main looper so posted work runs before each
 * check. Results are read from Robolectric shadows: started intents, dialogs, the finishing flag
 * and log lines under the Analytics, Ads and activity-class tags. AppActivity.interstitialAd is
 * static, so each test sees the one set by its latest launch.
 */
package com.galvefen.candyfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.support.exitpage.ExitActivity;
import com.easyndk.classes.AndroidNDKHelper;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The game host's jobs, with the native calls made through AndroidNDKHelper as the engine makes
 * them. No network here: the first-launch fetch is FirstLaunchTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static final String LISTING = "details?id=com.galvefen.candyfever";

    /**
     * Runs before every test, so each launch here sees no active network.
     */
    @Before
    public void engineWithoutNetwork() {
        AndroidNDKHelper.SetNDKReciever(null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Every call here sends an empty JSON object as its argument; idling afterwards runs whatever
     * the call posted to the main thread, such as a dialog or a started activity, before the test
     * reads it.
     */
    private static void nativeCall(String method) throws Exception {
        AndroidNDKHelper.ReceiveCppMessage(method, "{}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsBannerOverGameAndLoadsInterstitial() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Two children, with the banner expected at index 1, the later of the two and so drawn
        // above the first; another added view or a changed order breaks the cast below.
        assertEquals(2, content.getChildCount());
        TextView banner = (TextView) content.getChildAt(1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals("Ad: " + activity.getString(R.string.banner_ads), banner.getText().toString());
        assertTrue(AppActivity.interstitialAd.isLoaded());
        // Only the first Analytics line is checked, so the start message must come before any
        // other line under that tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.startsWith("started"));
    }

    @Test
    public void interstitialShowsAndReloadsAfterClosing() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Kept to compare by identity: closing the ad must replace the static field with a new,
        // loaded instance rather than reload this one.
        Object shown = AppActivity.interstitialAd;
        nativeCall("showInterstitialAd");
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(shown, AppActivity.interstitialAd);
        assertTrue(AppActivity.interstitialAd.isLoaded());
    }

    @Test
    public void shareOffersStoreLinkInChooser() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        nativeCall("shareApp");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the send intent, which is read back from its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the end is fixed, so any text may precede the listing URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/" + LISTING));
    }

    @Test
    public void rateOpensMarketElseWebListing() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        nativeCall("rateApp");
        // Robolectric does not check for a resolving activity by default, so the market intent is
        // started as is.
        assertEquals(Uri.parse("market://" + LISTING), shadowOf(activity).getNextStartedActivity().getData());

        Uri web = Uri.parse("http://play.google.com/store/apps/" + LISTING);
        // From here startActivity throws ActivityNotFoundException for any intent no activity
        // resolves; only the web listing is registered, so the market intent fails and the call
        // must fall back to the web URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        nativeCall("rateApp");
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void exitPageAnswers() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        nativeCall("openExitPage");
        ShadowActivity.IntentForResult exitPage = shadow.getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exitPage.intent.getComponent().getClassName());
        // The results below are fed back under this same intent.
        assertEquals(19999, exitPage.requestCode);
        // Cleared so the null check below sees only activities started by the result handling.
        shadow.clearNextStartedActivities();

        // Result code 0, RESULT_CANCELED, as a back press on the exit page gives, must leave the
        // activity running and start nothing.
        shadow.receiveResult(exitPage.intent, 0, null);
        assertFalse(activity.isFinishing());
        assertNull(shadow.getNextStartedActivity());

        shadow.receiveResult(exitPage.intent, 39999, null);
        assertEquals(Uri.parse("market://" + LISTING), shadow.getNextStartedActivity().getData());
        assertFalse(activity.isFinishing());

        // Sent last, because it leaves the activity finishing.
        shadow.receiveResult(exitPage.intent, 29999, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backIgnoredAndBannerFollowsLifecycle() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());

        // Cleared so only the banner lines from the lifecycle steps below are collected.
        ShadowLog.clear();
        // Trace: pause logs "banner paused", resume "banner resumed", pause again "banner paused",
        // stop nothing, destroy "banner destroyed", the four entries asserted below.
        controller.pause().resume().pause().stop().destroy();
        List<String> banner = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            banner.add(item.msg);
        }
        assertEquals(List.of("banner paused", "banner resumed", "banner paused", "banner destroyed"), banner);
    }

    @Test
    public void ratePromptOnThirdLaunchLogsButton() {
        // Clears AppRate's saved settings, launch count included, so the launches below count from
        // zero.
        AppRate.with(RuntimeEnvironment.getApplication()).clearSettingsParam();
        Robolectric.buildActivity(AppActivity.class).setup();
        Robolectric.buildActivity(AppActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Robolectric.buildActivity(AppActivity.class).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity logs the clicked button's which value under its class name; BUTTON_NEGATIVE
        // is -2, so the expected message is "-2".
        assertEquals(Integer.toString(DialogInterface.BUTTON_NEGATIVE), ShadowLog.getLogsForTag(AppActivity.class.getName()).get(0).msg);
    }
}
