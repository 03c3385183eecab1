package com.galvefen.candyfever;

import android.content.Context;

/**
 * The reminder config fetched by AppActivity (null after a failed fetch), read by ReminderReceiver.
 */
public class ConfigStore extends DataStore {
    public ConfigStore(Context context) {
        super(context, "configData");
    }
}
