package com.brarodex.fish.wallpaper.ads;

/**
 * Only string constants; a changed value reaches every reader of the name.
 */
public final class AdUnitIds
{
	/**
	 * The banner shown on the content screens.
	 */
	public static final String CONTENT = "content";
}
