package com.brarodex.fish.wallpaper;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** InterstitialHelperBase: when the pending action runs, and the audio item it keeps. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest
{
	/** An ad network whose ad type and ad availability the test sets. */
	private static class Network extends InterstitialHelperBase
	{
		final int adType;
		final boolean hasAd;
		Activity shownOn;

		Network(final int adType, final boolean hasAd)
		{
			this.adType = adType;
			this.hasAd = hasAd;
		}

		/**
		 * Loaded, showable and shown all follow one flag, so a test picks ad or no ad.
		 */
		@Override protected boolean isAdLoaded() { return hasAd; }
		@Override protected boolean canShowAd() { return hasAd; }
		/**
		 * Records the activity so run() can check the ad was shown there.
		 */
		@Override protected boolean showAd(final Activity activity) { shownOn = activity; return hasAd; }
		@Override protected int getAdType() { return adType; }
		@Override protected void loadAd() { }
	}

	/**
	 * A one-slot array so the lambda can count.
	 */
	private final int[] runs = {0};
	private final Runnable action = () -> runs[0]++;
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	/** Shows an ad with the action, ends the ad the given way, and returns how often the action ran. */
	private int run(final Network network, final boolean adCloses)
	{
		runs[0] = 0;
		assertEquals(network.hasAd, network.showInterstitial(activity, action));
		// With no ad, showAd is never reached.
		assertSame(network.hasAd ? activity : null, network.shownOn);
		final int beforeEnd = runs[0];
		if (adCloses)
		{
			network.onAdFinished();
		}
		else
		{
			network.onAdFailed();
		}
		// Once before the end is 1 * 10 + 1 = 11; once only on close is 0 * 10 + 1 = 1.
		return beforeEnd * 10 + runs[0];
	}

	@Test
	public void pendingActionRunsOnceByTheAdTypesRule()
	{
		// Two digits: runs before the ad ends, runs in all. Each type, with an ad, closed or failed.
		assertEquals(11, run(new Network(AdState.RUN_BEFORE_AD, true), true));
		assertEquals(11, run(new Network(AdState.RUN_AFTER_SHOW, true), true));
		assertEquals(1, run(new Network(AdState.RUN_ON_CLOSE, true), true));
		assertEquals(0, run(new Network(AdState.RUN_ON_CLOSE, true), false));
		assertEquals(1, run(new Network(AdState.RUN_ON_CLOSE_OR_FAIL, true), true));
		assertEquals(1, run(new Network(AdState.RUN_ON_CLOSE_OR_FAIL, true), false));
		// With no ad, the action runs at once, whatever the type, and never again.
		assertEquals(11, run(new Network(AdState.RUN_ON_CLOSE_OR_FAIL, false), false));
		assertEquals(11, run(new Network(AdState.RUN_BEFORE_AD, false), true));
		// An ad that can be shown but fails to show counts as none.
		final Network failing = new Network(AdState.RUN_ON_CLOSE, true)
		{
			// canShowAd says yes but the show itself fails.
			@Override protected boolean showAd(final Activity activity) { return false; }
		};
		runs[0] = 0;
		assertFalse(failing.showInterstitial(activity, action));
		// The action still ran once, at once.
		assertEquals(1, runs[0]);
	}

	/** A broadcast from the audio service, read without the extras' names. */
	private static Intent audioState(final String state, final AudioItem item)
	{
		// The getters ignore the extra's name, so any key reads this state and item.
		return new Intent("")
		{
			@Override
			public String getStringExtra(final String name)
			{
				return state;
			}

			@SuppressWarnings("unchecked")
			@Override
			public <T extends Parcelable> T getParcelableExtra(final String name)
			{
				return (T)item;
			}
		};
	}

	@Test
	public void audioReceiverKeepsThePausedItemOnlyWhileOneIsAwaited()
	{
		final InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
		final AudioItem paused = new AudioItem();
		// Static state: reset so earlier tests don't leak in.
		InterstitialHelperBase.pendingAudioItem = null;
		InterstitialHelperBase.awaitingAudioItem = true;

		receiver.onReceive(RuntimeEnvironment.getApplication(), audioState("Playing", new AudioItem()));
		// A playing item is not kept.
		assertNull(InterstitialHelperBase.pendingAudioItem);
		receiver.onReceive(RuntimeEnvironment.getApplication(), audioState("Paused", paused));
		assertSame(paused, InterstitialHelperBase.pendingAudioItem);
		// Keeping one item ends the wait.
		assertFalse(InterstitialHelperBase.awaitingAudioItem);
		receiver.onReceive(RuntimeEnvironment.getApplication(), audioState("Paused", new AudioItem()));
		// A later pause no longer replaces it.
		assertSame(paused, InterstitialHelperBase.pendingAudioItem);
	}
}
