/*
 * Shows the gallery's photos in a swipeable pager and lets the user toggle captions, share the
 * current photo or set it as wallpaper. Photos come from a string-array resource of asset file
 * names under a fixed asset folder, and the pager adapter, the share intent and the wallpaper
 * export all index that array by pager position. Setting a wallpaper first checks storage write
 * permission. Once it is granted, the asset is either streamed straight into WallpaperManager or
 * copied into public Pictures, registered with the media store and handed to an ACTION_ATTACH_DATA
 * chooser. A receiver registered in onCreate and unregistered in onDestroy shows a success toast
 * only for wallpaper changes this screen started, and caption visibility survives recreation under
 * the "CaptionState" key.
 */
package com.brarodex.fish.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brarodex.fish.wallpaper.ads.AdUnitIds;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery129589_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	
	/**
	 * Shared by every instance and used only by isParentReachable.
	 */
	private static AndromoActivity.ParentNavigationHelper navHelper = new AndromoActivity.ParentNavigationHelper();
	
	int currentIndex = -1;
	
	/**
	 * Whether the index passed in the launching Intent is applied to the pager
	 */
	private boolean applyIntentIndex = true;
	/**
	 * Evaluated once per instance at construction. It gates the wallpaper context-menu item, the
	 * wallpaper options item and setPhotoAsWallpaper.
	 */
	private boolean wallpaperSupported = !DeviceCapability.isWallpaperRestricted();
	/**
	 * Set to 2 by requestStoragePermissionAndSet. onRequestPermissionsResult handles only case 2,
	 * so the two must agree.
	 */
	private int permissionRequestCode;
	/**
	 * Gates both share menu entries and createShareIntent. Nothing in this class changes it.
	 */
	private boolean shareEnabled = true;
	/**
	 * Starting caption state when no saved state exists. When false, onCreateOptionsMenu also
	 * removes the captions toggle.
	 */
	private boolean captionsDefault = true;
	/**
	 * The same instance is registered in onCreate and unregistered in onDestroy, which is why it
	 * is final.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
	/**
	 * Set true just before WallpaperManager.setStream and reset after the toast or on failure.
	 * While it is false the receiver ignores wallpaper changes, so changes made by other apps show
	 * no toast.
	 */
	private boolean wallpaperSetPending = false;

	/**
	 * Non-static so that it can read and reset the activity's pending flag.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(final Context context, final Intent intent)
		{
			if (wallpaperSetPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Field initializers run in textual order, so this reads captionsDefault's value. onCreate and
	 * onRestoreInstanceState overwrite it, and the captions menu item flips it.
	 */
	private boolean captionsVisible = captionsDefault;

	private Uri exportPhotoToStorage(final int index, final boolean wallpaper)
	{
		File saveFile = null;
		Uri targetUri = null;

		final String sourceFilePath = getPhotoAssetPath(index);
		if (sourceFilePath != "")
		{
			Uri sourcePhotoUri = Uri.parse(sourceFilePath);

			String parentPath = null;

			File saveDir = null;

			if (sourcePhotoUri != null)
			{
				String sourceFilename = sourcePhotoUri.getLastPathSegment();
				// The extension keeps its leading dot, e.g. "reef.jpg" gives ".jpg".
				String extension = sourceFilename.substring(sourceFilename.lastIndexOf("."));

				// Wallpaper exports always use the base name "wallpaper" and keep the source
				// extension. Other exports keep the original file name.
				if (wallpaper)
				{
					if (sourceFilename != null && !"".equals(sourceFilename))
					{
						extension = sourceFilename.substring(sourceFilename.lastIndexOf("."));
						sourceFilename = "wallpaper";
					}
					else
					{
						extension = ".jpg";
						sourceFilename = "wallpaper";
					}
				}
				else
				{
					if (sourceFilename != null && !"".equals(sourceFilename))
					{
						// no need to do anything - we'll just preserve the original name
					}
					else
					{
						extension = ".jpg";
						sourceFilename = "image";
					}
				}

				// Copy the asset into the public pictures folder so that it can be referenced through the media store

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					// API 8 and up use the public Pictures directory. Older versions build a
					// Pictures folder under the external storage root, and both end in the same
					// app subfolder.
					saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Clown Fish Wallpaper");
				}
				else
				{
					parentPath = Environment.getExternalStorageDirectory() + File.separator + "Pictures";

					saveDir = new File(parentPath + File.separator + "Clown Fish Wallpaper");
				}

				// The result of mkdirs is not checked. If the folder cannot be made, opening the
				// output file throws an IOException, which is handled with the copy below.
				if (!saveDir.exists())
				{
					saveDir.mkdirs();
				}

				String targetPath = saveDir.getAbsolutePath();
				if (targetPath != null)
				{
					targetPath = uniqueFilePath(targetPath, sourceFilename, extension);
				}

				if (targetPath != null)
				{
					targetUri = Uri.parse(targetPath);

					if (targetUri != null)
					{
						saveFile = new File(targetUri.getPath());
					}
				}

				if (saveFile != null)
				{
					try
					{
						// AssetManager.openFd works only for assets stored uncompressed in the
						// APK. For others it throws an IOException, which lands in the catch
						// below.
						copyAssetToFile(getResources().getAssets().openFd(sourceFilePath), saveFile);

						// scan file and make it visible in the Android media gallery...
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
					}
					catch (IOException e)
					{
						// A partial copy is removed, so the caller finds no file and offers nothing.
						e.printStackTrace();
						saveFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}

		}

		// Callers must handle a null result here.
		return targetUri;
	}

	/**
	 * instantiateItem returns the fragment the adapter already holds for that position, or creates
	 * one. Out-of-range indexes are ignored, e.g. position + 1 from onPageScrolled on the last
	 * page.
	 */
	private void refreshPhotoCaption(int index, boolean visible, boolean withAnimation)
	{
		int pagerCount = pagerAdapter.getCount();
		PhotoViewerFragment photoFragment = null;

		if ((index >= 0) && (index < pagerCount))
		{
			photoFragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);
			if (photoFragment != null)
			{
				photoFragment.setCaptionVisible(visible, withAnimation);
			}
		}
	}

	private static String uniqueFilePath(String dir, String filename, String extension)
	{
		String finalFilename = filename + extension;
		File checkFile = new File(dir, finalFilename);

		int count = 0;
		while (checkFile.exists())
		{
			count++;
			finalFilename = filename + count + extension;
			checkFile = new File(dir, finalFilename);
		}

		// The scheme is added so the caller can parse this string as a Uri and take its path.
		return "file://" + dir + File.separator + finalFilename;

	}

	/**
	 * If write permission is already held, sets the current page as wallpaper at once. Otherwise
	 * it requests permission, after an explanation dialog when Android asks for a rationale, and
	 * the wallpaper is set later in onRequestPermissionsResult for whichever page is current then.
	 */
	private void requestStoragePermissionAndSet()
	{
		// Must match the case handled in onRequestPermissionsResult.
		permissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				final String message = getString(R.string.file_save_permission_request);
				final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
				{

					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						// Cancel shares this listener and falls to default, so declining the
						// explanation requests nothing and sets no wallpaper.
						switch (which)
						{
							case AlertDialog.BUTTON_POSITIVE:
							{
								ActivityCompat.requestPermissions(Gallery129589_Content.this,
										new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);

								break;
							}
							default:
							{
								break;
							}
						}
					}
				};

				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener);

				final AlertDialog alert = builder.create();

				alert.show();

			}
			else
			{

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		}
		else
		{
			// Permission is already held, so no callback will come and the wallpaper is set here.
			setPhotoAsWallpaper(viewPager.getCurrentItem());
		}

	}

	/**
	 * Streams the asset into the file in 8 KB chunks, creating or truncating it. Both streams are
	 * closed in finally, and an IOException thrown while closing replaces any exception from the
	 * copy itself.
	 */
	private static void copyAssetToFile(final AssetFileDescriptor asset, final File file) throws IOException
	{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try
		{
			final byte[] buf = new byte[8192];
			int len;
			in = new BufferedInputStream(asset.createInputStream());

			out = new BufferedOutputStream(new FileOutputStream(file));

			// read returns -1 at end of stream. Only len bytes are written because the last chunk
			// is usually shorter than the buffer.
			while ((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
			catch (IOException e2)
			{
				e2.printStackTrace();
				throw e2;
			}
		}
	}

	/**
	 * Wraps an ACTION_SEND of type image/jpeg in a chooser titled with the share_using string. The
	 * stream extra points at the app's asset provider, not at a file. It returns null when sharing
	 * is disabled.
	 */
	private Intent createShareIntent(final int index)
	{
		Intent shareIntent = null;

		if (shareEnabled)
		{
			Intent shareImageIntent = null;

			if (shareEnabled)
			{
				shareImageIntent = new Intent(Intent.ACTION_SEND);
				shareImageIntent.setType("image/jpeg");

				String sourceFilePath = getPhotoAssetPath(index);

				if (sourceFilePath != "")
				{
					// The Uri is the provider authority followed by the full asset path from
					// getPhotoAssetPath.
					Uri sourcePhotoUri = Uri
							.parse("content://com.brarodex.fish.wallpaper.provider.FileAssetProvider/" + sourceFilePath);

					shareImageIntent.putExtra(Intent.EXTRA_STREAM, sourcePhotoUri);
				}
				else
				{
					shareImageIntent = null;
				}
			}

			if (shareImageIntent != null)
			{
				shareIntent = Intent.createChooser(shareImageIntent, getString(R.string.share_using));
			}
		}
		return shareIntent;
	}

	/**
	 * Maps a pager position to its asset path inside the gallery's asset folder, e.g. entry
	 * "a.jpg" becomes "Gallery129589/gallery_749434_693820_129589/a.jpg". An out-of-range index
	 * returns the empty string.
	 */
	private String getPhotoAssetPath(final int index)
	{
		String photoFile = "";

		final Resources resources = getResources();

		// Same array as getCount and getItem use, so the index here matches the pager position.
		final String[] photoFiles = resources.getStringArray(R.array.Gallery129589_photo_files);

		if ((index >= 0) && (index < photoFiles.length))
		{
			final String relativeFile = photoFiles[index];

			if (relativeFile != "")
			{
				photoFile = "Gallery129589/gallery_749434_693820_129589/" + relativeFile;
			}

		}
		return photoFile;
	}

	/**
	 * Set photo as wallpaper
	 */
	private void setPhotoAsWallpaper(final int index)
	{

		// There are two routes. Below API 9 with no set-as support, the asset is streamed straight
		// into WallpaperManager. Otherwise it is exported, found or inserted in the media store,
		// and offered to other apps through ACTION_ATTACH_DATA.
		if (wallpaperSupported)
		{
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !FallbackHelper.supportsSetAs())
			{
				final String photoFile = getPhotoAssetPath(index);

				if (photoFile != "")
				{
					try {
						// Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
						// follows is recognised by the receiver. It is reset on failure so a
						// later, unrelated change shows no toast.
						wallpaperSetPending = true;
						try (final InputStream is = getResources().getAssets().open(photoFile)) {
							final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

							wallpaperManager.setStream(is);
						}

						// Logs once with the asset path as label and once without, giving both
						// per-photo and total counts.
						Analytics.logEvent("Photo", "Set as wallpaper", photoFile);
						Analytics.logEvent("Photo", "Set as wallpaper");

					} catch (IOException e1) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}

				}
			}
			else if ((wallpaperSupported))
			{
				final String photoFile = getPhotoAssetPath(index);

				if (photoFile != "")
				{
					// wallpaperSupported is true on this branch, so the export uses the
					// "wallpaper" base name.
					final Uri savedUri = exportPhotoToStorage(index, wallpaperSupported);
					Uri uri = null;
					File tempFile = new File(savedUri.getPath());

					String externalImagePath = tempFile.getAbsolutePath();

					// The scan broadcast sent during export may not have indexed the file yet. The
					// code first looks for a row whose DATA column equals the file's absolute
					// path, and inserts one itself if none is found.
					Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID },
							MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { externalImagePath }, null);
					if (cur != null && cur.moveToFirst())
					{
						int columnIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
						int photoId = cur.getInt(columnIdx);
						// The content Uri is EXTERNAL_CONTENT_URI with the row id appended.
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(photoId));

					}
					else
					{
						// Inserts only when the file exists. A copy that failed, and was deleted,
						// leaves uri null and nothing is offered.
						if (tempFile.exists())
						{
							final ContentValues values = new ContentValues();
							values.put(MediaStore.Images.ImageColumns.DATA, externalImagePath);

							uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
						}
					}
					// Closed on both branches, whether or not a row was found.
					if (cur != null)
					{
						cur.close();
					}

					if (uri != null)
					{
						// ACTION_ATTACH_DATA lets the user pick the app that applies the picture.
						// The "mimeType" extra repeats the type for receivers that read it from
						// extras.
						final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");

						// These flags give the chosen app temporary access to the media store Uri.
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						// The chooser is launched as a new task.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						Analytics.logEvent("Photo", "Set picture as", photoFile);
						Analytics.logEvent("Photo", "Set picture as");

						try
						{
							startActivity(chooser);
						}
						catch (ActivityNotFoundException e)
						{

							// No app handles the intent. The fallback helper is shown if one
							// exists; otherwise the photo is streamed straight into
							// WallpaperManager as on the older-API route.
							if (FallbackHelper.hasFallback())
							{
								FallbackHelper.showFallback(this);
							}
							else
							{
								try {
									if (photoFile != "")
									{
										try {
											wallpaperSetPending = true;
											try (final InputStream is = getResources().getAssets().open(photoFile)) {
												final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

												wallpaperManager.setStream(is);
											}

											Analytics.logEvent("Photo", "Set as wallpaper", photoFile);
											Analytics.logEvent("Photo", "Set as wallpaper");

										} catch (IOException e1) {
											wallpaperSetPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}

									}
								} catch (NullPointerException npe) {
									;
								}

							}

						}
					}

				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// The key may be missing, in which case captions default to visible. This repeats what
			// onCreate read from the same bundle.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * The page count is the length of the photo file array. It keeps a weak reference per position
	 * so the captions toggle can reach live fragments without keeping destroyed ones alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * Position → fragment. Filled by instantiateItem and cleared by destroyItem. Cleared
		 * entries stay in the map, but get() then returns null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			final WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null)
			{
				// Cleared so the captions loop in onOptionsItemSelected skips pages that were
				// destroyed.
				ref.clear();
			}
		}

		// Returns total number of pages.
		@Override
		public final int getCount()
		{
			// Re-reads the resource array on every call.
			return getResources().getStringArray(R.array.Gallery129589_photo_files).length;
		}

		// Returns the fragment to display for a particular page.
		@Override
		public final Fragment getItem(final int position)
		{
			// Titles and captions are indexed by the same position, so both arrays must be at
			// least as long as the file array. Each new fragment receives the current
			// captionsVisible, so pages built after a toggle start in the right state.
			PhotoViewerFragment fragment = null;

			final Resources resources = getResources();

			if (resources != null)
			{

				final String[] photoFiles = resources.getStringArray(R.array.Gallery129589_photo_files);
				final String[] photoTitles = resources.getStringArray(R.array.Gallery129589_photo_titles);
				final String[] photoCaptions = resources.getStringArray(R.array.Gallery129589_photo_captions);

				if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
				{
					final String photoTitle = photoTitles[position];
					final String photoCaption = photoCaptions[position];
					final String photoAsset = "Gallery129589/gallery_749434_693820_129589/" + photoFiles[position];

					fragment = PhotoViewerFragment.newInstance(photoAsset, photoTitle, photoCaption,
							captionsVisible, imageLoader);
				}
			}

			return (fragment);
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{ // here we can cache the item
			// The superclass returns the fragment it already holds for this position, or calls
			// getItem. Either way the weak reference is replaced with one to that fragment.
			Object object = super.instantiateItem(container, position);
			if (object != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment)object;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null)
				{
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return object;
		}
	}

	/**
	 * Both are assigned in onCreate. Every other method uses them without a null check.
	 */
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;

	/**
	 * One loader shared by every page fragment, passed in through getItem.
	 */
	private ImageLoader imageLoader = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery129589_activity_title);
		
		if (savedInstanceState != null)
		{
			// The key may be missing, in which case captions start visible.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionsVisible = captionsDefault;
		}

		imageLoader = ImageLoader.getInstance(this);

		final IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the whole life of the activity, and unregistered in onDestroy.
		registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		viewPager = findViewById(R.id.pager);

		// Converts 16 dp to pixels for the gap between pages, e.g. 32 px at density 2.0.
		final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
				.getDisplayMetrics());
		viewPager.setPageMargin((int)px);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		// Starts at the position passed in the Intent.
		if (applyIntentIndex)
		{
			int position = -1;
			final Bundle extras = getIntent().getExtras();

			if (extras != null)
			{
				// The launcher passes the start page in "index_position". When it is absent, the
				// value stays -1 and the pager stays on page 0.
				position = extras.getInt("index_position", -1);
			}

			if (position != -1)
			{
				// false jumps straight to the page without a scroll animation.
				viewPager.setCurrentItem(position, false);
			}
		}

		final LinearLayout linearLayout = findViewById(R.id.contentAdLayout);
		AdBannerHelper.loadBanner(this, linearLayout, AdUnitIds.CONTENT);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Items are told apart by group id, with 1 for wallpaper and 3 for share. Every item has
		// item id 0, so onContextItemSelected switches on the group.
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperSupported)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}

	}

	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		boolean processed = false;
		final int index = viewPager.getCurrentItem();

		if (index != -1)
		{
			final int groupId = item.getGroupId();
			switch (groupId)
			{
				case 1:
				{
					if (wallpaperSupported)
					{
						requestStoragePermissionAndSet();
					}
					processed = true;
					break;
				}

				// Group 2 is consumed without doing anything. No item in this class is added with
				// that group.
				case 2:
				{
					processed = true;
				}
					break;

				case 3:
				{

					if (shareEnabled)
					{
						final Intent intent = createShareIntent(index);

						if (intent != null)
						{
							startActivity(intent);
						}

					}

					processed = true;
					break;
				}

				default:
				{
					processed = super.onContextItemSelected(item);
				}
			}
		}
		else
		{
			processed = super.onContextItemSelected(item);
		}

		return processed;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean processed = false;
		int id = item.getItemId();
		switch (id)
		{
			// Flips the state, animates the current page's caption and switches the other held
			// pages instantly.
			case R.id.captions:
			{
				captionsVisible = !captionsVisible;

				int index = viewPager.getCurrentItem();
				refreshPhotoCaption(index, captionsVisible, true);

				// The current page was already animated above, and the other cached pages switch
				// instantly.
				for (int page = 0; page < pagerAdapter.getCount(); page++)
				{
					// Only pages whose weak reference still holds a fragment are updated. Pages
					// built later pick up captionsVisible in getItem.
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(page);
					PhotoViewerFragment photoFragment = null;
					if (ref != null)
					{
						photoFragment = (PhotoViewerFragment)ref.get();
					}

					if ((page != index) && photoFragment != null)
					{
						photoFragment.setCaptionVisible(captionsVisible, false);
					}
				}
				processed = true;
				break;
			}

			// Not checked against wallpaperSupported here, because onCreateOptionsMenu removes
			// this item when wallpaper is unsupported.
			case R.id.set_as_wallpaper:
			{
				requestStoragePermissionAndSet();
				processed = true;
				break;
			}

			case R.id.share:
			{
				startActivity(createShareIntent(viewPager.getCurrentItem()));
				processed = true;
				break;
			}

			default:
				processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		final MenuInflater inflater = getMenuInflater();
		// The inflated menu is trimmed to the enabled features. Share is then added in code with
		// the same R.id.share id that onOptionsItemSelected handles, and it is always shown as a
		// toolbar action.
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			if (!captionsDefault)
			{
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperSupported)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled)
		{
			final MenuItem mi = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (mi != null)
			{
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				mi.setIcon(R.drawable.ic_share_black_24dp);
			}

		}

		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	protected int getDetailOverridesResId()
	{
		// Swaps both unpinned detail styles for their pinned counterparts and leaves any other
		// style unchanged.
		int resId = super.getDetailOverridesResId();

		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		if (savedInstanceState != null)
		{
			// Read back by onCreate and onRestoreInstanceState under the same key.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}


	@Override
	protected void onPause()
	{

		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperChangedReceiver);
	}


	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected void setContentView() {
		// The layout must contain R.id.pager and R.id.contentAdLayout, which onCreate looks up.
		setContentView(R.layout.photo_main);
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public final void onPageScrollStateChanged(final int position)
	{

	}

	@Override
	public final void onPageSelected(final int position)
	{
		// Clears the pager's currentPageView on every page change before the caption is refreshed.
		viewPager.currentPageView = null;
		refreshPhotoCaption(position, captionsVisible, false);
	}

	@Override
	public final void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels)
	{
		// Refreshes the page being scrolled from and the next one, the two that can be on screen
		// while dragging. position + 1 past the end is ignored.
		refreshPhotoCaption(position, captionsVisible, false);
		refreshPhotoCaption(position + 1, captionsVisible, false);
	}

	@Override
	protected boolean isParentReachable()
	{
		return navHelper.isParentReachable(this, "material");
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery129589_activity_title);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Uses whichever page is current when the result arrives, not when the request was
				// made.
				setPhotoAsWallpaper(viewPager.getCurrentItem());
			}
			return;
		}

		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}
}
