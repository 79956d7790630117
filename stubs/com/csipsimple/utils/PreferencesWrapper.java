/*
 * Stand-in for the SIP stack's preferences helper (that library is not served by any registry),
 * over the app's default shared preferences.
 */
package com.csipsimple.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesWrapper {
	private final SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean hasAlreadySetup() {
		return prefs.getBoolean("has_already_setup", false);
	}

	/** Drops every stored preference, so each one reads as its default again. */
	public void resetAllDefaultValues() {
		prefs.edit().clear().commit();
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
