package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's banner size; g is the smart banner: the screen's width, 50dp high.
 */
public class d_2 {
    public static final d_2 g = new d_2(-1, 50);

    final int widthDp;
    final int heightDp;

    d_2(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
