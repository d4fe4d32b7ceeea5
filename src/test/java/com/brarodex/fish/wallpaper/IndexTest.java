/*
 * Robolectric tests of the photo index activity Gallery129589; each test builds a fresh activity
 * with setup and then idles the main looper. They cover the thumbnail grid's column count, size,
 * spacing and decoded pixels, the loader's cache and tag check, tapping into the pager, and the
 * long-press menu. For that menu they check Set as wallpaper: the copy to Pictures, its MediaStore
 * row, the WallpaperManager route when no app takes ATTACH_DATA, and the storage-permission
 * rationale. They also check Share, reading the shared URI back through the provider. NATIVE
 * graphics mode decodes bitmaps to real pixels so that they can be compared.
 */
package com.brarodex.fish.wallpaper;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.brarodex.fish.wallpaper.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The photo index, Gallery129589, as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexTest
{
	/**
	 * The asset folder holding this gallery's three photos, photo1.jpg to photo3.jpg.
	 */
	private static final String FOLDER = "Gallery129589/gallery_749434_693820_129589/";

	private Gallery129589 activity;
	private RecyclerView grid;

	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(Gallery129589.class).setup().get();
		grid = (RecyclerView)activity.findViewById(R.id.recycler);
		// Runs the posted work so that the grid has laid out its children before a test reads
		// them.
		idle();
	}

	private ImageView thumbnail(final int position)
	{
		// The child index equals the adapter position here because all three items fit on screen,
		// as the child count check confirms.
		return (ImageView)grid.getChildAt(position).findViewById(R.id.thumbnail);
	}

	private void grantStorage()
	{
		// Without this grant the Set as wallpaper route stops to ask for storage permission, as
		// the rationale test shows.
		shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void showsOneSquareThumbnailPerPhotoInAGridFittedToTheDisplayWidth() throws Exception
	{
		// 320 x 470 px: min(106, 156) = 106 px fits 3.02 times across, so a fourth column is
		// added and the thumbnails become 320 / 4 = 80 px.
		assertEquals(4, ((GridLayoutManager)grid.getLayoutManager()).getSpanCount());
		// All three photos sit in the first row of four columns.
		assertEquals(3, grid.getChildCount());
		// Thumbnails decode on Glide's threads, so the test waits for all three drawables before
		// reading them.
		waitFor(() -> (thumbnail(0).getDrawable() != null) && (thumbnail(1).getDrawable() != null)
				&& (thumbnail(2).getDrawable() != null));
		for (int i = 0; i < 3; i++)
		{
			assertEquals(80, thumbnail(i).getWidth());
			assertEquals(80, thumbnail(i).getHeight());
			final Bitmap shown = ((BitmapDrawable)thumbnail(i).getDrawable()).getBitmap();
			// Compares the pixel at (5, 5) with the asset decoded directly, which shows that each
			// cell holds its own photo in position order.
			assertEquals(assetPixel(FOLDER + "photo" + (i + 1) + ".jpg"), shown.getPixel(5, 5));
			// GlideConfiguration asks for ARGB_8888, where Glide 3 decodes a JPEG as RGB_565 by default.
			assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
		}
		// SpacingItemDecoration leaves 4 dp, 4 px here, between neighbours.
		assertEquals(4, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
	}

	@Test
	public void loaderServesACachedPhotoAtOnceToAViewStillWaitingForIt() throws Exception
	{
		waitFor(() -> thumbnail(0).getDrawable() != null);
		// A view recycled to another photo: its tag names photo2, while the task was made for
		// photo1.
		final ImageView recycled = new ImageView(activity);
		recycled.setTag(FOLDER + "photo2.jpg");
		final ImageLoadTask task = new ImageLoadTask(recycled, FOLDER + "photo1.jpg");
		// photo1 is already cached, so the loader returns it synchronously, and it is the same
		// instance the grid shows.
		final BitmapDrawable cached = ImageLoader.getInstance(activity).loadDrawable(FOLDER + "photo1.jpg", task);
		assertSame(thumbnail(0).getDrawable(), cached);

		// The tag does not match, so onLoaded must leave the view untouched.
		task.onLoaded(cached);
		assertNull(recycled.getDrawable());
		// Once the tag matches, the drawable is applied and the tag cleared, so a later stale
		// callback cannot match.
		recycled.setTag(FOLDER + "photo1.jpg");
		task.onLoaded(cached);
		assertSame(cached, recycled.getDrawable());
		assertNull(recycled.getTag());
	}

	@Test
	public void tapOpensThePagerAtThatPhoto()
	{
		// The third cell, position 2, must reach the pager as index_position 2.
		grid.getChildAt(2).performClick();
		final Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Gallery129589_Content.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("index_position", -1));
	}

	@Test
	public void longPressOffersSetAsWallpaperAndShare()
	{
		final ListView menu = longPress(grid.getChildAt(0));
		assertEquals(2, menu.getAdapter().getCount());
		assertEquals("Set as wallpaper", menu.getAdapter().getItem(0).toString());
		assertEquals("Share", menu.getAdapter().getItem(1).toString());
	}

	@Test
	public void setAsWallpaperCopiesThePhotoAndOffersItsMediaStoreRowToAttachData() throws Exception
	{
		grantStorage();
		// Item 0 is Set as wallpaper, chosen on the second photo.
		choose(longPress(grid.getChildAt(1)), 0);

		assertArrayEquals(asset(FOLDER + "photo2.jpg"), Files.readAllBytes(wallpaperCopy("wallpaper.jpg").toPath()));
		final ShadowContentResolver.InsertStatement row =
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(wallpaperCopy("wallpaper.jpg").getAbsolutePath(),
				row.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		final Intent attach = chosen(activity, Intent.ACTION_ATTACH_DATA);
		// ATTACH_DATA points at a row under the external images table rather than at the file
		// itself.
		assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
		assertEquals("image/*", attach.getType());
		// The set-as action must log an Analytics event that names the asset path.
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
				.anyMatch(log -> log.msg.equals("Photo / Set picture as / " + FOLDER + "photo2.jpg")));

		// The next copy takes the next free name; a row already indexed for it is reused.
		shadowOf(activity.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor()
		{
			// A one-row cursor whose every int column reads 42, so the app's lookup finds an
			// existing image with id 42.
			@Override
			public boolean moveToFirst()
			{
				return true;
			}

			@Override
			public int getColumnIndex(final String column)
			{
				return 0;
			}

			@Override
			public int getInt(final int column)
			{
				return 42;
			}

			@Override
			public void close()
			{
			}
		});
		choose(longPress(grid.getChildAt(1)), 0);
		assertTrue(wallpaperCopy("wallpaper1.jpg").exists());
		// The URI is built by appending the cursor's id, 42, to the images table.
		assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"),
				chosen(activity, Intent.ACTION_ATTACH_DATA).getData());
		// Still one insert, because the found row was reused.
		assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void withNoAppForAttachDataThePhotoIsStreamedIntoWallpaperManager() throws Exception
	{
		grantStorage();
		// With checkActivities on, starting an intent that no activity resolves fails, and that
		// failure must send the app down the WallpaperManager route.
		shadowOf(activity.getApplication()).checkActivities(true);
		choose(longPress(grid.getChildAt(0)), 0);

		// The system wallpaper's pixel matches the first photo's, so the photo reached
		// WallpaperManager.
		assertEquals(assetPixel(FOLDER + "photo1.jpg"),
				shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));
		// The success toast waits for the wallpaper-changed broadcast, which is sent here by hand.
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
		// A later change made elsewhere shows nothing.
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void storagePermissionIsAskedWithItsRationaleBeforeTheCopy()
	{
		// With the rationale flag set, choosing Set as wallpaper shows an explanation dialog
		// before any permission request.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		choose(longPress(grid.getChildAt(2)), 0);
		final AlertDialog rationale = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.file_save_permission_request),
				((TextView)rationale.findViewById(android.R.id.message)).getText().toString());
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Request code 2 is the code the activity must get back in onRequestPermissionsResult.
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

		final String[] asked = {WRITE_EXTERNAL_STORAGE};
		// A denial copies nothing, and the grant that follows performs the copy still pending.
		activity.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_DENIED});
		assertFalse(wallpaperCopy("wallpaper.jpg").exists());
		activity.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(wallpaperCopy("wallpaper.jpg").exists());
	}

	@Test
	public void shareOffersTheProvidersUriWhichReadsBackThePhoto() throws Exception
	{
		// Item 1 is Share, chosen on the third photo.
		choose(longPress(grid.getChildAt(2)), 1);
		final Intent send = chosen(activity, Intent.ACTION_SEND);
		final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The provider's authority is its class name, and the URI path is the asset path.
		assertEquals("content://com.brarodex.fish.wallpaper.provider.FileAssetProvider/" + FOLDER + "photo3.jpg",
				stream.toString());

		// The resolver reaches the app's own provider through that authority, so reading through
		// it returns what another app would get.
		final ContentResolver otherApp = activity.getContentResolver();
		// The type on the send intent must match what the provider's getType reports.
		assertEquals(send.getType(), otherApp.getType(stream));
		assertArrayEquals(asset(FOLDER + "photo3.jpg"), readAll(otherApp.openInputStream(stream)));
		try
		{
			// The extra segment makes a path that names no asset, and openAssetFile turns that
			// into FileNotFoundException.
			otherApp.openInputStream(Uri.withAppendedPath(stream, "missing.jpg"));
			fail("a missing asset opened");
		}
		catch (FileNotFoundException expected)
		{
		}
	}
}
