/*
 * Stand-in for the interstitial ad network, which can't be had here: it never has an ad, so
 * InterstitialHelperBase runs every pending action at once.
 */
package com.brarodex.fish.wallpaper;

import android.app.Activity;

public class InterstitialHelper extends InterstitialHelperBase
{
	@Override
	protected boolean isAdLoaded()
	{
		return false;
	}

	@Override
	protected boolean canShowAd()
	{
		return false;
	}

	@Override
	protected boolean showAd(final Activity activity)
	{
		return false;
	}

	@Override
	protected int getAdType()
	{
		return AdState.RUN_ON_CLOSE;
	}

	@Override
	protected void loadAd()
	{
	}
}
