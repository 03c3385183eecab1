package com.galvefen.candyfever;

import android.content.Context;

/**
 * The ad data fetched by AppActivity, read by ReminderReceiver.
 */
public class AdsDataStore extends DataStore {
    public AdsDataStore(Context context) {
        super(context, "adsData");
    }
}
