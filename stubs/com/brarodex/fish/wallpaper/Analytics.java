/*
 * Stand-in for the analytics service, which can't be had here: events are written to the Android
 * log and go nowhere else.
 */
package com.brarodex.fish.wallpaper;

import android.util.Log;

public final class Analytics
{
	private static final String TAG = "Analytics";

	public static void logEvent(final String category, final String action, final String label)
	{
		Log.i(TAG, category + " / " + action + " / " + label);
	}

	public static void logEvent(final String category, final String action)
	{
		Log.i(TAG, category + " / " + action);
	}
}
