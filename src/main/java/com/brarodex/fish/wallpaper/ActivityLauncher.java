package com.brarodex.fish.wallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens through the app's interstitial helper, which runs the start by its ad rules.
 */
public final class ActivityLauncher
{
	private static final InterstitialHelperBase interstitialHelper = new InterstitialHelper();

	/**
	 * The start is deferred to the helper: the intent opens only when the helper runs this
	 * runnable.
	 */
	public static void start(final Activity activity, final Intent intent)
	{
		interstitialHelper.showInterstitial(activity, new Runnable()
		{
			@Override
			public void run()
			{
				activity.startActivity(intent);
			}
		});
	}
}
