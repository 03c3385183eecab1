package com.galvefen.candyfever;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Keeps the latest text saved under one key in the app's private preferences, so a later
 * process (ReminderReceiver) reads what AppActivity stored. Saving null removes it.
 */
public class DataStore {
    SharedPreferences prefs;
    String key;

    DataStore(Context context, String key) {
        this.prefs = context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        this.key = key;
    }

    public void saveData(String data) {
        prefs.edit().putString(key, data).apply();
    }

    /**
     * The first entry is the stored text, null when none.
     */
    public ArrayList<String> getData() {
        ArrayList<String> data = new ArrayList<String>();
        data.add(prefs.getString(key, null));
        return data;
    }
}
