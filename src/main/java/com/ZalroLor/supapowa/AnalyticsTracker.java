/*
 * Writes each event to the log at info level under the AnalyticsTracker tag, its parts joined by "
 * / ": trackEvent("a", "b", "c") logs "a / b / c", and a null part shows as "null".
 */
package com.ZalroLor.supapowa;

import android.util.Log;

/**
 * Stand-in for the analytics service: each event is written to the log, nothing is sent.
 */
public final class AnalyticsTracker {

	private static final String TAG = "AnalyticsTracker";

	public static void trackEvent(String category, String action, String label)
	{
		Log.i(TAG, category + " / " + action + " / " + label);
	}

	public static void trackAction(String category, String action)
	{
		Log.i(TAG, category + " / " + action);
	}
}
