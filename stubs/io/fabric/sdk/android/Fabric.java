package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the analytics framework's entry point: with(Context, kits...) starts it with those
 * kits, and getKit(Class) gives the started kit of a type (null before a start). Nothing is sent.
 */
public class Fabric {
    private static final List<Object> kits = new ArrayList<Object>();

    public static void with(Context context, Object... started) {
        kits.clear();
        kits.addAll(Arrays.asList(started));
        Log.i("Analytics", "started with " + kits.size() + " kits");
    }

    public static <T> T getKit(Class<T> type) {
        for (Object kit : kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
