/*
 * Wraps one private preferences file named aeps, so every DataSource reads and writes the same
 * values and a setting saved on one screen is seen on the next.
 */
package com.seltelin.aeps.datacache;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's saved settings (scanners, capture settings, merchant data) in its SharedPreferences. */
public class DataSource {
    public ShardPreferences shardPreferences;

    public DataSource(Context context) {
        shardPreferences = new ShardPreferences(context.getSharedPreferences("aeps", Context.MODE_PRIVATE));
    }

    public static class ShardPreferences {
        private final SharedPreferences preferences;

        ShardPreferences(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public String getValue(String key) {
            // A key never set gives null, which isValidString treats as no value.
            return preferences.getString(key, null);
        }

        public void set(String key, String value) {
            // apply writes to disk in the background, but the new value is visible to reads at
            // once.
            preferences.edit().putString(key, value).apply();
        }
    }
}
