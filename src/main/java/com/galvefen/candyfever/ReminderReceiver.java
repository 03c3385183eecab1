/*
 * Handles each reminder alarm by posting a notification that promotes one app from the stored ad
 * data, then scheduling the next alarm from the stored config. The notification is built on a
 * worker thread kept alive by goAsync, while the rescheduling runs on the receiver's thread at the
 * same time. A per-date counter in shared preferences decides whether the next alarm falls today
 * or tomorrow, and a stored rotating index picks its hour from the config's slots. Parsing falls
 * back to a built-in schedule when the config cannot be read.
 */
package com.galvefen.candyfever;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.w("msg", "ReminderReceiver onReceive");
        // Create intent
        Intent mainIntent = new Intent(context, AppActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // ReminderScheduler.notificationId is used as the request code, and FLAG_UPDATE_CURRENT
        // updates the extras of a matching pending intent that already exists.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context,
                ReminderScheduler.notificationId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);



        // The images download on a worker thread, and goAsync keeps the broadcast alive until the
        // notification is posted. The count below includes this alarm's notification.
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationCompat.Builder builder = buildStoredNotification(context, pendingIntent);
                // Without readable ad data there is no app to promote and nothing is posted.
                if (builder != null) {
                    Notification notification = builder.build();
                    ReminderScheduler.getNotificationManager(context).notify(ReminderScheduler.notificationId, notification);
                }
                result.finish();
            }
        }).start();

        // Only the first stored config entry is read; "" + turns a null entry into the text null,
        // which parseSchedule cannot read as an object, so the default schedule is used.
        ConfigStore configStore = new ConfigStore(context);
        Log.w("msg", "data config -" + configStore.getData().get(0));
        String configDataFromDataPool = "" + configStore.getData().get(0);
        ReminderConfig scheduleConfig = parseSchedule(configDataFromDataPool);
        Calendar cal = Calendar.getInstance();
        // The key carries today's date in dd-MM-yyyy form, so each calendar day starts its own
        // counter at 0 and older days' keys stay in place.
        SimpleDateFormat dtf = new SimpleDateFormat("dd-MM-yyyy");
        String curDate = dtf.format(cal.getTime());
        int totalSentInDay = readIntPref(context, "totalSentToday" + curDate, 0);
        // The count is raised before the comparison, so it includes this alarm; apply() updates
        // the in-memory preferences at once, so the read-back sees the new value. With
        // total_in_day 3, the first and second alarms give 1 and 2 and stay today, and the third
        // gives 3 and moves to tomorrow.
        saveIntPref(context, "totalSentToday" + curDate, totalSentInDay + 1);
        totalSentInDay = readIntPref(context, "totalSentToday" + curDate, 0);

        // When the config disables reminders, no new alarm is set and the chain of alarms ends
        // here.
        if (scheduleConfig.isEnabled()) {
            // Both branches advance the slot index through nextReminderHour; computeTriggerTime
            // sets the hour without comparing it with the current time.
            if (totalSentInDay < scheduleConfig.getTotalPerDay()) {
                //today

                ReminderScheduler.scheduleAlarmAt(context, computeTriggerTime(0, nextReminderHour(context, scheduleConfig)));

            } else {
                //tomorrow


                ReminderScheduler.scheduleAlarmAt(context, computeTriggerTime(1, nextReminderHour(context, scheduleConfig)));

            }
            // Runs after the new alarm time is stored, in both branches.
            ReminderScheduler.applySchedule(context);
        }


    }

    /**
     * Picks one app from the stored ad data. Only the first stored entry is read. Returns null
     * when no app can be read.
     */
    public NotificationCompat.Builder buildStoredNotification(Context context, PendingIntent intent) {
        // As with the config, "" + turns a null first entry into the text null, which fails to
        // parse, so no app is found and null is returned.
        AdsDataStore adsDataStore = new AdsDataStore(context);
        Log.w("msg", "data from storage -" + adsDataStore.getData().get(0));
        String dataFromDataPool = "" + adsDataStore.getData().get(0);
        AppInfo appInfo = parseRandomApp(context, dataFromDataPool);
        if (appInfo == null) {
            return null;
        }
        return buildNotification(appInfo.getAppName(), appInfo.getAppDesc(), appInfo.getBannerUrl(), appInfo.getIconUrl(), appInfo.getPkgName(), context);
    }

    /**
     * Runs on the receiver's worker thread and blocks on each image download in turn. A failed
     * download leaves out the big-picture style, and a gift drawable becomes the large icon.
     */
    public NotificationCompat.Builder buildNotification(final String title, String msg, final String urlLarge, final String urlSmall, final String pkgName, final Context context) {
        // One gift drawable is drawn per notification and used as placeholder, error image and
        // fallback large icon, so all of them match.
        final int randomGiftResource = randomGiftIcon();
        NotificationCompat.Builder nc = new NotificationCompat.Builder(context);
        PendingIntent contentIntent = null;
        // Tapping the notification opens the promoted package's market: page.
        contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)),
                PendingIntent.FLAG_UPDATE_CURRENT);
        nc.setContentTitle(title);
        nc.setContentText(msg);
        nc.setSmallIcon(randomSmallGiftIcon());
        // The sound is the raw resource notify, addressed through an android.resource URI built
        // from this package name.
        nc.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notify));
        nc.setAutoCancel(true);
        nc.setContentIntent(contentIntent);
        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
        bigStyle.setBigContentTitle(title);
        bigStyle.setSummaryText(msg);
        Bitmap bigIcon = null;
        Bitmap image = null;
        // The download runs in an AsyncTask, and get() blocks this worker thread until the task
        // returns; the image is resized to 720 by 400.
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap result = null;
                try {
                    // A failed download throws IOException here, which is caught and leaves the
                    // result null.
                    result = Picasso.with(context).load(urlLarge).resize(720, 400).placeholder(randomGiftResource).error(randomGiftResource).get();
                } catch (IOException e) {
                }
                return result;
            }

        };

        try {
            // get waits for the download to finish.
            image = task.execute().get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }
        // Without the banner image the notification keeps the default text style.
        if (image != null) {
            bigStyle.bigPicture(image);
            nc.setStyle(bigStyle);
        }

        nc.setShowWhen(true);
        nc.setPriority(NotificationCompat.PRIORITY_HIGH);
        // The second download, resized to 200 by 200, is waited on the same way after the first
        // has finished.
        AsyncTask<Void, Void, Bitmap> task1 = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap result = null;
                try {
                    result = Picasso.with(context).load(urlSmall).resize(200, 200).placeholder(randomGiftResource).error(randomGiftResource).get();
                } catch (IOException e) {
                }
                return result;
            }

        };

        try {
            bigIcon = task1.execute().get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }
        // The fallback large icon is decoded from the same gift drawable drawn at the start.
        if (bigIcon != null) {
            nc.setLargeIcon((bigIcon));
        } else {
            nc.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    randomGiftResource));
        }

        Calendar cal = Calendar.getInstance();
        // The event id combines the time to the minute with the app title.
        SimpleDateFormat dtf = new SimpleDateFormat("HH:mm dd-MM-yyyy");
        String curDt = dtf.format(cal.getTime());
        //Log the shown notification as an analytics event, initializing analytics first if needed
        try {
            // If Answers is not set up in this process, for example when the alarm starts a
            // process in which AppActivity has not run, getInstance fails and Fabric is started
            // here before one retry.
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Inbuilt").putContentType("Inbuilt").putContentId("Inbuilt  " + curDt + " app -" + title));
        } catch (Exception e) {
            Fabric.with(context, new Answers(), new Crashlytics());
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Inbuilt").putContentType("Inbuilt").putContentId("Inbuilt  " + curDt + " app -" + title));
        }
        return nc;
    }

    /**
     * nextInt((length - 1) - 0 + 1) + 0 reduces to nextInt(6), an index from 0 to 5, so any of the
     * six drawables can be picked.
     */
    public int randomGiftIcon() {
        int[] giftArreyGroup = {R.drawable.gift_1, R.drawable.gift_2, R.drawable.gift_3, R.drawable.gift_4, R.drawable.gift_5, R.drawable.gift_6};
        int rnd = new Random().nextInt((giftArreyGroup.length - 1) - 0 + 1) + 0;
        return giftArreyGroup[rnd];
    }

    /**
     * Same draw as randomGiftIcon, over the six small drawables.
     */
    public int randomSmallGiftIcon() {
        int[] giftSmallArreyGroup = {R.drawable.gift_small_1, R.drawable.gift_small_2, R.drawable.gift_small_3, R.drawable.gift_small_4, R.drawable.gift_small_5, R.drawable.gift_small_6};
        int rnd = new Random().nextInt((giftSmallArreyGroup.length - 1) - 0 + 1) + 0;
        return giftSmallArreyGroup[rnd];
    }

    /**
     * Draws uniformly; if at least one listed app is not installed, it keeps drawing until it
     * lands on one that is not, and if every app is installed the first draw is kept. The list
     * must not be empty, since size 0 gives offset -1 and nextInt(0) throws.
     */
    public int pickRandomAppIndex(Context context, ArrayList<AppInfo> appInfoList) {
        Log.w("msg", "getting random app");
        int randomAppGroup;
        //Offset is currently appInfoList.size()-1
        int offset = appInfoList.size() - 1;
        randomAppGroup = new Random().nextInt((offset - 0) + 1) + 0;
        Log.w("msg", "random no is " + randomAppGroup + appInfoList.get(randomAppGroup).getAppName());
        //Only re-pick while some listed app is still not installed
        boolean hasNotInstalled = false;
        for (AppInfo appInfo : appInfoList) {
            if (!isAppInstalled(context, appInfo.getPkgName())) {
                hasNotInstalled = true;
                break;
            }
        }
        // Draws are independent, so the same index can repeat; with 1 uninstalled app among 4,
        // each draw hits it with chance 1/4.
        while (hasNotInstalled && isAppInstalled(context, appInfoList.get(randomAppGroup).getPkgName())) {
            Log.w("msg", "random no is " + randomAppGroup + appInfoList.get(randomAppGroup).getAppName() + "  installed try next");
            randomAppGroup = new Random().nextInt((offset - 0) + 1) + 0;
            Log.w("msg", "random no is " + randomAppGroup + appInfoList.get(randomAppGroup).getAppName());
        }
        Log.w("msg", "random no is " + randomAppGroup + appInfoList.get(randomAppGroup).getAppName() + " not installed");
        return randomAppGroup;

    }

    /**
     * Uses the same preferences file as AppActivity, so the daily counters and the slot index sit
     * next to its isFrist flag.
     */
    public int readIntPref(Context context, String sType, int sDefault) {
        SharedPreferences prefs = context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(sType, sDefault);
    }

    public void saveIntPref(Context context, String sType, int sValue) {
        SharedPreferences.Editor editor = context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(sType, sValue);
        editor.apply();
    }

    /**
     * Parses like AppActivity.parseRemoteConfig; a non-numeric total_in_day throws
     * NumberFormatException, which the second clause catches, so it also yields the defaults.
     */
    public ReminderConfig parseSchedule(String json) {
        ArrayList<String> arrayList = new ArrayList<String>();
        boolean isEnabled = false;
        int totalPerDay = 0;
        JSONArray timeRolloutArray;
        ReminderConfig returnVal;
        try {
            JSONObject scheduleObj = new JSONObject(json);
            isEnabled = String.valueOf(scheduleObj.get("is_service_enabled").toString()).matches("true");
            totalPerDay = Integer.parseInt(scheduleObj.get("total_in_day").toString());
            timeRolloutArray = new JSONArray(scheduleObj.get("time_rollout").toString());
            for (int i = 0; i < timeRolloutArray.length(); i++) {
                arrayList.add("" + timeRolloutArray.get(i).toString());
            }
            returnVal = new ReminderConfig(isEnabled, totalPerDay, arrayList);
        } catch (JSONException e) {
            returnVal = defaultSchedule();
        } catch (Exception e) {
            returnVal = defaultSchedule();
        }
        return returnVal;
    }

    /**
     * The fallback schedule used both for unreadable config and for an empty slot list in
     * nextReminderHour.
     */
    public ReminderConfig defaultSchedule() {
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("9");
        arrayList.add("13");
        arrayList.add("20");
        return new ReminderConfig(true, 1, arrayList);
    }

    /**
     * Only the hour and minute are set, so seconds and milliseconds carry over from now; at
     * 14:37:20 with dayOffset 1 and hour 9 the result is tomorrow at 09:00:20. Adding to
     * DAY_OF_MONTH rolls over month and year ends.
     */
    public long computeTriggerTime(int dayOffset, int scheduleHour) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.add(Calendar.DAY_OF_MONTH, dayOffset);
        cal.set(Calendar.HOUR_OF_DAY, scheduleHour);
        cal.set(Calendar.MINUTE, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Expects two levels of objects: each top-level value is an object whose every value is an
     * array of app objects, each with app_name, icon_url, banner_url, pkg_name and app_desc. A
     * parse error stops the walk but keeps the apps already collected. Empty text or no collected
     * apps gives null.
     */
    public AppInfo parseRandomApp(Context context, String json) {
        ArrayList<AppInfo> appInfoList;
        String appInfoObjNames;
        String calltobActionNames;
        JSONObject packageNamesObjects;
        JSONArray innerJSONArray;
        JSONObject packageInnerObject;
        AppInfo returnVal = null;

        if (json.length() != 0) {
            appInfoList = new ArrayList<AppInfo>();
            try {
                JSONObject appInfoTop = new JSONObject(json);
                for (int i = 0; i < appInfoTop.length(); i++) {
                    appInfoObjNames = appInfoTop.names().getString(i);
                    packageNamesObjects = new JSONObject(appInfoTop.get(appInfoObjNames).toString());
                    for (int j = 0; j < packageNamesObjects.length(); j++) {
                        calltobActionNames = packageNamesObjects.names().getString(j);
                        innerJSONArray = packageNamesObjects.getJSONArray(calltobActionNames);
                        for (int k = 0; k < innerJSONArray.length(); k++) {
                            packageInnerObject = new JSONObject(innerJSONArray.get(k).toString());
                            appInfoList.add(new AppInfo(packageInnerObject.getString("app_name"),
                                    packageInnerObject.getString("icon_url"),
                                    packageInnerObject.getString("banner_url"),
                                    packageInnerObject.getString("pkg_name"),
                                    packageInnerObject.getString("app_desc"), "", "", "", ""));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (appInfoList.size() > 0) {
                // Duplicates by name are removed before the draw, so an app listed under several
                // keys is not more likely to be picked.
                appInfoList = removeDuplicateApps(appInfoList);
                int appIndex = pickRandomAppIndex(context, appInfoList);
                return appInfoList.get(appIndex);
            }
        }
        return returnVal;
    }

    /**
     * Returns the slot at the stored index and advances the index, wrapping to 0 after the last
     * slot; e.g. slots 9, 13, 20 with index 2 return 20 and store 0. An index past a shorter list
     * starts again at 0, and no slots at all use the default ones. Slots must parse as integers.
     */
    public int nextReminderHour(Context context, ReminderConfig scheduleConfig) {
        ArrayList<String> reminderHours = scheduleConfig.getTimeSlots();
        if (reminderHours.isEmpty()) {
            reminderHours = defaultSchedule().getTimeSlots();
        }
        // A stored index beyond a shorter slot list is reset here before use, as the doc comment
        // describes.
        int nextTime = readIntPref(context, "nextNTime", 0);
        if (nextTime >= reminderHours.size()) {
            nextTime = 0;
        }
        if ((nextTime + 1) < reminderHours.size()) {
            saveIntPref(context, "nextNTime", (nextTime + 1));
        } else {
            saveIntPref(context, "nextNTime", 0);
        }
        return Integer.parseInt(reminderHours.get(nextTime));
    }


    //Keeps only the first entry for each app name
    public ArrayList<AppInfo> removeDuplicateApps(ArrayList<AppInfo> appInfoList) {
        ArrayList<AppInfo> returnList = new ArrayList<AppInfo>();
        ArrayList<String> appRemoveDupFilter = new ArrayList<String>();
        for (int j = 0; j < appInfoList.size(); j++) {
            // Names are compared with equals, so names that differ only in case count as different
            // apps; the order of first appearance is kept.
            if (!appRemoveDupFilter.contains(appInfoList.get(j).getAppName())) {
                appRemoveDupFilter.add("" + appInfoList.get(j).getAppName());
                returnList.add(appInfoList.get(j));
            }
        }
        return returnList;
    }

    //Returns true if the package is installed on the phone
    public boolean isAppInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;

        try {
            // getApplicationInfo throws NameNotFoundException for a package it does not know, and
            // that exception is the signal for not installed.
            pm.getApplicationInfo(pkgName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


}
