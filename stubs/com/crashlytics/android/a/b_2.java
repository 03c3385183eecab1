package com.crashlytics.android.a;

import android.util.Log;

/**
 * Stand-in for the analytics events kit: c() gives the started instance (null before the
 * analytics start), and a(m) records a content-view event to the log.
 */
public class b_2 {
    public static b_2 c() {
        return b.a.a.a.c.a(b_2.class);
    }

    public void a(m event) {
        Log.i("Analytics", "content view: " + event);
    }
}
