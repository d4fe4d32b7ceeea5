package com.brarodex.fish.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: idling, menus, and reading what the app wrote or sent. */
final class Helpers
{
	/**
	 * Runs queued main-looper work; dialogs, toasts and started activities appear only after this.
	 */
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles for up to 10 s until the condition holds: Glide decodes on threads of its own. */
	static void waitFor(final BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; (i < 1000) && !condition.getAsBoolean(); i++)
		{
			idle();
			Thread.sleep(10);
		}
		// Fails the test if the condition still doesn't hold after all rounds.
		assertTrue(condition.getAsBoolean());
	}

	/** Long-presses the view and returns the items of the context menu that opens. */
	static ListView longPress(final View view)
	{
		assertTrue(view.performLongClick());
		idle();
		// Robolectric shows the context menu as the latest dialog, a list of the menu items.
		return ((AlertDialog)ShadowDialog.getLatestDialog()).getListView();
	}

	static void choose(final ListView menu, final int position)
	{
		menu.performItemClick(null, position, 0);
		// Lets the chosen item's work, such as a started chooser, take effect.
		idle();
	}

	/** The intent offered by the chooser that the activity started last, checking its action. */
	static Intent chosen(final Activity activity, final String action)
	{
		// Each call consumes one recorded start, so successive calls read successive starts.
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, offered.getAction());
		return offered;
	}

	static File wallpaperCopy(final String name)
	{
		// Where the app's wallpaper copies land, under the public Pictures folder.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Clown Fish Wallpaper/" + name);
	}

	static byte[] asset(final String path) throws IOException
	{
		return readAll(RuntimeEnvironment.getApplication().getAssets().open(path));
	}

	/** A pixel of the asset's photo, decoded as the app decodes it. */
	static int assetPixel(final String path) throws IOException
	{
		final byte[] photo = asset(path);
		// Probes pixel (5, 5), so the photo must be at least 6 x 6 px.
		return BitmapFactory.decodeByteArray(photo, 0, photo.length).getPixel(5, 5);
	}

	static byte[] readAll(final InputStream in) throws IOException
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; )
		{
			out.write(buffer, 0, n);
		}
		// Closes the stream it was given.
		in.close();
		return out.toByteArray();
	}
}
