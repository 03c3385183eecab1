package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's listener; a() is called when an interstitial is closed.
 */
public class a_2 {
    public void a() {
    }
}
