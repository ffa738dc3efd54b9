/*
 * A thin wrapper that reads and writes strings in the private "app_data" preferences file.
 */
package com.ximalaya.subting.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's key-value settings, kept in shared preferences. */
public class SharedPreferencesUtil {
	private final SharedPreferences preferences;

	private SharedPreferencesUtil(Context context) {
		preferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
	}

	/** The context's own preferences are cached by Android, so a light wrapper is made each time. */
	public static SharedPreferencesUtil getInstance(Context context) {
		return new SharedPreferencesUtil(context);
	}

	public String getString(String key) {
		// A missing key gives null.
		return preferences.getString(key, null);
	}

	public void saveString(String key, String value) {
		// apply updates the in-memory value at once and writes to disk in the background.
		preferences.edit().putString(key, value).apply();
	}
}
