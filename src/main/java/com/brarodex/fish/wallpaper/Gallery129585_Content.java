/*
 * Shows a swipeable gallery of photos bundled as app assets, with one PhotoViewerFragment per page
 * built from three parallel string arrays of filenames, titles and captions. A shared
 * captionsVisible flag is applied to the visible pages as the user scrolls or toggles captions,
 * and it is saved and restored with the instance state. Menu and context-menu items share the
 * current photo through a content URI or set it as wallpaper. For wallpaper, a storage-permission
 * check runs first; the asset is then copied into the public pictures folder, registered with the
 * media store and offered through an attach-data chooser, and streaming the asset straight to
 * WallpaperManager is the fallback. A receiver registered in onCreate and unregistered in
 * onDestroy turns the wallpaperSetPending flag into a success toast when the system reports a
 * wallpaper change.
 */
package com.brarodex.fish.wallpaper;

import android.Manifest;
import android.app.Dialog;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery129585_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Passed to requestPermissions and matched in onRequestPermissionsResult, so both sides must
	 * use this value.
	 */
	private static final int MY_PERMISSIONS_REQUEST_WALLPAPER = 2;

	PhotoPagerAdapter pagerAdapter;
	int lastPosition = -1;
	PhotoViewPager viewPager;
	/**
	 * Set before the rationale dialog is shown, because the dialog's listener reads this field
	 * when the user confirms.
	 */
	private int permissionRequestCode;
	private boolean restorePositionEnabled = true;
	/**
	 * Computed once when the activity is constructed. It decides whether the wallpaper menu items
	 * exist and whether setAsWallpaper does anything.
	 */
	private boolean wallpaperEnabled = !DeviceCapability.isWallpaperRestricted();
	private boolean shareEnabled = true;
	private boolean captionsDefault = true;
	
	/**
	 * Kept in a field so that the same instance registered in onCreate can be unregistered in
	 * onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set to true only just before a direct WallpaperManager stream set, and cleared on failure or
	 * after the receiver shows its toast. The chooser route leaves it unchanged, so only a direct
	 * set produces the success toast.
	 */
	private boolean wallpaperSetPending = false;
	
	/**
	 * Static, so every instance of this activity shares one helper.
	 */
	private static AndromoActivity.ParentNavigationHelper navigationHelper = new AndromoActivity.ParentNavigationHelper();
	/**
	 * This initial value is overwritten in onCreate, either from saved state or from
	 * captionsDefault.
	 */
	private boolean captionsVisible = captionsDefault;
	/**
	 * Null until onCreate. getItem hands it to every fragment it creates.
	 */
	private ImageLoader imageLoader = null;
	
	private Uri exportPhotoToStorage(int offset, boolean isWallpaper)
	{
		String assetFileUrl = getPhotoAssetPath(offset);
		String assetLastSegment;
		String filePathUrl;
		Uri newFile = null;
		File copyToFile = null;
		String filenameSegment = "image";
		String filenameExt = ".jpg";
		
		if(assetFileUrl != "")
		{
			Uri filesUri = Uri.parse(assetFileUrl);
			if(filesUri != null)
			{
				assetLastSegment = filesUri.getLastPathSegment();
				// The extension keeps its dot; for example, "fish1.png" gives ".png".
				filenameExt = assetLastSegment.substring(assetLastSegment.lastIndexOf("."));
				if(isWallpaper)
				{
					filenameSegment = "wallpaper";
					if((assetLastSegment == null) || ("".equals(assetLastSegment)))
					{
						// No base filename to use.
						// Set a default before building unique filename with counter suffix.
						filenameExt = ".jpg";
					}
					else
					{
						// Base filename will be wallpaper with extension from asset.
						filenameExt = assetLastSegment.substring(assetLastSegment.lastIndexOf("."));
					}
				}
				else
				{
					if((assetLastSegment == null) || ("".equals(assetLastSegment)))
					{
						// No base filename to use.
						// Set a default before building unique filename with counter suffix.
						filenameSegment = "image";
						filenameExt = ".jpg";
					}
					else
					{
						filenameSegment = assetLastSegment;
					}
				}
				
				File picturesPath;
				// From Froyo on, the platform's public pictures directory is used. Older versions
				// build the same folder path by hand under external storage.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
				{
					picturesPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator+"Clown Fish Wallpaper");
				}
				else
				{
					picturesPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Clown Fish Wallpaper");
				}

				// The folder and any missing parents are created before uniqueFileUrl probes for
				// names inside it.
				if(!picturesPath.exists())
				{
					picturesPath.mkdirs();
				}
				
				filePathUrl = picturesPath.getAbsolutePath();
				if(filePathUrl != null)
				{
					// Make a file URI for saving new image file to Media storage.
					filePathUrl = uniqueFileUrl(filePathUrl, filenameSegment, filenameExt);
				}
				
				if(filePathUrl != null)
				{
					newFile = Uri.parse(filePathUrl);
					if(newFile != null)
					{
						copyToFile = new File(newFile.getPath());
					}
				}
				
				if(copyToFile != null)
				{
					try
					{
						// AssetManager.openFd throws an IOException for assets stored compressed
						// in the package, which sends control to the catch below.
						copyAssetToFile(getResources().getAssets().openFd(assetFileUrl), copyToFile);
						// The scan broadcast tells the media scanner about the new file. It is
						// skipped when the copy throws, but newFile is still returned because it
						// was assigned before the try; the partial copy is removed, so the caller
						// finds no file and offers nothing.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFile));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						copyToFile.delete();
						Toast.makeText(Gallery129585_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
		return newFile;
	}
	
	private static String uniqueFileUrl(String pixPath, String filenameSegment, String filenameExt)
	{
		int fileIndex = 0;
		File testFile = new File(pixPath, filenameSegment + filenameExt);
		String filenameSpec = filenameSegment + filenameExt;
		while(testFile.exists())
		{
			fileIndex++;
			filenameSpec = filenameSegment + fileIndex + filenameExt;
			testFile = new File( pixPath, filenameSpec);
		}
		
		return ("file://" + pixPath + File.separator + filenameSpec);
	}
	
	/**
	 * Every wallpaper request goes through here. With the permission already granted, it sets the
	 * current page at once. Otherwise it shows a rationale dialog or requests the permission
	 * directly, and the outcome arrives later in onRequestPermissionsResult.
	 */
	private void checkPermissionThenSetWallpaper()
	{
		permissionRequestCode = MY_PERMISSIONS_REQUEST_WALLPAPER;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String rationaleString = getString(R.string.file_save_permission_request);
				
				// One listener serves both buttons. Cancel leaves the permission ungranted and
				// nothing further happens.
				DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case Dialog.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery129585_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
								break;
							case Dialog.BUTTON_NEGATIVE:
								// Do nothing.
								break;
						}
					}
				};
				
				new AlertDialog.Builder(this)
						.setMessage(rationaleString)
						.setPositiveButton(android.R.string.ok, actionListener)
						.setNegativeButton(android.R.string.cancel, actionListener)
						.create()
						.show();
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_WALLPAPER);
			}
		}
		else
		{
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}
	
	/**
	 * Only the first grant result is checked, because a single permission is requested. A denial
	 * does nothing. The page used is the one current when the result arrives, which may differ
	 * from the page shown when the request was made.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case MY_PERMISSIONS_REQUEST_WALLPAPER:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsWallpaper(viewPager.getCurrentItem());
				}
				break;
			}
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * Provides one page per entry in the filenames array. fragmentRefs maps positions to weak
	 * references so the caption toggle can reach live fragments without keeping them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }
		
		@Override
		public int getCount()
		{
			// The count is read from resources on every call rather than cached.
			return getResources().getStringArray(R.array.Gallery129585_photo_files).length;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Returns null when resources or any of the three arrays are missing. Otherwise it
			// indexes all three arrays by position, so the titles and captions arrays must be at
			// least as long as the filenames array.
			Fragment fragment = null;
			String filename = "";
			String title = "";
			String caption = "";
			
			Resources appResources = getResources();
			if(appResources != null)
			{
				String[] assetFilenames = appResources.getStringArray(R.array.Gallery129585_photo_files);
				String[] assetTitles = appResources.getStringArray(R.array.Gallery129585_photo_titles);
				String[] assetCaptions = appResources.getStringArray(R.array.Gallery129585_photo_captions);
				if((assetFilenames != null) && (assetTitles != null) && (assetCaptions != null))
				{
					title = assetTitles[position];
					caption = assetCaptions[position];
					
					// This prefix must match the one in getPhotoAssetPath, because sharing and
					// wallpaper resolve the same asset through that method.
					filename = "Gallery129585/gallery_749434_693820_129585/" + assetFilenames[position];
					fragment = PhotoViewerFragment.newInstance(filename, title, caption, captionsVisible, imageLoader);
				}
			}
			
			return(fragment);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// FragmentStatePagerAdapter returns the fragment it already holds for this position,
			// or creates one through getItem. That is why setFragmentCaptions can use this call to
			// look up a page. The cast assumes every page is a PhotoViewerFragment.
			Object fragment = super.instantiateItem(container, position);
			if(fragment!=null)
			{
				PhotoViewerFragment f = (PhotoViewerFragment)fragment;
				WeakReference<Fragment> wr = fragmentRefs.get(position);
				// The old reference for this position is cleared before being replaced, so the map
				// holds one reference per position.
				if (wr != null) wr.clear();
				fragmentRefs.put(position, new WeakReference<Fragment>(f));
			}
			return fragment;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The map entry stays in place but is cleared, so later lookups get a reference whose
			// get() returns null.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> wr = fragmentRefs.get(position);
			if (wr != null) wr.clear();
		}
	}
	
	/**
	 * The bounds check makes out-of-range pages a no-op. For example, scrolling on the last page
	 * asks for position + 1, which equals getCount() and is skipped.
	 */
	private void setFragmentCaptions(int page, boolean show, boolean animate)
	{
		if((page >= 0) && (page < pagerAdapter.getCount()))
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, page);
			if(fragment != null)
			{
				fragment.setCaptionVisible(show, animate);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		// Do nothing.
	}
	
	/**
	 * Returns the asset path relative to the assets root, or the empty literal when the position
	 * is out of range or the filename entry is empty. Callers test for that literal before using
	 * the result.
	 */
	private String getPhotoAssetPath(int position)
	{
		String result = "";
		String[] photoList = getResources().getStringArray(R.array.Gallery129585_photo_files);
		if(position >= 0 && position < photoList.length && photoList[position] != "")
		{
			// Photo asset loading only requires path relative to the app's "assets" folder (the root of the asset system).
			result = "Gallery129585/gallery_749434_693820_129585/" + photoList[position];
		}
		
		return result;
	}

	/**
	 * Copies the asset in 8192-byte chunks until read returns -1. Closing the buffered output
	 * flushes it, so a failure during close is also rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File toFile) throws IOException
	{
		InputStream inputReader = null;
		OutputStream outputWriter = null;
		try
		{
			byte[] buffer = new byte[8192];
			inputReader = new BufferedInputStream(asset.createInputStream());
			outputWriter = new BufferedOutputStream(new FileOutputStream(toFile));
			int bytesRead;
			while ((bytesRead = inputReader.read(buffer)) != -1)
			{
				outputWriter.write(buffer, 0, bytesRead);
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
				if(inputReader!=null)
				{
					inputReader.close();
				}
				if(outputWriter!=null)
				{
					outputWriter.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Returns null when sharing is disabled or the page has no asset. Otherwise it returns a
	 * chooser wrapping an ACTION_SEND intent.
	 */
	private Intent createShareIntent(int position)
	{
		Intent result = null;
		
		if (shareEnabled)
		{
			Intent share = null;
			
			if (shareEnabled)
			{
				share = new Intent(Intent.ACTION_SEND);
				String photoFileUri = getPhotoAssetPath(position);
				share.setType("image/jpeg");
				if (photoFileUri != "")
				{
					share.putExtra(Intent.EXTRA_STREAM, Uri.parse( "content://com.brarodex.fish.wallpaper.provider.FileAssetProvider/"+photoFileUri));
				}
				else
				{
					share = null;
				}
			}
			
			if (share != null)
			{
				result = Intent.createChooser(share, getString(R.string.share_using));
			}
		}
		
		return result;
	}

	/**
	 * Takes one of two routes. Below Gingerbread, without set-as support, it streams the asset
	 * straight to WallpaperManager. Otherwise it exports the file, resolves a media-store URI for
	 * it and launches an attach-data chooser. If the chooser cannot start, it uses
	 * FallbackHelper's own fallback when one exists and the direct stream when not. The caller
	 * must already have checked the storage permission.
	 */
	private void setAsWallpaper(int position)
	{
		if(wallpaperEnabled)
		{
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.supportsSetAs())
			{
				// Set the asset stream directly as wallpaper.
				String pixassetPath = getPhotoAssetPath(position);
				if(pixassetPath != "")
				{
					try
					{
						// Set before the stream is handed over, so the receiver sees the flag when
						// the wallpaper-changed broadcast arrives.
						wallpaperSetPending = true;
						// try-with-resources closes the asset stream once setStream returns or
						// throws.
						try (InputStream inStream = (getResources().getAssets().open(pixassetPath)))
						{
							WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
							myWallpaperManager.setStream(inStream);
						}
						Analytics.logEvent("Photo", "Set as wallpaper", pixassetPath);
						Analytics.logEvent("Photo", "Set as wallpaper");
					}
					catch (IOException e)
					{
						wallpaperSetPending = false;
						Toast.makeText(Gallery129585_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if(wallpaperEnabled )
			{
				// Copy asset file to local Media storage and set wallpaper as URI attachment.
				// The permission check is deferred to the caller.

				Uri localUri = null;
				String pixassetPath = getPhotoAssetPath(position);
				if(pixassetPath != "")
				{
					// wallpaperEnabled is true on this route, so the exported file is named
					// "wallpaper" plus the asset's extension.
					Uri intentDataUri = exportPhotoToStorage(position, wallpaperEnabled);
					File file = new File(intentDataUri.getPath());
					String filePath = file.getAbsolutePath();

					// Looks for an existing media row whose DATA column equals the exported path.
					// If one is found, its id is used, for example id 42 gives
					// EXTERNAL_CONTENT_URI/42. If not, a row is inserted, but only when the file
					// exists, which means the copy succeeded.
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID },
							MediaStore.Images.ImageColumns.DATA + "=? ",
							new String[] { filePath }, null);

					if (cursor != null && cursor.moveToFirst())
					{
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						localUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					else
					{
						if ( file.exists() )
						{
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);
							localUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					// The cursor is closed on both branches, after its id has been read.
					if (cursor != null)
					{
						cursor.close();
					}

					// Without a media URI, the request ends silently.
					if(localUri != null)
					{
						String attachmentMimeType = "image/*";
						Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						// URI is a media URI to pass to Wallpaper Manager or other Set As - handler.
						setAsIntent.setDataAndType(localUri, attachmentMimeType);
						setAsIntent.putExtra("mimeType", attachmentMimeType);
						// The grant flags let whichever handler is chosen open the media URI. The
						// "mimeType" extra repeats the type for handlers that read it from extras.
						setAsIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	
						Intent forChooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
						forChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Analytics.logEvent("Photo", "Set picture as", pixassetPath);
						Analytics.logEvent("Photo", "Set picture as");
	
						try
						{
							startActivity(forChooser);
						}
						catch(ActivityNotFoundException activityNotFound)
						{
							// No activity could handle the chooser.
	
							if(FallbackHelper.hasFallback())
							{
								// FallbackHelper's own fallback takes priority over the direct
								// stream set below.
								FallbackHelper.showFallback(this);
							}
							else{
								
								try
								{
									// Fallback: set the asset stream directly as wallpaper.
									if(pixassetPath != "")
									{
										try
										{
											wallpaperSetPending = true;
											try (InputStream inStream = (getResources().getAssets().open(pixassetPath)))
											{
												WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
												myWallpaperManager.setStream(inStream);
											}
											Analytics.logEvent("Photo", "Set as wallpaper", pixassetPath);
											Analytics.logEvent("Photo", "Set as wallpaper");
										}
										catch (IOException e)
										{
											wallpaperSetPending = false;
											Toast.makeText(Gallery129585_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch(NullPointerException e)
								{
									// Ignored.
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Called repeatedly during a swipe. Applying the flag without animation to both the current
	 * page and the next keeps the two partly visible pages in step.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Apply the caption state to the current and the next page.
		setFragmentCaptions(position, captionsVisible, false);
		setFragmentCaptions(position + 1, captionsVisible, false);
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public void onPageSelected(int position)
	{
		// There has been a page change.
		viewPager.currentPageView = null;
		// Pages created after a toggle already get the flag from getItem. This call covers a
		// selected page that already exists.
		setFragmentCaptions(position, captionsVisible, false);
	}
	
	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared static helper, passing the "material" key.
		return navigationHelper.isParentReachable(this, "material");
	}

	/**
	 * Runs for every wallpaper change while registered, including changes made by other apps. It
	 * toasts only when a direct set is pending and then clears the flag, so each attempt produces
	 * at most one toast.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(wallpaperSetPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
	
	/* Android LIFECYCLE ****************************************************************************************************************************************************************** */
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// -1 means no starting page was requested, and the pager keeps its default page.
		int initialPage = -1;
		
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery129585_activity_title);
		
		if(savedInstanceState != null)
		{
			// Defaults to true when the saved bundle has no "CaptionState" key. The flag is
			// restored before the adapter exists, so the first fragments get the correct value.
			captionsVisible = savedInstanceState.getBoolean("CaptionState",true);
		}
		else
		{
			captionsVisible = captionsDefault;
		}
		
		imageLoader = ImageLoader.getInstance(this);
		
		// Register for wallpaper-changed broadcasts to confirm a pending wallpaper set.
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(wallpaperReceiver, wallpaperFilter);
	
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.pager);
		
		// Set margin between adjacent pages in the ViewPager (in dp)
		int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMarginPx);
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		if(restorePositionEnabled)
		{
			// Start at the position passed in the intent, if any.
			Bundle extras = getIntent().getExtras();
			if(extras!=null)
			{
				int intentPosition = extras.getInt("index_position", -1);
				if(intentPosition!=-1)
				{
					initialPage = intentPosition;
				}
			}
			
			if(initialPage != -1)
			{
				// Jumps without a smooth scroll. ViewPager clamps an out-of-range index to the
				// valid page range.
				viewPager.setCurrentItem(initialPage, false);
			}
		}
		
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdBannerHelper.loadBanner(this, contentAdLayout, AdUnitIds.CONTENT);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery129585_activity_title);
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
	protected int getDetailOverridesResId()
	{
		int result = super.getDetailOverridesResId();
		// Maps each unpinned detail style to its pinned counterpart. Any other style is returned
		// unchanged.
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (result == R.style.DetailOverrides_UnpinnedNoImage)
		{
			result = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return result;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if(savedInstanceState != null)
		{
			captionsVisible = savedInstanceState.getBoolean("CaptionState",true);
		}
		
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Always call the superclass so it can save the view hierarchy
		super.onSaveInstanceState(outState);
		
		if(outState != null)
		{
			// This key must match the reads in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}
	
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		switch(item.getItemId())
		{
			case R.id.captions:
			{
				// The current page is animated and other live pages are updated directly. Pages
				// whose fragments were collected pick up the new flag from getItem when they are
				// recreated.
				captionsVisible = !captionsVisible;
				int currentPage = viewPager.getCurrentItem();
				// Animate the caption change on the current view page.
				setFragmentCaptions(currentPage, captionsVisible, true);
				// Update captions on the other pages without animation.
				for(int page = 0; page < pagerAdapter.getCount(); page++)
				{
					// The reference may be missing or already cleared by destroyItem, and both
					// cases give a null fragment.
					WeakReference<Fragment> wr = pagerAdapter.fragmentRefs.get(page);
					PhotoViewerFragment otherFrag = (PhotoViewerFragment)(wr!=null ? wr.get() : null);
					if(page != currentPage)
					{
						if(otherFrag != null)
						{
							otherFrag.setCaptionVisible(captionsVisible, false);
						}
					}
				}
			}
			break;
			
			case R.id.set_as_wallpaper:
			{
				checkPermissionThenSetWallpaper();
			}
			break;
			
			case R.id.share:
			{
				startActivity(createShareIntent(viewPager.getCurrentItem()));
			}
			break;
			
			default:
			{
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	protected void onStart()
	{
		// The activity is about to become visible.
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		// The activity has become visible (it is now "resumed").
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		// Another activity is taking focus (this activity is about to be "paused").
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		// The activity is no longer visible (it is now "stopped")
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		// The activity is about to be destroyed.
		super.onDestroy();
		// The receiver registered in onCreate is released here. It stays registered for the
		// activity's whole lifetime, so it also fires while the activity is stopped.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	/* CONTEXT MENU **************************************************************************************************************************************************************** */
	
	@Override
	public void onCreateContextMenu( ContextMenu menu, android.view.View v, ContextMenu.ContextMenuInfo menuInfo )
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if(wallpaperEnabled)
		{
			// The group id, not the item id, tells the items apart in onContextItemSelected: 1
			// means wallpaper and 3 means share. Both items use item id 0.
			menu.add(1,0,0,R.string.photo_context_menu_wallpaper);
		}
		if(shareEnabled)
		{
			menu.add(3,0,0,R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean result;

		int position = viewPager.getCurrentItem();
		// Every branch acts on the pager's current page, whichever view opened the menu.
		if(position != -1)
		{
			result = true;
			
			switch(item.getGroupId())
			{
				case 1:
				{
					if(wallpaperEnabled)
					{
						checkPermissionThenSetWallpaper();
					}
				}
				break;
				// No item with group 2 is added in onCreateContextMenu.
				case 2:
				{
					// Not in use
				}
				break;
				
				case 3:
				{
					if(shareEnabled)
					{
						Intent shareIntent = createShareIntent(position);
						if(shareIntent!=null)
						{
							startActivity(shareIntent);
						}
					}
				}
				break;
				
				default:
				{
					result = super.onContextItemSelected(item);
					break;
				}
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
		if(menu!=null)
		{
			// The captions item is removed when captions default to hidden, so the toggle is
			// offered only when they start shown.
			if(!captionsDefault)
			{
				menu.removeItem( R.id.captions );
			}
			if (!wallpaperEnabled)
			{
				menu.removeItem( R.id.set_as_wallpaper );
			}
		}

		if(shareEnabled)
		{
			// Add the share action to the action bar.
			MenuItem mi = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if(mi!=null)
			{
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				mi.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
}
