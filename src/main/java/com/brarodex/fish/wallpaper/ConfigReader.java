package com.brarodex.fish.wallpaper;

import android.content.Context;

/**
 * Reads the app's settings from its resources.
 */
public final class ConfigReader
{
	/**
	 * The photo index's display mode: 0 a list, 1 a grid.
	 */
	public static int readDisplayMode(final Context context)
	{
		// Returned as stored; values other than 0 and 1 are not checked here.
		return context.getResources().getInteger(R.integer.photo_index_display_mode);
	}
}
