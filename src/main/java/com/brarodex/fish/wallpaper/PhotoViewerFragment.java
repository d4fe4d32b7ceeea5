/*
 * Builds one pager page that shows a photo from the assets with its title and caption, and shows
 * or hides the caption panel. newInstance packs the asset path, the texts and the caption flag
 * into the arguments Bundle and hands the shared ImageLoader in directly. onCreateView reads the
 * arguments back, uses the loader singleton when none was handed in, and tags the ImageView with
 * the asset path so that a late load lands only if the view still wants that photo.
 * setCaptionVisible writes the flag back into the arguments, so a view built later, after
 * recreation too, starts in the latest state.
 */
package com.brarodex.fish.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo pager: the photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment
{
	/**
	 * Keys into the arguments Bundle, which the fragment manager restores on recreation; the
	 * loader and captionPanel fields are not restored.
	 */
	private static final String ARG_ASSET_PATH = "assetPath";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTION_VISIBLE = "captionVisible";

	/**
	 * Passed in by newInstance instead of through the arguments, because ImageLoader is neither
	 * Parcelable nor Serializable.
	 */
	private ImageLoader loader;
	/**
	 * Null until onCreateView runs, so setCaptionVisible checks it and can be called on a page
	 * whose view does not exist yet.
	 */
	private View captionPanel;

	public static PhotoViewerFragment newInstance(final String assetPath, final String title, final String caption,
			final boolean captionVisible, final ImageLoader loader)
	{
		final Bundle args = new Bundle();
		args.putString(ARG_ASSET_PATH, assetPath);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);

		final PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		fragment.loader = loader;
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final Bundle args = getArguments();
		final View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);

		((TextView)view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
		((TextView)view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
		captionPanel = view.findViewById(R.id.caption_panel);
		captionPanel.setVisibility(args.getBoolean(ARG_CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);

		// A fragment that the system recreated has no loader handed in.
		if (loader == null)
		{
			loader = ImageLoader.getInstance(getActivity());
		}
		final String assetPath = args.getString(ARG_ASSET_PATH);
		final ImageView photo = view.findViewById(R.id.photo);
		// The tag records which photo this view is waiting for; ImageLoadTask.onLoaded compares
		// against it and clears it on a match.
		photo.setTag(assetPath);
		final BitmapDrawable drawable = loader.loadDrawable(assetPath, new ImageLoadTask(photo, assetPath));
		// On a cache hit the drawable comes back at once and no load starts, so the view is filled
		// here and its tag cleared; on a miss the view stays tagged until the Glide callback
		// arrives.
		if (drawable != null)
		{
			photo.setImageDrawable(drawable);
			photo.setTag(null);
		}

		// A long press on the photo opens the activity's menu of Set as wallpaper and Share.
		registerForContextMenu(photo);
		return view;
	}

	public void setCaptionVisible(final boolean visible, final boolean animate)
	{
		// Stored even when no view exists, so that this page's next onCreateView applies the new
		// state.
		getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);

		// Acts only when the panel's shown state differs from the one asked for, so repeated calls
		// start no fade. Example: visible true on a GONE panel fades alpha from 0 to 1 over 300 ms
		// and makes it VISIBLE.
		if ((captionPanel != null) && ((captionPanel.getVisibility() == View.VISIBLE) != visible))
		{
			if (animate)
			{
				final AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
				fade.setDuration(300);
				captionPanel.startAnimation(fade);
			}
			captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
