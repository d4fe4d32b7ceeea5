/*
 * Shows the app's bundled asset photos as a list or a grid and lets the user open one, set it as
 * the wallpaper, or share it. A tap opens a detail screen with the item's position. A long press
 * builds a context menu whose group id picks the action (1 for wallpaper, 3 for share) and whose
 * item id is the adapter position, both read back in onContextItemSelected. Setting the wallpaper
 * first needs the external-storage write permission; applyWallpaper then either streams the asset
 * into WallpaperManager or copies it to the public Pictures folder and offers a "set as" chooser.
 * The wallpaperSet flag is shared with a receiver that lives from onCreate to onDestroy.
 */
package com.brarodex.fish.wallpaper;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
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

public class Gallery129589 extends AndromoActivity {

	protected RecyclerView photoGrid;
	/**
	 * Chosen in onCreate from displayMode: a grid for mode 1, a vertical list otherwise.
	 */
	protected RecyclerView.LayoutManager layoutManager;
	PhotoIndexAdapter photoAdapter;

	/**
	 * Set to 2 before the rationale dialog, whose OK button passes it to requestPermissions;
	 * onRequestPermissionsResult handles code 2.
	 */
	int permissionRequestCode;
	/**
	 * -1 means not yet read; onCreate fills it from ConfigReader only while it is still -1.
	 */
	int displayMode = -1;
	/**
	 * Keeps the long-pressed position so applyWallpaper can still run when the permission result
	 * arrives later.
	 */
	private int selectedPosition;
	private int pendingIndex = -1;
	/**
	 * False when DeviceCapability reports a restriction; then no wallpaper menu entry is added and
	 * applyWallpaper does nothing.
	 */
	private boolean canSetWallpaper = ! DeviceCapability.isWallpaperRestricted();
	private boolean canShare = true;
	/**
	 * True while this screen has a direct wallpaper change in flight; the receiver toasts once and
	 * clears it, and a failed stream resets it.
	 */
	private boolean wallpaperSet = false;

	private static AndromoActivity.ParentNavigationHelper navigationHelper = new AndromoActivity.ParentNavigationHelper();
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

	/**
	 * Both are computed in onCreate before the adapter exists; every thumbnail holder sizes its
	 * image to thumbSize by thumbSize.
	 */
	private int thumbSize = 0;
	private int columnCount = 0;
	private int layoutMode = 1;

	/**
	 * Sets the asset at index as the wallpaper by one of two paths: a direct
	 * WallpaperManager.setStream on old platforms without set-as support, or copying the asset to
	 * external storage, finding or adding its MediaStore row and launching an ACTION_ATTACH_DATA
	 * chooser for that content URI, with the direct stream as the last resort when no activity can
	 * take the chooser.
	 */
	private void applyWallpaper(int index) {

		String assetFileName = "";
		Uri contentUri = null;

		if (canSetWallpaper) {
			// Old platforms without chooser support set the wallpaper directly
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && ! FallbackHelper.supportsSetAs()) {
				if (canSetWallpaper) {
					assetFileName = getPhotoPath(index);
					if (assetFileName != "") {
						try {
							// Raised before setStream so that the wallpaper-changed broadcast,
							// which may arrive during the call, finds it set.
							wallpaperSet = true;
							// try-with-resources closes the asset stream whether setStream
							// succeeds or throws.
							try (InputStream inputStream = getResources().getAssets()
								.open(assetFileName)) {
								WallpaperManager wallpaperManager = WallpaperManager
									.getInstance(this);
								wallpaperManager.setStream(inputStream);
							}
							Analytics.logEvent("Photo",
								"Set as wallpaper", assetFileName);
							Analytics.logEvent("Photo",
								"Set as wallpaper");
						} catch (IOException e) {
							wallpaperSet = false;
							Toast.makeText(
								this,
								R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
						}
					}
				}
			} else {
				if (canSetWallpaper) {
					assetFileName = getPhotoPath(index);
					if (assetFileName != "") {
						// Passing true makes the copy be named "wallpaper" with the asset's
						// extension, plus a counter when that name is taken.
						Uri filenameUri = prepareWallpaperFile(index,
							canSetWallpaper);
						File imageFile = new File(filenameUri.getPath());
						String filePath = imageFile.getAbsolutePath();
						// Looks for a MediaStore row whose DATA column equals the copy's absolute
						// path, so an already indexed file reuses its id instead of getting a
						// second row.
						Cursor cursor = getContentResolver()
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new String[] { MediaStore.Images.Media._ID },
									MediaStore.Images.Media.DATA + "=? ",
									new String[] { filePath }, null);
						if ((cursor != null) && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor
								.getColumnIndex(MediaStore.MediaColumns._ID));
							contentUri = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(id));
						} else if (imageFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);
							contentUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);
						}
						if (cursor != null) {
							cursor.close();
						}

						if (contentUri != null) {
							Intent chooserIntent = new Intent(
								Intent.ACTION_ATTACH_DATA);
							chooserIntent.setDataAndType(contentUri,
								"image/*");
							chooserIntent.putExtra("mimeType", "image/*");
							// The grant flags let whichever app the user picks open the content
							// URI.
							chooserIntent
								.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
									| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent intent = Intent.createChooser(chooserIntent,
								getString(R.string.set_as_chooser_title));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							Analytics.logEvent("Photo",
								"Set picture as", assetFileName);
							Analytics.logEvent("Photo",
								"Set picture as");

							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								if (FallbackHelper.hasFallback()) {
									FallbackHelper
											.showFallback(this);
								} else {
									try {
										if (assetFileName != "") {
											try {
												wallpaperSet = true;
												try (InputStream inputStream = getResources()
													.getAssets()
													.open(assetFileName)) {
													WallpaperManager wallpaperManager = WallpaperManager
														.getInstance(this);
													wallpaperManager
														.setStream(inputStream);
												}
												Analytics
													.logEvent("Photo",
														"Set as wallpaper",
														assetFileName);
												Analytics
													.logEvent("Photo",
														"Set as wallpaper");
											} catch (IOException e2) {
												wallpaperSet = false;
												Toast.makeText(
													this,
													R.string.failed_to_set_wallpaper,
													Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException npe) {
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery129589_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {

		String assetFileName = "";
		boolean handled = true;

		int index = item.getItemId();
		if (index != -1) {
			switch (item.getGroupId()) {
				// Group 2 is consumed without any action.
				case 2:
					break;

				case 1:
					if (canSetWallpaper) {
						permissionRequestCode = 2;
						selectedPosition = index;

						String storagePermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

						// Without the write permission the request goes out, after a rationale
						// dialog when the platform asks for one; the wallpaper is then applied
						// from onRequestPermissionsResult using selectedPosition.
						if (ContextCompat.checkSelfPermission(this,
								storagePermission) != PackageManager.PERMISSION_GRANTED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									storagePermission)) {

								// Only the OK button requests the permission; Cancel just closes
								// the dialog.
								DialogInterface.OnClickListener storageDialogButtonClickListener = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery129589.this,
														new String[]{
																android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
												break;

											default:
												break;
										}
									}
								};

								String permissionRequestMessage = getString(R.string.file_save_permission_request);

								AlertDialog.Builder storageAlertDialogBuilder = new AlertDialog.Builder(
										this).setMessage(permissionRequestMessage).setPositiveButton(android.R.string.ok, storageDialogButtonClickListener)
										.setNegativeButton(android.R.string.cancel, storageDialogButtonClickListener);
								storageAlertDialogBuilder.create().show();
							} else {
								// The literal 2 here matches permissionRequestCode and the case in
								// onRequestPermissionsResult.
								ActivityCompat.requestPermissions(this,
										new String[]{
												android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}
						} else {
							applyWallpaper(index);
						}
					}
					break;

				case 3:
					if (canShare) {
						Intent sendIntent = null;

						if (canShare) {
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("image/jpeg");

							assetFileName = getPhotoPath(index);

							if (assetFileName != "") {
								// The content URI is the provider authority followed by the asset
								// path, e.g.
								// ".../FileAssetProvider/Gallery129589/gallery_749434_693820_129589/"
								// plus the file name.
								Uri photoUri = Uri
									.parse("content://com.brarodex.fish.wallpaper.provider.FileAssetProvider/"
										+ assetFileName);
								sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);

								sendIntent = Intent.createChooser(sendIntent,
									getString(R.string.share_using));
							} else {
								// An empty asset path leaves no intent, so nothing is started.
								sendIntent = null;
							}
						}

						if (sendIntent != null) {
							startActivity(sendIntent);
						}

					}
					break;

				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before any wallpaper can be set from this screen and unregistered in
		// onDestroy, so the receiver lives as long as the activity.
		IntentFilter intentFilter = new IntentFilter(
			Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangedReceiver, intentFilter);

		if (displayMode == -1) {
			displayMode = ConfigReader.readDisplayMode(this);
		}

		setToolbarTitle(R.string.Gallery129589_activity_title);

		photoGrid = findViewById(R.id.recycler);
		if (photoGrid != null) {

			Display currentDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

			// Fit square thumbnails evenly across the screen width
			thumbSize = Math.min(currentDisplay.getWidth() / 3, currentDisplay.getHeight() / 3);
			// Rounds the column count up so the columns fill the width exactly. For a 1000 by 1800
			// screen: min(333, 600) is 333, 1000 / 333 is 3, but 1000 / 333.0 is about 3.003, so
			// there are 4 columns and thumbSize becomes 250. For 1080 by 1920 the division is
			// exact: 3 columns of 360.
			columnCount = currentDisplay.getWidth() / thumbSize;
			if (columnCount < ((double) currentDisplay.getWidth()) / thumbSize) columnCount++;
			thumbSize = currentDisplay.getWidth() / columnCount;

			photoGrid.setHasFixedSize(true);

			switch (displayMode) {

				// Any unknown mode falls through to the list layout.
				default:
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;

				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
			}
			photoGrid.setLayoutManager(layoutManager);

			photoAdapter = new PhotoIndexAdapter(this);
			// Spacing is added only between grid cells.
			if (displayMode == 1) {
				photoGrid.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
			}
			photoGrid.setAdapter(photoAdapter);
		}

		LinearLayout contentAdLayout =
			findViewById(R.id.contentAdLayout);
		AdBannerHelper.loadBanner(this, contentAdLayout, AdUnitIds.CONTENT);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
																				 String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// grantResults is empty when the request is cancelled.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					// selectedPosition was stored before the request, since the result arrives
					// asynchronously.
					applyWallpaper(selectedPosition);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Looks up the file name at index in the photo_files array and prefixes the gallery's asset
	 * folder; an empty array entry yields "". The index must lie within the array. Thumbnails
	 * instead read the photo_index_files array, and both use the same adapter position.
	 */
	private String getPhotoPath(int index) {

		String fileName = "";

		String[] photoPaths = getResources().getStringArray(R.array.Gallery129589_photo_files);

		if (photoPaths[index] != "") {
			fileName = "Gallery129589/gallery_749434_693820_129589/"
				+ photoPaths[index];
		}
		return fileName;
	}

	private Uri prepareWallpaperFile(final int index,
																	 boolean useWallpaperName) {

		Uri prepareUri = null;
		File localFile = null;

		String assetFileName = getPhotoPath(index);
		if (assetFileName != "") {
			Uri assetUri = Uri.parse(assetFileName);

			if (assetUri != null) {

				String localName = assetUri.getLastPathSegment();
				// The extension keeps its dot, e.g. "reef.jpg" gives ".jpg".
				String localExtension = localName
					.substring(localName.lastIndexOf("."));

				// With useWallpaperName the base name becomes "wallpaper", so "reef.jpg" is saved
				// as wallpaper.jpg, or wallpaper1.jpg if that exists.
				if (useWallpaperName) {
					if ((localName != null) && ! "".equals(localName)) {
						localExtension = localName.substring(localName.lastIndexOf("."));
						localName = "wallpaper";
					} else {
						localName = "wallpaper";
						localExtension = ".jpg";
					}
				} else if ((localName == null) || "".equals(localName)) {
					localName = "image";
					localExtension = ".jpg";
				}

				// From API 8 the platform's public Pictures directory is used; before that, a
				// Pictures folder built on the external storage root.
				String localDirectory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
					? Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES)
					+ File.separator + "Clown Fish Wallpaper"
					: Environment.getExternalStorageDirectory()
					+ File.separator + "Pictures" + File.separator
					+ "Clown Fish Wallpaper";
				File wallpaperFolder = new File(localDirectory);
				if (! wallpaperFolder.exists()) {
					// Missing parent folders are created so the copy has somewhere to go.
					wallpaperFolder.mkdirs();
				}

				String localPath = wallpaperFolder.getAbsolutePath();

				if (localPath != null) {
					localPath = buildUniqueFileUri(localPath, localName, localExtension);
				}

				if (localPath != null) {
					prepareUri = Uri.parse(localPath);

					if (prepareUri != null) {
						localFile = new File(prepareUri.getPath());
					}
				}

				if (localFile != null) {
					try {
						// The asset is opened as a file descriptor, whose stream copyAsset reads
						// to the end.
						copyAsset(getResources().getAssets()
							.openFd(assetFileName), localFile);

						// The scan broadcast lets gallery apps index the new file.
						Intent scanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, prepareUri);
						sendBroadcast(scanIntent);
					} catch (IOException e) {
						// When the copy fails, the URI is still returned. A partial copy is
						// removed, so the caller finds no file and launches nothing.
						e.printStackTrace();
						localFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return prepareUri;
	}

	// Appends a counter to the name until no existing file clashes
	private static String buildUniqueFileUri(final String localFolder,
																					 final String localName, final String localExtension) {
		String localPath = localFolder;
		String uniqueFileName = localName + localExtension;
		int fileNumber = 0;

		File localFile = new File(localPath, uniqueFileName);
		// Counts up from 1: if wallpaper.jpg and wallpaper1.jpg exist, the result is
		// wallpaper2.jpg.
		while (localFile.exists()) {
			fileNumber++;
			uniqueFileName = localName + fileNumber + localExtension;
			localFile = new File(localPath, uniqueFileName);
		}

		localPath = "file://" + localPath + File.separator + uniqueFileName;
		return localPath;
	}

	/**
	 * Copies the descriptor's stream into localFile in 8 KB chunks. Errors are logged and rethrown
	 * so the caller can delete the partial file. Both streams are closed in the finally block, and
	 * an error on closing is rethrown too.
	 */
	private static void copyAsset(AssetFileDescriptor afd, File localFile) throws IOException {

		InputStream in = null;
		OutputStream out = null;

		try {
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(localFile));

			byte[] buffer = new byte[8192];
			int readAmount = 0;
			// read returns -1 only at end of stream; each chunk writes just the bytes actually
			// read.
			while ((readAmount = in.read(buffer)) != - 1) {
				out.write(buffer, 0, readAmount);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Binds the gallery's thumbnails to grid or list entries and gives each entry its click and
	 * context-menu handlers.
	 */
	public final class PhotoIndexAdapter extends RecyclerView.Adapter {

		private Context context;
		private final LayoutInflater inflater;

		private ImageLoader imageLoader = null;

		int fileArrayRes = R.array.Gallery129589_photo_index_files;
		Resources resources = Gallery129589.this.getResources();
		/**
		 * Read once when the adapter is built; its length is the item count.
		 */
		String[] photoNames = resources.getStringArray(fileArrayRes);

		public final class ThumbnailHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener,
			View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			/**
			 * The click listener is always attached; the context menu only when at least one of
			 * its two actions is allowed.
			 */
			public ThumbnailHolder(final View entryView) {
				super(entryView);
				entryView.setOnClickListener(this);

				if (canSetWallpaper || canShare) {
					entryView.setOnCreateContextMenuListener(this);
				}

				thumbnail = entryView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Every thumbnail is a thumbSize square, so the rounded-up column count fills
					// the screen width.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
				}
			}

			@Override
			public final void onClick(final View view) {

				// The detail activity gets the position as "index_position". CLEAR_TOP reuses an
				// instance already on the stack.
				int index = getAdapterPosition();

				try {
					// The detail class is looked up by name; if it is not found, the click does
					// nothing.
					Class<?> detailClass = Class
						.forName("com.brarodex.fish.wallpaper.Gallery129589_Content");
					Intent intent = new Intent(Gallery129589.this, detailClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					intent.putExtra("index_position", index);

					ActivityLauncher.start(Gallery129589.this, intent);

				} catch (ClassNotFoundException nfe) {
				}
			}

			@Override
			public final void onCreateContextMenu(final ContextMenu contextMenu,
																						View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {

				// The position becomes the menu item id, which onContextItemSelected reads back as
				// the photo index.
				int index = getAdapterPosition();

				contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

				if (canSetWallpaper) {
					contextMenu
						.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					contextMenu.add(3, index, 0,
						R.string.photo_context_menu_share);
				}
			}
		}

		public PhotoIndexAdapter(final Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);

			imageLoader = ImageLoader.getInstance(this.context);
		}

		@Override
		public final int getItemCount() {
			return photoNames.length;
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
																			 int position) {
			final ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

			if ((thumbnailHolder != null)
				&& (thumbnailHolder.thumbnail != null)) {

				// Thumbnails use the same asset folder as getPhotoPath, with names from the index
				// array.
				String photoUrl = "Gallery129589/gallery_749434_693820_129589/" + photoNames[position];
				ImageLoadTask loadTask = new ImageLoadTask(
					thumbnailHolder.thumbnail, photoUrl);

				// The tag is set to the URL before loading and cleared when a cached drawable is
				// returned at once; a null result leaves the view to loadTask, which was given the
				// view and the URL.
				thumbnailHolder.thumbnail.setTag(photoUrl);
				BitmapDrawable drawable = imageLoader.loadDrawable(photoUrl,
					loadTask);
				if (drawable != null) {
					thumbnailHolder.thumbnail.setImageDrawable(drawable);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup viewGroup, int i) {

			final View v = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.index_grid_entry, viewGroup, false);

			return new ThumbnailHolder(v);
		}
	}

	/**
	 * Reacts to every wallpaper change, but shows the success toast only when wallpaperSet is
	 * true, then clears it, so a change started elsewhere shows nothing.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver 
	{
		@Override
		public final void onReceive(final Context context,
																final Intent intent) 
		{
			if (wallpaperSet) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
						.show();
				wallpaperSet = false;
			}
		}
	}
}
