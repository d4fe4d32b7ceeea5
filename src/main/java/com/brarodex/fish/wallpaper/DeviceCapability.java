package com.brarodex.fish.wallpaper;

import android.os.Build;

public final class DeviceCapability
{
	/**
	 * True where the platform offers apps no WallpaperManager (before API 5).
	 */
	public static boolean isWallpaperRestricted()
	{
		// ECLAIR is API 5, so only API 1 to 4 count as restricted.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
	}
}
