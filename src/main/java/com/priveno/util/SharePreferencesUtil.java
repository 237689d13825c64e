/*
 * Static helpers that read and write single string or int values in one private SharedPreferences
 * file, hwr_setting_file, fetched from the given Context on each call.
 */
package com.priveno.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferencesUtil {

	public static final String SP_SETTING_FILE = "hwr_setting_file";
	
	public static void writeString(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(SP_SETTING_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit() writes synchronously before returning, so calling this on the main thread
		// blocks on disk I/O.
		editor.commit();
	}
	
	public static void writeInt(Context context, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(SP_SETTING_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static int readInt(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(SP_SETTING_FILE, Context.MODE_PRIVATE);
		// A missing key yields -1, so a stored -1 cannot be told apart from absence; readString
		// likewise falls back to an empty string.
		return preferences.getInt(key, -1);
	}
	
	public static String readString(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(SP_SETTING_FILE, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}
}
