/*
 * Reads and writes boolean flags in one private SharedPreferences file. A key that was never
 * written reads as false, and writes go through apply(), which saves to disk asynchronously.
 */
package com.android.smartapps.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class ReadWriteManager {

    private SharedPreferences preferences;

    public ReadWriteManager(Context context) {
        preferences = context.getSharedPreferences("QuranUrduAudio", Context.MODE_PRIVATE);
    }

    public boolean readBooleanFromPreference(String key) {
        return preferences.getBoolean(key, false);
    }

    public void writeBooleanToPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
