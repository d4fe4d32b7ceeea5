package com.brarodex.fish.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded photo on the view that asked for it, unless the view has moved on to another
 * photo since (its tag no longer names this one).
 */
public class ImageLoadTask
{
	private final ImageView view;
	private final String assetPath;

	public ImageLoadTask(final ImageView view, final String assetPath)
	{
		this.view = view;
		this.assetPath = assetPath;
	}

	public void onLoaded(final BitmapDrawable drawable)
	{
		// The tag is the recycling guard: a view rebound to another path drops this result.
		if (assetPath.equals(view.getTag()))
		{
			view.setImageDrawable(drawable);
			// A cleared tag makes any later delivery a no-op.
			view.setTag(null);
		}
	}
}
