package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

/**
 * Stand-in for the analytics events kit: getInstance() gives the started instance (null
 * before the analytics start), and logContentView records a content-view event to the log.
 */
public class Answers {
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Analytics", "content view: " + event);
    }
}
