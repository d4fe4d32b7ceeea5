/*
 * Starts one gallery activity under Robolectric with native graphics, waits until its images are
 * loaded, then prints what the screen shows and writes a PNG of the whole window. The "activity"
 * system property picks the class. A screen with a recycler grid reports its thumbnail count, and
 * any other screen is read as a pager whose first page's title and caption are printed.
 */
package com.brarodex.fish.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric (not a test: plain `mvn test` skips it). The launcher activity
 * is Gallery129589, or the one named by -Dactivity=Gallery129585_Content. It prints what the
 * screen shows and saves a picture of it as target/<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		final String name = System.getProperty("activity", "Gallery129589");
		final AppCompatActivity activity = (AppCompatActivity)Robolectric
				.buildActivity(Class.forName("com.brarodex.fish.wallpaper." + name).asSubclass(AppCompatActivity.class))
				.setup().get();
		final View window = activity.getWindow().getDecorView();
		final RecyclerView grid = (RecyclerView)activity.findViewById(R.id.recycler);

		// The report and picture come after this wait on loaded, so they show images instead of
		// empty slots.
		Helpers.waitFor(() -> loaded(activity, grid));

		System.out.println("Screen: " + activity.getTitle());
		if (grid != null)
		{
			int shown = 0;
			for (int i = 0; i < grid.getChildCount(); i++)
			{
				shown += (((ImageView)grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) ? 1 : 0;
			}
			System.out.println("Thumbnails: " + grid.getChildCount() + " (" + shown + " loaded)");
		}
		else
		{
			final View page = ((PhotoViewPager)activity.findViewById(R.id.pager)).getChildAt(0);
			System.out.println("Page title: " + ((TextView)page.findViewById(R.id.title)).getText());
			System.out.println("Page caption: " + ((TextView)page.findViewById(R.id.caption)).getText());
		}

		// The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
		// alpha for the lossless PNG.
		final Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png"))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/" + name + ".png");
	}

	/**
	 * For a grid, the result is true only when every laid-out child's thumbnail has a drawable.
	 * For example, six children with five drawables give false.
	 */
	private static boolean loaded(final AppCompatActivity activity, final RecyclerView grid)
	{
		if (grid != null)
		{
			for (int i = 0; i < grid.getChildCount(); i++)
			{
				if (((ImageView)grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null)
				{
					return false;
				}
			}
			// An empty grid gives false, so the wait cannot end before any cell exists.
			return grid.getChildCount() > 0;
		}
		final PhotoViewPager pager = (PhotoViewPager)activity.findViewById(R.id.pager);
		return (pager.getChildCount() > 0) && (((ImageView)pager.getChildAt(0).findViewById(R.id.photo)).getDrawable() != null);
	}
}
