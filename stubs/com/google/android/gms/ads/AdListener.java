package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's listener; onAdClosed() is called when an interstitial is closed.
 */
public class AdListener {
    public void onAdClosed() {
    }
}
