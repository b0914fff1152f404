/*
 * Shows an image sequence one frame at a time, drawing the bitmap at the current play-order index
 * stretched over the view. The lifecycle delegate drives loading: near or in view, every frame is
 * rendered through its own renderer; far, outside or exiting, playing stops and all bitmaps are
 * released. Ready-to-display is reported only once every frame is held. A tap toggles play,
 * canScroll turns swipes into frame steps, and _nextFrame advances frames through the view's
 * message queue. The arrays _renderers, _bitmaps and _futures share one index, the play order, and
 * are read and written under the view's lock.
 */
package com.rennovan.informes.android.sf.content.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.content.AbstractRenderer;
import com.rennovan.informes.android.sf.content.RendererFactory;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Asset;
import com.rennovan.informes.android.sf.foliomodel.ImageSequenceOverlay;
import com.rennovan.informes.android.sf.folioview.gesture.HasOnDoubleTapListener;
import com.rennovan.informes.android.sf.folioview.gesture.HasOnGestureListener;
import com.rennovan.informes.android.sf.folioview.gesture.OnGestureListener;
import com.rennovan.informes.android.sf.image.RefCountedBitmap;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.utils.ActivityLifecycleService;
import com.rennovan.informes.android.sf.utils.BitmapUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.inject.Inject;

/**
 * Shows an image sequence one frame at a time. A tap plays or pauses the frames at the overlay's
 * frame rate, a swipe steps through them, and the sequence can start by itself once in view.
 * Frames are played in the order of the assets, or the reverse one.
 * <p>
 * Playing goes once through the frames and then loopCount times more (forever if negative),
 * ending on the last frame when the overlay stops at the last one and on the first frame
 * otherwise.
 */
public class ImageSequenceOverlayView extends View implements IOverlayView, HasOnGestureListener, HasOnDoubleTapListener
{
	@Inject RendererFactory _rendererFactory;
	@Inject BackgroundExecutor _executor;
	@Inject ThreadUtils _threadUtils;

	private final Article _article;
	private final ImageSequenceOverlay _overlay;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final OnGestureListener.SimpleOnGestureListener _gestureListener;

	/**
	 * A copy of the orientation's assets in play order; empty when the overlay has none for this
	 * orientation.
	 */
	private final List<Asset> _assets;
	private final AbstractRenderer[] _renderers;
	private final RefCountedBitmap[] _bitmaps;
	/**
	 * Non-null while the render of that frame is pending, so loadFrames never starts a second one
	 * for it; cleared by the callback or by unloadFrames.
	 */
	private final ListenableFuture<?>[] _futures;
	/**
	 * Sum of the estimated bitmap sizes; assets without a size add nothing.
	 */
	private final int _memoryEstimate;

	private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect _destination = new Rect();

	private int _frame = 0;
	private boolean _playing = false;
	/**
	 * Further passes left in the current play; a negative value never reaches zero, so playing
	 * goes on until stopped.
	 */
	private int _loopsLeft = 0;

	/**
	 * The part of a swipe not yet turned into frames.
	 */
	private int _swipeRemainder = 0;

	public ImageSequenceOverlayView(Article article, ImageSequenceOverlay overlay, Context context, Orientation orientation, BitmapUtils bitmapUtils, ActivityLifecycleService activityLifecycleService)
	{
		super(context);

		// Fields are injected before the renderers are made from them.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_article = article;
		_overlay = overlay;

		if (_overlay.contentDescriptionForAutomation != null)
		{
			setContentDescription(_overlay.contentDescriptionForAutomation);
		}

		final List<Asset> assets = orientation == Orientation.PORTRAIT ? _overlay.portraitAssets : _overlay.landscapeAssets;
		// Copied so that reversing never changes the overlay's own list. An empty list makes play
		// and canScroll do nothing, since both need at least two frames.
		_assets = assets != null ? new ArrayList<Asset>(assets) : new ArrayList<Asset>();
		if (_overlay.reverseImageOrder)
		{
			Collections.reverse(_assets);
		}

		_renderers = new AbstractRenderer[_assets.size()];
		_bitmaps = new RefCountedBitmap[_assets.size()];
		_futures = new ListenableFuture<?>[_assets.size()];
		int memoryEstimate = 0;
		for (int i = 0; i < _assets.size(); i++)
		{
			final Asset asset = _assets.get(i);
			_renderers[i] = _rendererFactory.rendererForAsset(article, asset);
			if (asset.size != null)
			{
				memoryEstimate += bitmapUtils.getEstimatedBitmapSizeInBytes(asset.size.width, asset.size.height);
			}
		}
		_memoryEstimate = memoryEstimate;

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, _overlay.autoStart, _overlay.autoStartDelay, _executor, activityLifecycleService)
		{
			@Override
			public void onNear(int position)
			{
				super.onNear(position);
				loadFrames();
			}

			@Override
			public void onInView()
			{
				super.onInView();
				loadFrames();
			}

			@Override
			public void onFar(int position)
			{
				// Playing stops before the bitmaps are released, so no queued frame step remains
				// once they are gone.
				stop();
				unloadFrames();
				super.onFar(position);
			}

			@Override
			public void onOutside()
			{
				stop();
				unloadFrames();
				super.onOutside();
			}

			@Override
			public void onExitFar()
			{
				stop();
				unloadFrames();
				for (AbstractRenderer renderer : _renderers)
				{
					renderer.unload();
				}
				super.onExitFar();
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				// Losing focus stops playing and rewinds to the first frame.
				resetToInitialState();
			}

			@Override
			public void onAutoStart()
			{
				// The delayed start runs on a worker thread.
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						play();
					}
				});
			}
		};

		_gestureListener = new OnGestureListener.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent event)
			{
				// Each gesture starts with no leftover swipe distance; claiming the down event
				// only when tap or swipe is enabled.
				_swipeRemainder = 0;
				return _overlay.tapEnabled || _overlay.swipeEnabled;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent event)
			{
				if (!_overlay.tapEnabled)
				{
					return false;
				}
				// The delegate is told of the manual start before playing is toggled.
				_lifecycleDelegate.manuallyStart();
				if (_playing)
				{
					stop();
				}
				else
				{
					play();
				}
				return true;
			}

			/**
			 * A swipe to the left shows the next frames, to the right the previous ones: the
			 * overlay's width holds one pass through the frames. Where the sequence does not
			 * wrap around, the movement past its end goes on to the page.
			 */
			@Override
			public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D distance)
			{
				if (!_overlay.swipeEnabled || distance.x == 0 || _assets.size() < 2)
				{
					return null;
				}
				final boolean forward = distance.x > 0;
				if (!_overlay.circularViewEnabled && isAtEnd(forward))
				{
					return null;
				}

				stop();
				// Example: a 300 px wide view with 10 frames gives 30 px per frame, so a 75 px
				// swipe steps two frames and keeps 15 px for the next call. The floor of 1 keeps
				// the loop finite when the view is narrower than the frame count.
				final int pixelsPerFrame = Math.max(1, getWidth() / _assets.size());
				_swipeRemainder += distance.x;
				while (Math.abs(_swipeRemainder) >= pixelsPerFrame)
				{
					step(_swipeRemainder > 0, _overlay.circularViewEnabled);
					// Moves the remainder toward zero by one frame's width, keeping its sign.
					_swipeRemainder -= _swipeRemainder > 0 ? pixelsPerFrame : -pixelsPerFrame;
				}

				final OnGestureListener.ScrollDescriptor descriptor = new OnGestureListener.ScrollDescriptor();
				// All of the distance is consumed, so the page does not move while frames step.
				descriptor.delta.x = descriptor.consumed.x = distance.x;
				return descriptor;
			}
		};
	}

	// ------------------------------------------------------------------------------------------
	// Frames
	// ------------------------------------------------------------------------------------------

	/**
	 * @return the index, in play order, of the frame shown
	 */
	public int getFrame()
	{
		return _frame;
	}

	public boolean isPlaying()
	{
		return _playing;
	}

	private boolean isAtEnd(boolean forward)
	{
		// Forward, the end is the last index; backward, it is index 0.
		return _frame == (forward ? _assets.size() - 1 : 0);
	}

	private void showFrame(int frame)
	{
		if (frame != _frame)
		{
			_frame = frame;
			invalidate();
		}
	}

	private void step(boolean forward, boolean wrap)
	{
		if (isAtEnd(forward) && !wrap)
		{
			return;
		}
		final int count = _assets.size();
		// Adding count before the modulo keeps the index non-negative: stepping back from frame 0
		// of 5 gives (0 - 1 + 5) % 5 = 4.
		showFrame((_frame + (forward ? 1 : -1) + count) % count);
	}

	private final Runnable _nextFrame = new Runnable()
	{
		@Override
		public void run()
		{
			// Example with 3 frames and loopCount 1: 0, 1, 2, wrap to 0 (loops left 1 to 0), 1, 2,
			// then the end, where frame 0 is shown again unless the overlay stops at the last
			// frame.
			if (isAtEnd(true))
			{
				if (_loopsLeft == 0)
				{
					if (!_overlay.autoPlayStopAtLast)
					{
						showFrame(0);
					}
					stop();
					return;
				}
				if (_loopsLeft > 0)
				{
					--_loopsLeft;
				}
			}
			step(true, true);
			postDelayed(this, getFrameDuration());
		}
	};

	private long getFrameDuration()
	{
		// Example: 25 frames per second gives 40 ms; a non-positive rate gives 0, so frames are
		// posted with no delay.
		return _overlay.framesPerSecond > 0 ? Math.round(1000 / _overlay.framesPerSecond) : 0;
	}

	/**
	 * Plays from the frame shown, or from the first one when the last one is shown.
	 */
	private void play()
	{
		if (_playing || _assets.size() < 2)
		{
			return;
		}
		// Starting from the last frame would end at once, so playing restarts from the first.
		if (isAtEnd(true))
		{
			showFrame(0);
		}
		_playing = true;
		// The loop count is reset on each play, not carried over from a stopped one.
		_loopsLeft = _overlay.loopCount;
		postDelayed(_nextFrame, getFrameDuration());
	}

	private void stop()
	{
		_playing = false;
		removeCallbacks(_nextFrame);
	}

	// ------------------------------------------------------------------------------------------
	// Loading
	// ------------------------------------------------------------------------------------------

	private synchronized boolean allFramesAreLoaded()
	{
		for (RefCountedBitmap bitmap : _bitmaps)
		{
			if (bitmap == null)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Renders the frames not loaded or on their way yet.
	 */
	private synchronized void loadFrames()
	{
		// With no assets the check holds at once, so an empty sequence is reported ready without
		// rendering.
		if (allFramesAreLoaded())
		{
			_lifecycleDelegate.setReadyToDisplay(true);
			return;
		}
		for (int i = 0; i < _renderers.length; i++)
		{
			// The priority is set on every renderer, but only renders started now use it; pending
			// ones keep their place.
			_renderers[i].setLoadPriority(_lifecycleDelegate.getLoadPriority());
			if (_bitmaps[i] == null && _futures[i] == null)
			{
				_futures[i] = _renderers[i].renderAsync(new FrameCallback(i));
			}
		}
	}

	private synchronized void unloadFrames()
	{
		for (int i = 0; i < _renderers.length; i++)
		{
			if (_futures[i] != null)
			{
				// Both the future and the renderer's own latest task are cancelled, so a queued
				// render never runs and a running one is interrupted.
				_futures[i].cancel(true);
				_futures[i] = null;
			}
			_renderers[i].cancel();
			if (_bitmaps[i] != null)
			{
				_bitmaps[i].release();
				_bitmaps[i] = null;
			}
		}
		postInvalidate();
		// The delegate learns the frames are gone only after they are released.
		_lifecycleDelegate.setReadyToDisplay(false);
	}

	private final class FrameCallback implements FutureCallback<RefCountedBitmap>
	{
		private final int _index;

		FrameCallback(int index)
		{
			_index = index;
		}

		@Override
		public void onSuccess(RefCountedBitmap result)
		{
			// Runs on the thread that completed the render, so the arrays are touched only under
			// the view's lock.
			synchronized (ImageSequenceOverlayView.this)
			{
				_futures[_index] = null;
				// A frame that arrives after the overlay unloaded is not kept.
				if (result == null || _lifecycleDelegate.getLifecycleState().ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal())
				{
					if (result != null)
					{
						result.release();
					}
					return;
				}
				// A bitmap already held for this frame is released before being replaced, so each
				// slot keeps one reference.
				if (_bitmaps[_index] != null)
				{
					_bitmaps[_index].release();
				}
				_bitmaps[_index] = result;
			}
			postInvalidate();
			// Checked outside the block; allFramesAreLoaded takes the lock itself.
			if (allFramesAreLoaded())
			{
				_lifecycleDelegate.setReadyToDisplay(true);
			}
		}

		@Override
		public void onFailure(Throwable t)
		{
			synchronized (ImageSequenceOverlayView.this)
			{
				_futures[_index] = null;
			}
			// Cancellation is the expected end of a render stopped by unloadFrames and is not
			// logged.
			if (!(t instanceof CancellationException))
			{
				DpsLog.w(DpsLogCategory.OVERLAYS, t, "Failed to load frame %d of image sequence %s", _index, _overlay.id);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		synchronized (this)
		{
			// The bounds check covers an empty sequence, where frame 0 has no slot; a frame not
			// yet loaded draws nothing.
			final RefCountedBitmap bitmap = _frame < _bitmaps.length ? _bitmaps[_frame] : null;
			if (bitmap != null)
			{
				_destination.set(0, 0, getWidth(), getHeight());
				// The bitmap is stretched over the whole view, without keeping its aspect ratio.
				canvas.drawBitmap(bitmap.getBitmap(), null, _destination, _paint);
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// IOverlayView
	// ------------------------------------------------------------------------------------------

	@Override
	public void resetToInitialState()
	{
		stop();
		// Stops before rewinding, so no pending step moves past frame 0.
		showFrame(0);
	}

	@Override
	public void postInitialize()
	{
	}

	@Override
	public ImageSequenceOverlay getData()
	{
		return _overlay;
	}

	@Override
	public Article getArticle()
	{
		return _article;
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public boolean setLayerType(int layerType)
	{
		return false;
	}

	/**
	 * All frames are held while the overlay is near or in view.
	 */
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		return lifecycleState.ordinal() >= IContentLifecycle.LifecycleState.NEAR.ordinal() ? _memoryEstimate : 0;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _gestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
	{
		// The same listener object handles both plain gestures and double taps.
		return _gestureListener;
	}
}
