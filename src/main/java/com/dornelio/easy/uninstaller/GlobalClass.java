/*
 * Keeps app-wide static state: shared app entries, a date range set once if unset, and two
 * settings reloaded from default preferences on every init call.
 */
package com.dornelio.easy.uninstaller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dornelio.easy.uninstaller.model.AppEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GlobalClass {
	public static ArrayList<AppEntry> appEntries = new ArrayList<AppEntry>();

	public static final String QM_ID = "YOUR_CLIENT_ID";
	public static final String QM_SECRET = "YOUR_CLIENT_SECRET";
	public static final String QM_SCOPES = "writemeasurements";

	public static Date rangeStart;
	public static Date rangeEnd;

	public static boolean showServiceEnabled;
	public static int syncInterval;

	public static void init(Context context) {
		final Calendar cal = Calendar.getInstance();

		// Default range: the last day up to now
		if (rangeEnd == null)
			rangeEnd = cal.getTime();
		// Uses the same calendar instant, so if rangeEnd was already set, rangeStart still becomes
		// one day before now, not one day before rangeEnd.
		if (rangeStart == null) {
			cal.add(Calendar.DAY_OF_YEAR, -1);
			rangeStart = cal.getTime();
		}

		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		GlobalClass.showServiceEnabled = pref.getBoolean("showServiceEnabled",
				false);
		// Stored as a string preference; a missing value gives 2, and a non-numeric value makes
		// Integer.valueOf throw.
		GlobalClass.syncInterval = Integer.valueOf(pref.getString(
				"syncInterval", "2"));
	}
}
