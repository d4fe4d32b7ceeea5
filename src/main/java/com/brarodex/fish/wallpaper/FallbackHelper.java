package com.brarodex.fish.wallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's settings for the fallback routes of setting a wallpaper. With both off, an old
 * platform and a device where no app takes ATTACH_DATA get the photo streamed straight into
 * WallpaperManager.
 */
public final class FallbackHelper
{
	/**
	 * Whether old platforms also take the ATTACH_DATA route.
	 */
	public static boolean supportsSetAs()
	{
		return false;
	}

	/**
	 * Whether the system's wallpaper picker is opened when no app takes ATTACH_DATA.
	 */
	public static boolean hasFallback()
	{
		// IndexTest's streamed-wallpaper case relies on this returning false.
		return false;
	}

	public static void showFallback(final Activity activity)
	{
		// A chooser over ACTION_SET_WALLPAPER lets the user pick among the installed wallpaper
		// pickers.
		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
				activity.getString(R.string.set_as_chooser_title)));
	}
}
