package com.brarodex.fish.wallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo pager of the content screens, inflated from photo_main.
 */
public class PhotoViewPager extends ViewPager
{
	/**
	 * The page view in use; cleared by the screens whenever another page is selected.
	 */
	public View currentPageView;

	/**
	 * The two-argument constructor lets layout inflation build this pager from XML.
	 */
	public PhotoViewPager(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}
}
