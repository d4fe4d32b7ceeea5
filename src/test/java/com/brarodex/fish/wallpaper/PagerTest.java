/*
 * Robolectric tests of the two photo pager activities, Gallery129589_Content and
 * Gallery129585_Content. open builds the first with an index_position extra, as the index's tap
 * sends it. The page helper reaches a page's view through the adapter's fragmentRefs map of weak
 * references. The tests check the starting page, the titles and captions, the captions toggle
 * across swipes and recreation, and Up navigation to the index with CLEAR_TOP. They also check Set
 * as wallpaper and Share, from the options menu and from a long press on the photo.
 */
package com.brarodex.fish.wallpaper;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.brarodex.fish.wallpaper.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The photo pagers: Gallery129589_Content, opened from the index, and Gallery129585_Content. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagerTest
{
	/**
	 * Each gallery has its own photo3.jpg, so byte comparisons show which gallery's photo was
	 * used.
	 */
	private static final String FOLDER = "Gallery129589/gallery_749434_693820_129589/";
	private static final String OTHER_FOLDER = "Gallery129585/gallery_749434_693820_129585/";

	private static ActivityController<Gallery129589_Content> open(final int page)
	{
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery129589_Content.class)
				.putExtra("index_position", page);
		// setup drives the activity through create, start, resume and visible, so the pager and
		// its first pages exist when it returns.
		return Robolectric.buildActivity(Gallery129589_Content.class, intent).setup();
	}

	/** The view of a page that the pager holds. */
	private static View page(final Map<Integer, WeakReference<Fragment>> pages, final int position)
	{
		// Throws NullPointerException if the pager has not created that page or its fragment has
		// been collected.
		return pages.get(position).get().getView();
	}

	private static boolean captionShown(final View page)
	{
		return page.findViewById(R.id.caption_panel).getVisibility() == View.VISIBLE;
	}

	private static String text(final View page, final int id)
	{
		return ((TextView)page.findViewById(id)).getText().toString();
	}

	@Test
	public void opensAtTheGivenPageShowingItsPhotoTitleAndCaption() throws Exception
	{
		final Gallery129589_Content activity = open(1).get();
		assertEquals("Photos", activity.getTitle().toString());
		// An index_position of 1 selects the second page, Photo 2.
		assertEquals(1, activity.viewPager.getCurrentItem());
		final View shown = page(activity.pagerAdapter.fragmentRefs, 1);
		assertEquals("Photo 2", text(shown, R.id.title));
		assertEquals("A short caption for photo 2", text(shown, R.id.caption));
		final ImageView photo = (ImageView)shown.findViewById(R.id.photo);
		waitFor(() -> photo.getDrawable() != null);
		assertEquals(assetPixel(FOLDER + "photo2.jpg"),
				((BitmapDrawable)photo.getDrawable()).getBitmap().getPixel(5, 5));

		// Captions hidden, then a swipe: the page swiped to keeps them hidden.
		shadowOf(activity).clickMenuItem(R.id.captions);
		// Page 2 must read as hidden whether it existed at the toggle or is created by this swipe.
		activity.viewPager.setCurrentItem(2);
		idle();
		assertEquals("Photo 3", text(page(activity.pagerAdapter.fragmentRefs, 2), R.id.title));
		assertFalse(captionShown(page(activity.pagerAdapter.fragmentRefs, 2)));
	}

	@Test
	public void captionsToggleReachesEveryPageAndSurvivesRecreation()
	{
		final ActivityController<Gallery129589_Content> controller = open(1);
		// One toggle must hide captions on every page the pager holds, including the neighbours 0
		// and 2.
		shadowOf(controller.get()).clickMenuItem(R.id.captions);
		for (int position = 0; position < 3; position++)
		{
			assertFalse(captionShown(page(controller.get().pagerAdapter.fragmentRefs, position)));
		}

		// recreate destroys and rebuilds the activity and its fragments, so the hidden state must
		// come back through the restored fragment arguments and not from the old instance.
		controller.recreate();
		idle();
		final Gallery129589_Content recreated = controller.get();
		assertFalse(captionShown(page(recreated.pagerAdapter.fragmentRefs, 1)));
		// Toggling on the new instance shows captions again on the current page and its neighbour.
		shadowOf(recreated).clickMenuItem(R.id.captions);
		assertTrue(captionShown(page(recreated.pagerAdapter.fragmentRefs, 1)));
		assertTrue(captionShown(page(recreated.pagerAdapter.fragmentRefs, 0)));
	}

	@Test
	public void upReturnsToTheIndex()
	{
		final Gallery129589_Content activity = open(0).get();
		// The pager has a parent other than itself, so onCreate turned on the Up arrow.
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// Up starts the first listed parent that is not the activity itself, adds CLEAR_TOP and
		// finishes the pager.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		final Intent up = shadowOf(activity).getNextStartedActivity();
		assertEquals(Gallery129589.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(activity.isFinishing());

		// The index is its own parent, so it offers no Up.
		final Gallery129589 index = Robolectric.buildActivity(Gallery129589.class).setup().get();
		assertEquals(0, index.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Test
	public void pagerMenusSetTheShownPhotoAsWallpaperAndShareIt() throws Exception
	{
		// Granted up front so that Set as wallpaper copies without a permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		final Gallery129589_Content activity = open(2).get();

		// The options menu acts on the current page, photo3.
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		assertArrayEquals(asset(FOLDER + "photo3.jpg"), Files.readAllBytes(wallpaperCopy("wallpaper.jpg").toPath()));
		// Takes the ATTACH_DATA chooser off the queue of started activities, so the next read gets
		// the Share chooser.
		chosen(activity, Intent.ACTION_ATTACH_DATA);
		shadowOf(activity).clickMenuItem(R.id.share);
		assertEquals("content://com.brarodex.fish.wallpaper.provider.FileAssetProvider/" + FOLDER + "photo3.jpg",
				chosen(activity, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM).toString());

		// The same two from a long press on the photo.
		final View photo = page(activity.pagerAdapter.fragmentRefs, 2).findViewById(R.id.photo);
		choose(longPress(photo), 0);
		// The second copy takes the next free name, wallpaper1.jpg, because wallpaper.jpg already
		// exists.
		assertTrue(wallpaperCopy("wallpaper1.jpg").exists());
		chosen(activity, Intent.ACTION_ATTACH_DATA);
		choose(longPress(photo), 1);
		// The shared URI's path, without its leading slash, is the asset path of the long-pressed
		// photo.
		assertEquals(FOLDER + "photo3.jpg",
				((Uri)chosen(activity, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM)).getPath().substring(1));
	}

	@Test
	public void secondGalleryPagesSetsAndSharesItsOwnPhotos() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		final ActivityController<Gallery129585_Content> controller =
				Robolectric.buildActivity(Gallery129585_Content.class).setup();
		Gallery129585_Content activity = controller.get();
		assertEquals("More Photos", activity.getTitle().toString());
		// No index_position extra is given, and the pager opens at page 0.
		assertEquals(0, activity.viewPager.getCurrentItem());
		assertEquals("Photo 4", text(page(activity.pagerAdapter.fragmentRefs, 0), R.id.title));
		assertEquals("A short caption for photo 4", text(page(activity.pagerAdapter.fragmentRefs, 0), R.id.caption));

		shadowOf(activity).clickMenuItem(R.id.captions);
		activity.viewPager.setCurrentItem(2);
		idle();
		// Captions hidden before the swipe stay hidden on the page swiped to, and again after
		// recreation.
		assertFalse(captionShown(page(activity.pagerAdapter.fragmentRefs, 2)));
		controller.recreate();
		idle();
		activity = controller.get();
		assertFalse(captionShown(page(activity.pagerAdapter.fragmentRefs, 2)));

		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		// After recreation the current page is still 2, so the copy is this gallery's photo3 and
		// not the first gallery's.
		assertArrayEquals(asset(OTHER_FOLDER + "photo3.jpg"), Files.readAllBytes(wallpaperCopy("wallpaper.jpg").toPath()));
		chosen(activity, Intent.ACTION_ATTACH_DATA);
		shadowOf(activity).clickMenuItem(R.id.share);
		final Uri stream = chosen(activity, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
		// Reading the shared stream back through the provider returns this gallery's photo bytes.
		assertArrayEquals(asset(OTHER_FOLDER + "photo3.jpg"), readAll(activity.getContentResolver().openInputStream(stream)));
	}
}
