package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad network's banner view: a plain box that shows its unit id once loaded, and
 * logs its lifecycle (resume a(), pause b(), destroy c()). No ad network is reached.
 */
public class e extends TextView {
    private String adUnitId;

    public e(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 230, 120));
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
    }

    public void setAdSize(d_2 size) {
        float density = getResources().getDisplayMetrics().density;
        setMinHeight((int) (size.heightDp * density));
        setMinWidth(size.widthDp < 0 ? getResources().getDisplayMetrics().widthPixels : (int) (size.widthDp * density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(c_2 request) {
        setText("Ad: " + adUnitId);
        Log.i("Ads", "banner loaded " + adUnitId);
    }

    public void a() {
        Log.i("Ads", "banner resumed");
    }

    public void b() {
        Log.i("Ads", "banner paused");
    }

    public void c() {
        Log.i("Ads", "banner destroyed");
    }
}
