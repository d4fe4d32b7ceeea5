package com.brarodex.fish.wallpaper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Leaves the given spacing between the items of a grid: half of it on each side of every item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
	private final int halfSpacing;

	public SpacingItemDecoration(final Context context, final float dp)
	{
		// dp to pixels, halved and truncated: 4 dp at density 1 is 2 px a side, so 4 px between
		// neighbours.
		halfSpacing = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) / 2);
	}

	@Override
	public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state)
	{
		// Outer edges get half a gap too.
		outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
	}
}
