package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's banner size; SMART_BANNER is the screen's width, 50dp high.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int widthDp;
    final int heightDp;

    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
