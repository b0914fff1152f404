/*
 * Shows a button overlay as an image button with a normal bitmap and a pressed bitmap, picked by
 * orientation and rendered in the background once the lifecycle delegate reports NEAR or IN_VIEW.
 * The FAR, OUTSIDE and EXIT_FAR hooks free those bitmaps again. Touches reach it through the
 * gesture listener it hands out, not through onTouchEvent, and a tap that no other gesture claimed
 * fires a CLICK event on the event signal. The pressed state is saved to the overlay data store on
 * EXIT_FAR and read back in the constructor. When the overlay has match bindings, a "selected"
 * match drives the pressed state instead of the finger lifting.
 */
package com.rennovan.informes.android.sf.content.overlays;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.rennovan.informes.android.sf.analytics.overlays.ITrackableOverlay;
import com.rennovan.informes.android.sf.analytics.overlays.OverlayStartTracker;
import com.rennovan.informes.android.sf.analytics.overlays.OverlayTracker;
import com.rennovan.informes.android.sf.content.AbstractRenderer;
import com.rennovan.informes.android.sf.content.IContent;
import com.rennovan.informes.android.sf.content.RendererFactory;
import com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegate;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.content.overlays.binding.IBindableOverlayView;
import com.rennovan.informes.android.sf.content.overlays.binding.OverlayBindingActionService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Asset;
import com.rennovan.informes.android.sf.foliomodel.ButtonOverlay;
import com.rennovan.informes.android.sf.foliomodel.IOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.MatchOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.OnEventOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;
import com.rennovan.informes.android.sf.folioview.gesture.HasOnDoubleTapListener;
import com.rennovan.informes.android.sf.folioview.gesture.HasOnGestureListener;
import com.rennovan.informes.android.sf.folioview.gesture.OnGestureListener;
import com.rennovan.informes.android.sf.image.RefCountedBitmap;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.BitmapUtils;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ButtonOverlayView extends ImageButton implements IContent, IBindableOverlayView, HasOnGestureListener, HasOnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener, ITrackableOverlay
{
	/**
	 * Set once a long press, scroll, double tap, scale or click has used up the current touch, so
	 * onUp fires CLICK at most once per press; onDown resets it.
	 */
	private boolean _gestureHandled;
	/**
	 * Copy of the last value passed to setPressed, so onWindowFocusChanged can put it back after
	 * the superclass changes it.
	 */
	private boolean _pressed;
	
	private OnGestureListener.SimpleOnGestureListener _gestureListener = null;
	
	/**
	 * Pressed state from just before onDown forces the button down; scroll, double tap and scale
	 * restore it, and tracker start/stop is skipped when the button was already pressed.
	 */
	private boolean _isPressedBeforeOnDown = false;

	
	private AbstractRenderer _upStateRenderer = null;
	private ListenableFuture<RefCountedBitmap> _upStateFuture = null;
	private RefCountedBitmap _upStateBitmap = null;
    
	private AbstractRenderer _downStateRenderer = null;
	private ListenableFuture<RefCountedBitmap> _downStateFuture = null;
	private RefCountedBitmap _downStateBitmap = null;
    
	/**
	 * Set when both bitmaps arrive while the view has no handler; onAttachedToWindow clears it
	 * with compareAndSet and builds the drawable once.
	 */
	private AtomicBoolean _updateDrawableOnAttach = new AtomicBoolean(false);

	ButtonOverlayView(Article article, ButtonOverlay overlay, IOverlayDataStore datastore, Context context, Orientation orientation, OverlayBindingActionService bindingService, RendererFactory rendererFactory, SignalFactory signalFactory, ThreadUtils threadUtils, BitmapUtils bitmapUtils)
	{
		super(context);
		
		_bindingService = bindingService;
		_rendererFactory = rendererFactory;
		_signalFactory = signalFactory;
		_threadUtils = threadUtils;
		_tracker = new OverlayStartTracker(overlay, article, OverlayType.BUTTON);
		
		_propertyChangeSignal = _signalFactory.createSignal();
		_eventSignal = _signalFactory.createSignal();
		
		_article = article;
		_overlay = overlay;
		_orientation = orientation;
		
		if(_overlay.contentDescriptionForAutomation != null)
		{
			setContentDescription(_overlay.contentDescriptionForAutomation);
		}
		
		// With any MatchOverlayBinding present, lifting the finger leaves the pressed state alone,
		// and handleMatch decides it instead.
		boolean hasMatchBinding = false;
		if(_overlay.bindings != null)
		{
			for(IOverlayBinding binding : _overlay.bindings)
			{
				if(binding instanceof MatchOverlayBinding)
				{
					hasMatchBinding = true;
					break;
				}
			}
		}
		_hasMatchBinding = hasMatchBinding;
		
		// Transparent background, FIT_XY and zero padding make the state bitmaps fill the overlay
		// bounds exactly.
		setBackgroundColor(0);
		setScaleType(ImageView.ScaleType.FIT_XY);
		setPadding(0, 0, 0, 0);
		
		initializeGestureDetector();
		
		// Any orientation other than LANDSCAPE uses the portrait assets.
		if(_orientation == Orientation.LANDSCAPE)
		{
			_upStateAsset = _overlay.landscapeNormalAsset;
			_downStateAsset = _overlay.landscapeDownAsset;
		}
		else
		{
			_upStateAsset = _overlay.portraitNormalAsset;
			_downStateAsset = _overlay.portraitDownAsset;
		}
		
		// A null asset leaves its renderer null, and allBitmapsAreLoaded then counts that state as
		// loaded.
		if(_upStateAsset != null)
		{
			_upStateRenderer = _rendererFactory.rendererForAsset(article, _upStateAsset);
		}
		
		if(_downStateAsset != null)
		{
			_downStateRenderer = _rendererFactory.rendererForAsset(article, _downStateAsset);
		}
		
		restoreFromDataStore(datastore);
		
		// NEAR and IN_VIEW both call loadAssets, which ignores renders already started. The three
		// leaving hooks free the bitmaps before the superclass handles the change.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, _bindingService)
		{
			@Override
			public void onNear(int direction)
			{
				super.onNear(direction);

				loadAssets();
			}
			
			@Override
			public void onInView()
			{
				super.onInView();
				
				loadAssets();
				_tracker.trackView();
			}
	
			@Override
			public void onFar(int direction)
			{
				unloadAssets();
				
				super.onFar(direction);
			}
			
			@Override
			public void onOutside()
			{
				unloadAssets();
				
				super.onOutside();
			}
			
			@Override
			public void onExitFar()
			{
				unloadAssets();
				// Saves the pressed state so the next view built for the same overlay gets it back
				// through restoreFromDataStore.
				storeIntoDataStore(datastore);
				
				super.onExitFar();
			}
		};
		
		restoreFromDataStore(datastore);
		
		// Sum of the estimates for both state bitmaps; for example, with a 200x100 normal asset
		// and no down asset, it is the estimate for 200x100 plus 0.
		_memoryEstimate = ( _upStateAsset == null ? 0 : bitmapUtils.getEstimatedBitmapSizeInBytes( _upStateAsset.size.width, _upStateAsset.size.height ) ) +
				( _downStateAsset == null ? 0 : bitmapUtils.getEstimatedBitmapSizeInBytes( _downStateAsset.size.width, _downStateAsset.size.height ) );
	}
    
    private void initializeGestureDetector()
    {
    	_gestureListener = new OnGestureListener.SimpleOnGestureListener()
    	{
    		@Override public boolean onDown(MotionEvent e)
    		{
    			DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDown");
    			// Read before setPressed(true); if the button was already pressed, for example by
    			// a match binding, later gestures can restore that value.
    			_isPressedBeforeOnDown = isPressed();
    			_gestureHandled = false;
    			setPressed(true);
    			
    			// Tracking starts only when this touch changed the button from unpressed to
    			// pressed; onUp applies the same test for trackStop.
    			if (!_isPressedBeforeOnDown) {
					_tracker.trackStart(false);
				}
                return true;
    		}
    		@Override public void onLongPress(MotionEvent e)
    		{
    			DpsLog.d(DpsLogCategory.OVERLAYS, "Button long press");
    			_gestureHandled = true;
    		}
    		
    		@Override public boolean onUp(MotionEvent e)
    		{
    			DpsLog.d(DpsLogCategory.OVERLAYS, "Button onUp");
    			
    			// Without match bindings the button pops back up on release; with them it stays as
    			// set until handleMatch posts a new value.
    			if(!_hasMatchBinding)
    			{
    				setPressed(false);
    			}
    			// CLICK fires only if no long press, scroll or double tap has already marked this
    			// touch handled.
    			if(!_gestureHandled )
    			{
    				dispatchEvent(OnEventOverlayBinding.Type.CLICK);
    				_gestureHandled = true;
                }
    			if (!_isPressedBeforeOnDown) {
					_tracker.trackStop();
				}
        		return false;
    		};
    		
    		@Override public boolean onSingleTapUp(MotionEvent e)
    		{
    			DpsLog.d(DpsLogCategory.OVERLAYS, "Button onSingleTapUp");
    			
    			if(!_hasMatchBinding)
    			{
    				setPressed(false);
    			}

        		return true;
    		};
    		
    		@Override public void onCancel()
    		{
    			DpsLog.d(DpsLogCategory.OVERLAYS, "Cancel?!?");
    		}
			@Override public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D delta)
			{
				// A scroll means this was no tap: the earlier pressed state comes back and the
				// touch is marked handled, so no CLICK follows.
				setPressed(_isPressedBeforeOnDown);
				_gestureHandled = true;
				
				return null;
			}
			
			@Override public boolean onDoubleTap(MotionEvent e)
			{
				DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDoubleTap");
				// A double tap cancels the click the same way a scroll does.
				setPressed(_isPressedBeforeOnDown);
                _gestureHandled = true;
                return true;
			};
		};
    }

	public OnGestureListener getOnGestureListener()
	{
		return _gestureListener;
	}

	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
	{
		return _gestureListener;
	}
    
    @Override public boolean onScaleBegin(ScaleGestureDetector detector)
    {
    	// A pinch also cancels the tap; returning false declines the scale gesture.
    	setPressed(_isPressedBeforeOnDown);
    	_gestureHandled = true;
		return false;
    }
    @Override public void onScaleEnd(ScaleGestureDetector detector)
    {
    	
    }
    @Override public boolean onScale(ScaleGestureDetector detector)
    {
		return false;
    }
    
    /**
     * Renders one state asynchronously. The callback releases the result if the lifecycle state
     * ranks below NEAR by enum order, since the bitmap is no longer wanted. Otherwise it stores
     * the result in the field matching the renderer's identity. When every needed bitmap is
     * present, it posts updateDrawable to the view's handler, or defers it to attach if there is
     * none.
     */
    private ListenableFuture<RefCountedBitmap> startRendering(final AbstractRenderer renderer)
    {
    	return renderer.renderAsync(new FutureCallback<RefCountedBitmap>(){
			@Override public void onSuccess(RefCountedBitmap result)
			{
				if(_lifecycleDelegate.getLifecycleState().ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal())
				{
					result.release();
					return;
				}
				
				if(renderer == _downStateRenderer)
				{
					_downStateBitmap = result;
				}
				else if(renderer == _upStateRenderer)
				{
					_upStateBitmap = result;
				}

				if(allBitmapsAreLoaded())
				{
					if(getHandler() != null)
					{
						post(new Runnable(){
							@Override public void run()
							{
								updateDrawable();
							}
						});
					}
					else
					{
						_updateDrawableOnAttach.set(true);
					}
				}
			}
			
			@Override public void onFailure(Throwable t)
			{
				// unloadAssets cancels futures on purpose, so cancellations are expected and not
				// logged.
				if(t instanceof CancellationException)
				{
					return;
				}

				DpsLog.d(DpsLogCategory.HYPERLINKS, t, "Failed to load button state!");
			}
    	});
    }
    
    @Override protected void onAttachedToWindow()
    {
    	super.onAttachedToWindow();
    	
		if(_updateDrawableOnAttach.compareAndSet(true, false))
		{
			updateDrawable();
		}
    }

    /**
     * Returning false keeps ImageButton's own press and click handling out; press state comes only
     * from the gesture listener and bindings.
     */
    @Override public boolean onTouchEvent(final MotionEvent event)
    {
		return false;
    }

    private ContentLifecycleDelegate _lifecycleDelegate;
    @Override public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

	@Override public boolean setLayerType(int layerType)
	{
		return false;
	}
	
	/**
	 * A state counts as loaded when it has no asset or its bitmap is present, so with both assets
	 * null this is true at once.
	 */
	private boolean allBitmapsAreLoaded()
	{
		return (_downStateAsset == null || _downStateBitmap != null) &&
				(_upStateAsset == null || _upStateBitmap != null);
	}
	
	/**
	 * Runs on both NEAR and IN_VIEW. Each call refreshes the renderers' priority, so a render
	 * started at NEAR gets the IN_VIEW priority. A future stays non-null after it completes until
	 * unloadAssets clears it, which stops a second render.
	 */
	private void loadAssets()
	{
		if(allBitmapsAreLoaded())
		{
			_lifecycleDelegate.setReadyToDisplay(true);
		}
		else
		{
			if(_upStateRenderer != null)
			{
				_upStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());

				if(_upStateFuture == null)
				{
					// Start rendering if not already pending or done.
					_upStateFuture = startRendering(_upStateRenderer);
				}
			}
			
			if(_downStateRenderer != null)
			{
				_downStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());

				if(_downStateFuture == null)
				{
					// Start rendering if not already pending or done.
					_downStateFuture = startRendering(_downStateRenderer);
				}
			}
		}
	}
	
	private void updateDrawable()
	{
		// A StateListDrawable uses the first entry that matches. The empty state set matches
		// everything, so the pressed entry must be added first or it would never show.
		StateListDrawable drawable = new StateListDrawable();
		
		if(_downStateBitmap != null)
		{
			drawable.addState(new int[]{ android.R.attr.state_pressed },
					new BitmapDrawable(getContext().getResources(), _downStateBitmap.getBitmap()));
		}
		
		if(_upStateBitmap != null)
		{
			drawable.addState(new int[]{  }, new BitmapDrawable(getContext().getResources(), _upStateBitmap.getBitmap()));
		}
		
		this.setImageDrawable(drawable);
		
		_lifecycleDelegate.setReadyToDisplay(true);
	}
	
	private void unloadAssets()
	{
		// The drawable is cleared before the bitmaps are released, so the view stops drawing them
		// first.
		this.setImageDrawable(null);
		// Each state's future and renderer are cancelled, its bitmap is released, and its fields
		// go null, so the next loadAssets starts fresh renders.
		if(_downStateFuture != null)
		{
			_downStateFuture.cancel(true);
			_downStateFuture = null;
		}
		
		if(_downStateRenderer != null)
		{
			_downStateRenderer.cancel();
		}
		
		if(_downStateBitmap != null)
		{
			_downStateBitmap.release();
			_downStateBitmap = null;
		}
		
		if(_upStateFuture != null)
		{
			_upStateFuture.cancel(true);
			_upStateFuture = null;
		}
		
		if(_upStateRenderer != null)
		{
			_upStateRenderer.cancel();
		}
		
		if(_upStateBitmap != null)
		{
			_upStateBitmap.release();
			_upStateBitmap = null;
		}
		
		// Both states reset the same way, the ready flag is cleared until updateDrawable or
		// loadAssets sets it again.
		_lifecycleDelegate.setReadyToDisplay(false);
	}
	
	private final Asset _downStateAsset;

	private final Asset _upStateAsset;

	private final ButtonOverlay _overlay;
	@Override public ButtonOverlay getData()
	{
		return _overlay;
	}

	private final int _memoryEstimate;

	@Override public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
	{
		// Reserve space for two full bitmap states.
		switch(state)
		{
			case NEAR:
			case IN_VIEW:
				return _memoryEstimate;
			default:
				return 0;
		}
	}

	@Override public View getView()
	{
		return this;
	}

	private Orientation _orientation;

	private final SignalFactory _signalFactory;
	private final ThreadUtils _threadUtils;
	private final RendererFactory _rendererFactory;
	private final OverlayBindingActionService _bindingService;
	private final Article _article;

	private SignalFactory.SignalImpl<IBindableOverlayView.PropertyChange> _propertyChangeSignal;
	@Override
	public Signal<IBindableOverlayView.PropertyChange> getPropertyChangeSignal()
	{
		return _propertyChangeSignal;
	}

	private SignalFactory.SignalImpl<IBindableOverlayView.Event> _eventSignal;
	
	@Override
	public Signal<IBindableOverlayView.Event> getEventSignal() 
	{
		return _eventSignal;
	}
	
	private void dispatchEvent(final OnEventOverlayBinding.Type type)
	{
		final IBindableOverlayView.Event e = new IBindableOverlayView.Event();
		e.type = type;
		e.view = this;

		_eventSignal.dispatch(e);
	}

	@Override public void setPressed(final boolean pressed)
	{
		super.setPressed(pressed);
		_pressed = pressed;
	}

	@Override public void onWindowFocusChanged(final boolean hasWindowFocus)
	{
		// The value is saved before the superclass runs and put back afterwards, so a pressed
		// state set by a binding or toggle survives a focus change.
		final boolean pressed = _pressed;
		super.onWindowFocusChanged(hasWindowFocus);
		setPressed(pressed);
	}

	@Override public void registerChildrenForBinding(OverlayBindingActionService service)
	{
	}

	@Override public void unregisterChildrenForBinding(OverlayBindingActionService service)
	{
	}

	@Override
	public void handleMatch(
			MatchOverlayBinding binding,
			boolean match)
	{
		// Only the "selected" attribute maps to the pressed state; other attributes are ignored.
		if(binding.attributeToSet.equals("selected"))
		{
			postSetPressed(match);
		}
	}
	
	private final boolean _hasMatchBinding;

	/**
	 * Binding callbacks may arrive off the main thread. The view is changed directly on the main
	 * thread; otherwise the change is posted to it.
	 */
	private void postSetPressed(final boolean isPressed)
	{
		if(_threadUtils.isMainThread())
		{
			setPressed(isPressed);
		}
		else
		{
			post(new Runnable()
			{
				@Override public void run()
				{
					setPressed(isPressed);
				}
			});
		}
	}

	@Override
	public void postInitialize() {
	}
	
	@Override
	public void resetToInitialState() 
	{
		// Clears only the pressed state; the data store keeps whatever was saved last.
		setPressed(false);
	}
	
	private final OverlayTracker _tracker;

	@Override
	public OverlayTracker getTracker()
	{
		return _tracker;
	}

	private void storeIntoDataStore(IOverlayDataStore datastore) 
	{
		// The stored value is a Boolean keyed by the overlay data, which restoreFromDataStore
		// expects.
		datastore.storeDataForOverlay(getData(), isPressed());
	}
	
	private void restoreFromDataStore(IOverlayDataStore datastore) 
	{
		final Object result = datastore.retrieveDataForOverlay(getData());
		
		// A null or non-Boolean result leaves the current pressed state unchanged.
		if(result instanceof Boolean)
		{
			setPressed((Boolean)result);
		}
	}

	@Override
	public Article getArticle() 
	{
		return _article;
	}
}
