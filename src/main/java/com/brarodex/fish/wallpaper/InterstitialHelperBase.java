/*
 * Base for interstitial ad helpers. Subclasses supply loading, showing and an ad type, and this
 * class decides when the caller's action runs relative to the ad. The type can run it before the
 * ad, right after showing it, on close, or on close or failure through onAdFinished and
 * onAdFailed. Each run also refreshes banners. The action is cleared once it runs, so it runs at
 * most once. A static receiver keeps the audio item sent with a paused playback state while
 * awaitingAudioItem is set.
 */
package com.brarodex.fish.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Abstracts the implementation of interstitial ad displays
 */

public abstract class InterstitialHelperBase
{
	/**
	 * Only one action waits at a time. Each showInterstitial call overwrites it, dropping an
	 * earlier action that never ran.
	 */
	private Runnable pendingAction;
	boolean adsEnabled = true;
	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, Intent intent)
		{
			if (intent != null)
			{
				final String action = intent.getAction();

				if ("".equals(action))
				{
					final String audioPlaybackStateName = intent.getStringExtra("");

					final AudioPlaybackState.AudioPlaybackStateValue playbackStateValue = AudioPlaybackState.AudioPlaybackStateValue.valueOf(audioPlaybackStateName);

					switch (playbackStateValue)
					{
						case Paused:
						{
							// Keeps only the first paused item after the flag is raised, then
							// lowers the flag.
							if (InterstitialHelperBase.awaitingAudioItem)
							{
								InterstitialHelperBase.pendingAudioItem = intent.getParcelableExtra("");
								InterstitialHelperBase.awaitingAudioItem = false;
							}
							break;
						}
						default:
						{
							break;
						}
					}
				}
			}
		}
	}
	static AudioItem pendingAudioItem;
	static boolean awaitingAudioItem;
	static Context appContext;
	static AudioServiceReceiver audioServiceReceiver;

	protected abstract boolean isAdLoaded();
	protected abstract boolean canShowAd();
	protected abstract boolean showAd(final Activity activity);
	protected abstract int getAdType();
	protected abstract void loadAd();

	protected void onAdDismissed()
	{

	}

	/**
	 * Runs the action before clearing it, so an action that throws stays pending.
	 */
	private void runPendingAction()
	{
		if (pendingAction != null)
		{
			pendingAction.run();
			pendingAction = null;
		}
	}

	protected final void onAdFinished()
	{
		// Called by subclasses when the ad closes. The action runs only for the two close-based
		// types.
		if ((getAdType() == AdState.RUN_ON_CLOSE) || (getAdType() == AdState.RUN_ON_CLOSE_OR_FAIL))
		{
			runPendingAction();
		}
		AdBannerHelper.refreshBanners();
	}

	protected final void onAdFailed()
	{
		if ((getAdType() == AdState.RUN_ON_CLOSE_OR_FAIL))
		{
			runPendingAction();
		}
		AdBannerHelper.refreshBanners();
	}

	/**
	 * Returns whether an ad was shown. With RUN_ON_CLOSE and a shown ad, the action waits for
	 * onAdFinished.
	 */
	public final boolean showInterstitial(final Activity activity, final Runnable action) {
		boolean rv = false;
		pendingAction = action;

		if (getAdType() == AdState.RUN_BEFORE_AD)
		{
			runPendingAction();
			AdBannerHelper.refreshBanners();
		}
		if (canShowAd())
		{
			rv = showAd(activity);
		}
		else
		{
			rv = false;
		}

		// When no ad can be shown, or showAd fails, the action still runs now, whatever the ad
		// type. For RUN_BEFORE_AD it has already been cleared, so it never runs twice.
		if (!rv || (getAdType() == AdState.RUN_AFTER_SHOW))
		{
			runPendingAction();
			AdBannerHelper.refreshBanners();
		}
		return (rv);
	}
}
