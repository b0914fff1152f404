/*
 * Lays out the child overlays of one multistate state inside a plain view group, scaling their
 * content-unit bounds by the width the multistate is given. The constructor builds a view for each
 * child that has bounds in this orientation, stores those bounds as margin layout params, and
 * links trackable children to the multistate's tracker. Measuring and layout derive the same scale
 * from the width, so child edges line up, and the lifecycle delegate and the memory estimate walk
 * the same child list.
 */
package com.rennovan.informes.android.sf.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.rennovan.informes.android.sf.analytics.overlays.ITrackableOverlay;
import com.rennovan.informes.android.sf.analytics.overlays.OverlayTracker;
import com.rennovan.informes.android.sf.content.IContent;
import com.rennovan.informes.android.sf.content.LoadPriority;
import com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegate;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.MultiStateOverlay;
import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the child overlays of one state of a multistate overlay. The children are placed by their
 * bounds, which are given relative to the multistate's bounds in content units, and laid out
 * scaled by the size the multistate is shown at. Lifecycle changes are passed on to every child.
 */
public class StateView extends ViewGroup implements IContent
{
	private final MultiStateOverlay.State _state;
	private final ThreadUtils _threadUtils;
	/**
	 * Holds the multistate's own bounds in this orientation, the reference size for scaling; it
	 * may be null, in which case the scale is 1.
	 */
	private final Rect _bounds;
	private final List<IContent> _children = new ArrayList<IContent>();
	private final ContentLifecycleDelegate _lifecycleDelegate;

	StateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore, Orientation orientation, OverlayFactory overlayFactory, FolioViewUtils folioViewUtils, ThreadUtils threadUtils, OverlayTracker tracker)
	{
		super(context);

		_state = state;
		_threadUtils = threadUtils;
		_bounds = folioViewUtils.getCurrentOverlayBounds(state.parent, orientation);

		final List<Overlay> children = orientation == Orientation.PORTRAIT ? state.portraitChildren : state.landscapeChildren;
		for (Overlay child : children)
		{
			// A child without bounds in this orientation is not shown, so no view is made for it.
			final Rect childBounds = folioViewUtils.getCurrentOverlayBounds(child, orientation);
			// The data store comes from the caller, so data the children store is kept there, not
			// in this view.
			final IContent content = childBounds == null ? null : overlayFactory.contentForOverlay(context, article, child, dataStore, orientation);
			if (content == null)
			{
				DpsLog.d(DpsLogCategory.MSO, "State %s: no view for overlay %s", state.id, child.id);
				continue;
			}

			// A start of an inner overlay is tracked as a start of the multistate too.
			if (tracker != null && content instanceof ITrackableOverlay)
			{
				((ITrackableOverlay) content).getTracker().setParent(tracker);
			}

			// Params hold unscaled content units and are scaled on every measure and layout pass,
			// so a new size needs only a new layout, not new params.
			final MarginLayoutParams params = new MarginLayoutParams(childBounds.width(), childBounds.height());
			params.leftMargin = childBounds.left;
			params.topMargin = childBounds.top;
			addView(content.getView(), params);
			_children.add(content);
		}

		// Each callback runs the base overlay delegate first, then forwards the same call and
		// sub-priority to every child in list order.
		_lifecycleDelegate = new ContentLifecycleDelegate(this, LoadPriority.ContentType.OVERLAY)
		{
			@Override
			public void onOutside()
			{
				super.onOutside();
				for (IContent child : _children)
				{
					child.getLifecycleDelegate().onOutside();
				}
			}

			@Override
			public void onFar(int subPriority)
			{
				super.onFar(subPriority);
				for (IContent child : _children)
				{
					child.getLifecycleDelegate().onFar(subPriority);
				}
			}

			@Override
			public void onNear(int subPriority)
			{
				super.onNear(subPriority);
				for (IContent child : _children)
				{
					child.getLifecycleDelegate().onNear(subPriority);
				}
			}

			@Override
			public void onInView()
			{
				super.onInView();
				for (IContent child : _children)
				{
					child.getLifecycleDelegate().onInView();
				}
			}

			@Override
			public void onExitFar()
			{
				super.onExitFar();
				for (IContent child : _children)
				{
					child.getLifecycleDelegate().onExitFar();
				}
			}

			@Override
			public void onFocus()
			{
				super.onFocus();
				for (IContent child : _children)
				{
					child.getLifecycleDelegate().onFocus();
				}
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				for (IContent child : _children)
				{
					child.getLifecycleDelegate().onUnfocus();
				}
			}
		};
	}

	public MultiStateOverlay.State getState()
	{
		return _state;
	}

	/**
	 * The child overlays shown in this state.
	 */
	List<IContent> getChildren()
	{
		// Returns the live list, not a copy, so a caller's changes also change which children get
		// lifecycle calls.
		return _children;
	}

	/**
	 * Resets the children on the UI thread.
	 */
	void resetToInitialState()
	{
		// The reset is handed to ThreadUtils to run on the UI thread, so it may happen after this
		// method returns.
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				for (IContent child : _children)
				{
					// Only children that are overlay views are reset; other content keeps its
					// state.
					if (child instanceof IOverlayView)
					{
						((IOverlayView) child).resetToInitialState();
					}
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Takes the offered sizes whatever the spec modes are, so this view is exactly as large as
		// the specs say.
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		// Both axes use the width-based scale, so children keep their aspect ratio, and the
		// offered height only sets this view's own height.
		final float scale = getScale(width);
		for (int i = 0; i < getChildCount(); i++)
		{
			final View child = getChildAt(i);
			final MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
			// Sizes come from rounding both edges and subtracting, which matches the positions
			// onLayout computes, so neighbours meet without gaps or overlaps. With scale 1.5, left
			// 5 and width 11: round(24) - round(7.5) = 24 - 8 = 16, so the child spans 8 to 24,
			// and a neighbour starting at 16 also starts at round(24) = 24.
			final int childWidth = Math.round((params.leftMargin + params.width) * scale) - Math.round(params.leftMargin * scale);
			final int childHeight = Math.round((params.topMargin + params.height) * scale) - Math.round(params.topMargin * scale);
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Recomputes the scale from the final width; it matches the scale from onMeasure only when
		// the laid-out width equals the measured width.
		final float scale = getScale(r - l);
		for (int i = 0; i < getChildCount(); i++)
		{
			final View child = getChildAt(i);
			final MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
			final int left = Math.round(params.leftMargin * scale);
			final int top = Math.round(params.topMargin * scale);
			// Right and bottom come from the measured size, so they land on the rounded far edge
			// computed in onMeasure.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	/**
	 * The size the multistate is shown at over its size in content units.
	 */
	private float getScale(int width)
	{
		// A missing or zero-width reference falls back to 1 instead of dividing by zero. For
		// example, a multistate 200 units wide shown 300 pixels wide gives 1.5.
		return _bounds == null || _bounds.width() == 0 ? 1.0f : (float) width / _bounds.width();
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public boolean setLayerType(int layerType)
	{
		// Layer type requests are not applied here and always report false.
		return false;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		// Returns the sum of the children's estimates; a state with no shown children estimates 0.
		int estimate = 0;
		for (IContent child : _children)
		{
			estimate += child.getMemoryEstimate(lifecycleState);
		}
		return estimate;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}
}
