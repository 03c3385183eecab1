package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's ad request; its builder a_2 makes one with a().
 */
public class c_2 {
    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
