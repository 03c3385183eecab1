package com.crashlytics.android;

/**
 * Stand-in for the crash-reporting kit handed to the analytics start; it reports nothing.
 */
public class Crashlytics {
}
