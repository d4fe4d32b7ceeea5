package com.brarodex.fish.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * The app's one image loader: decodes photos from the assets through Glide and keeps the
 * drawables in a memory cache, so a photo shown again needs no second decode.
 */
public class ImageLoader
{
	private static ImageLoader instance;

	private final Context appContext;
	private final LruCache<String, BitmapDrawable> memoryCache;

	private ImageLoader(final Context context)
	{
		appContext = context;
		// An eighth of the heap, in kilobytes.
		memoryCache = new LruCache<String, BitmapDrawable>((int)(Runtime.getRuntime().maxMemory() / 1024 / 8))
		{
			@Override
			protected int sizeOf(final String key, final BitmapDrawable drawable)
			{
				// Sizes in KB to match the budget: a 1024 x 768 ARGB_8888 bitmap counts 1024 * 768
				// * 4 / 1024 = 3072.
				return drawable.getBitmap().getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageLoader getInstance(final Context context)
	{
		if (instance == null)
		{
			// The application context, so the process-wide instance never holds an activity.
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the cached drawable at once, or null while the photo is loaded and handed to the
	 * task.
	 */
	public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadTask task)
	{
		final BitmapDrawable cached = memoryCache.get(assetPath);
		// Each miss starts its own Glide request, even for a path already being loaded.
		if (cached == null)
		{
			Glide.with(appContext).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
					.into(new SimpleTarget<Bitmap>()
					{
						@Override
						public void onResourceReady(final Bitmap bitmap, final GlideAnimation<? super Bitmap> animation)
						{
							final BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(), bitmap);
							memoryCache.put(assetPath, drawable);
							// Cached before delivery, so the next bind of the same path is a hit.
							task.onLoaded(drawable);
						}
					});
		}
		// Null on a miss; the caller must then wait for the task.
		return cached;
	}
}
