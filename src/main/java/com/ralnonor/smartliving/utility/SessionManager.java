package com.ralnonor.smartliving.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the application's settings and the logged in user's session in one SharedPreferences file.
 */
public class SessionManager {

	private static final String PREF_NAME = "SmartLivingPref";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * An unset key reads as an empty string, never null.
	 */
	public static String getStringSetting(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	/**
	 * Setting null clears the key.
	 */
	public static void setStringSetting(Context context, String key, String value) {
		if (value == null)
			getPreferences(context).edit().remove(key).commit();
		else
			getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBooleanSetting(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static void setBooleanSetting(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
