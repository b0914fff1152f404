/*
 * Static view helpers: unit conversions between dp, sp and pixels, thread-aware redraw and
 * visibility changes, screen-space hit tests and clipping of child viewports.
 */
package com.rennovan.informes.android.sf.utils;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

public final class UiUtils
{
	/**
	 * Uses the physical horizontal dpi rather than the density bucket, so on a 320-xdpi screen 10
	 * dp becomes 20 px; pxToDp divides by the same factor.
	 */
	public static int dpToPx(final DisplayMetrics displayMetrics, final float dp)
	{
		return Math.round(displayMetrics.xdpi / 160f * dp);
	}

	/**
	 * scaledDensity includes the user's font scale, so sp results follow that setting.
	 */
	public static int spToPx(final DisplayMetrics displayMetrics, final float sp)
	{
		return Math.round(displayMetrics.scaledDensity * sp);
	}

	public static int pxToDp(final DisplayMetrics displayMetrics, final int px)
	{
		return Math.round(px / (displayMetrics.xdpi / 160F));
	}

	public static int pxToSp(final DisplayMetrics displayMetrics, final int px)
	{
		return Math.round(px / displayMetrics.scaledDensity);
	}

	@SuppressLint("NewApi")
	public static void postInvalidateWithCompatibility(final View view)
	{
		// From API 16 the redraw waits for the next animation frame; older versions post a plain
		// invalidate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			view.postInvalidateOnAnimation();
		else
			view.postInvalidate();
	}

	public static void postVisibility(final View view, final int visibility)
	{
		// Applies at once on the main thread; from any other thread the change is queued on the
		// view, because views may only be changed on the UI thread.
		if (Looper.myLooper() == Looper.getMainLooper())
			view.setVisibility(visibility);		
		else
			view.post(new Runnable()
			{
				@Override
				public void run()
				{
					view.setVisibility(visibility);
				}
			});				
	}

	/**
	 * x and y must be screen coordinates; they are truncated to int, and Rect.contains excludes
	 * the right and bottom edges.
	 */
	public static boolean childViewHitTest(final View childView, final float x, final float y)
	{
		final Rect childViewRect = new Rect();
		final int[] locationOnScreen = new int[2];
		
		childView.getLocationOnScreen(locationOnScreen);
		childViewRect.set(locationOnScreen[0], locationOnScreen[1], locationOnScreen[0] + childView.getWidth(), locationOnScreen[1] + childView.getHeight());
		
		return childViewRect.contains((int) x, (int) y);
	}


	/**
	 * Clips the child to the parent viewport and shifts it into viewport coordinates: parent
	 * (100,100,500,500) and child (50,200,300,400) give (0,100,200,300). A null child or no
	 * overlap gives an empty rect.
	 */
	public static void setChildViewportRectRelativeToParentViewportRect(final Rect parentViewportRect, final Rect childViewRect, final Rect childViewportRect)
	{
		if (childViewportRect == null)
			throw new IllegalArgumentException("Child Viewport should not be null");
		
		if (childViewRect == null)
		{
			childViewportRect.set(0, 0, 0, 0);
			return;
		}
		
		if (childViewportRect.setIntersect(childViewRect, parentViewportRect))
			childViewportRect.offset(-parentViewportRect.left, -parentViewportRect.top);
		else
			childViewportRect.set(0, 0, 0, 0);
	}

}
