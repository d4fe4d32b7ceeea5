package com.brarodex.fish.wallpaper;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail theme overrides, sets up the toolbar and the Up arrow,
 * logs the screen and navigates Up to the parent activity.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
	/**
	 * Up navigation is offered when the app's theme is the one asked for and the activity has a
	 * parent other than itself.
	 */
	public static class ParentNavigationHelper
	{
		/**
		 * Same walk as the Up handling below: any listed parent other than the activity's own
		 * class counts.
		 */
		public boolean isParentReachable(final AndromoActivity activity, final String theme)
		{
			// theme must not be null, since equals is called on it.
			if (theme.equals(activity.getString(R.string.app_theme)))
			{
				for (String className : activity.getParentClassNamesArray())
				{
					// An activity listed only as its own parent, like the index, gets no Up arrow.
					if (!className.equals(activity.getClass().getName()))
					{
						return true;
					}
				}
			}
			return false;
		}
	}

	protected abstract String getActivityTitleForAnalytics();
	protected abstract String getActivityTypeForAnalytics();
	protected abstract boolean getHandleCustomWindowColor();
	public abstract String[] getParentClassNamesArray();
	protected abstract boolean isDetailActivity();
	protected abstract boolean isParentReachable();
	protected abstract boolean isToolbarEnabled();
	protected abstract void setContentView();

	protected int getDetailOverridesResId()
	{
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Applied before the content view inflates, so the layout picks up the detail overrides.
		if (isDetailActivity())
		{
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}

		setContentView();

		if (isToolbarEnabled())
		{
			// Needs R.id.toolbar in the layout set just above, so setContentView must come first.
			setSupportActionBar(findViewById(R.id.toolbar));
		}
		// After setSupportActionBar, so an enabled toolbar is the bar that gets the Up arrow; a
		// null bar gets none.
		if (isParentReachable() && (getSupportActionBar() != null))
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// setStatusBarColor exists only from Lollipop on.
		if (getHandleCustomWindowColor() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
		{
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
		}

		Analytics.logEvent(getActivityTypeForAnalytics(), getActivityTitleForAnalytics());
	}

	protected void setToolbarTitle(final int titleResId)
	{
		setTitle(titleResId);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// Parents are tried in order; the first that loads and isn't this class wins.
			for (String className : getParentClassNamesArray())
			{
				if (!className.equals(getClass().getName()))
				{
					try
					{
						final Intent intent = new Intent(this, Class.forName(className));
						// CLEAR_TOP brings back an existing parent rather than stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						return true;
					}
					catch (ClassNotFoundException e)
					{
						// Not part of this build: try the next parent.
					}
				}
			}
		}
		// No usable parent, or another item: default handling.
		return super.onOptionsItemSelected(item);
	}
}
