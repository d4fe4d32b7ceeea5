/*
 * Stand-in for the banner ad network, which can't be had here: no ad ever fills a banner, so its
 * layout is hidden.
 */
package com.brarodex.fish.wallpaper;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdBannerHelper
{
	public static void loadBanner(final Activity activity, final LinearLayout layout, final String adUnitId)
	{
		if (layout != null)
		{
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * No banner is shown, so there is nothing to reload.
	 */
	public static void refreshBanners()
	{
	}
}
