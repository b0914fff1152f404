package com.rennovan.informes.android.sf.content.overlays;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.rennovan.informes.android.sf.content.IContent;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.content.overlays.binding.IBindableOverlayView;
import com.rennovan.informes.android.sf.content.overlays.binding.IOverlayActionTarget;
import com.rennovan.informes.android.sf.content.overlays.binding.OverlayBindingActionService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.ChangeStateOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.IOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.MatchOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.MultiStateOverlay;
import com.rennovan.informes.android.sf.foliomodel.NextStateOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.OnEventOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.OverlayAction;
import com.rennovan.informes.android.sf.foliomodel.PauseOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.PlaySlideshowOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.ResetOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.SetPropertyOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.StopOverlayAction;
import com.rennovan.informes.android.sf.folioview.gesture.HasOnDoubleTapListener;
import com.rennovan.informes.android.sf.folioview.gesture.HasOnGestureListener;
import com.rennovan.informes.android.sf.folioview.gesture.OnGestureListener;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.ActivityLifecycleService;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a multistate overlay (a slideshow is one too): one state's children at a time, each state
 * in its own {@link StateView}. Actions change the state, step through the states or play them as
 * a slideshow; a swipe steps when the overlay allows it. Each state change is published as the
 * "state" property, which match bindings of other overlays follow. The overlay dispatches an
 * enter view event each time it comes into view in the focused article, and click and double
 * click events on taps.
 */
public class MultiStateOverlayView extends FrameLayout implements IBindableOverlayView, IOverlayActionTarget, HasOnGestureListener, HasOnDoubleTapListener
{
	/**
	 * Makes the tasks that play the states as a slideshow.
	 */
	public static class PlaySlideshowTaskFactory
	{
		public PlaySlideshowTaskFactory()
		{
		}

		PlaySlideshowTask createTask(MultiStateOverlayView view, PlaySlideshowOverlayAction action, IOverlayActionTarget.ExecutionDelegate delegate)
		{
			return new PlaySlideshowTask(view, action, delegate);
		}
	}

	/**
	 * Steps through the states on the UI thread, one step each delayInMs. A pass ends at the last
	 * state in the play direction; after loopCount passes (forever if negative) the slideshow
	 * stays there when stopAtEnd is set, or else moves on to the first state, and its action is
	 * done.
	 */
	static class PlaySlideshowTask implements Runnable
	{
		private final MultiStateOverlayView _view;
		private final PlaySlideshowOverlayAction _action;
		private final IOverlayActionTarget.ExecutionDelegate _delegate;
		private int _passesLeft;

		PlaySlideshowTask(MultiStateOverlayView view, PlaySlideshowOverlayAction action, IOverlayActionTarget.ExecutionDelegate delegate)
		{
			_view = view;
			_action = action;
			_delegate = delegate;
			_passesLeft = action.loopCount;
		}

		void start()
		{
			_view.postDelayed(this, _action.delayInMs);
		}

		void stop()
		{
			_view.removeCallbacks(this);
			_delegate.cancel();
		}

		@Override
		public void run()
		{
			final boolean forward = !_action.reverseDirection;
			if (_view.isAtLastState(forward))
			{
				if (_passesLeft > 0)
				{
					--_passesLeft;
				}
				if (_passesLeft == 0)
				{
					if (!_action.stopAtEnd)
					{
						_view.showNextState(forward, true, _action.stateTransitionDurationInMs);
					}
					_view.onSlideshowFinished(this);
					_delegate.done();
					return;
				}
			}
			_view.showNextState(forward, true, _action.stateTransitionDurationInMs);
			_view.postDelayed(this, _action.delayInMs);
		}
	}

	public static final String STATE_PROPERTY = MatchOverlayBinding.STATE_ATTRIBUTE;

	private final Article _article;
	private final MultiStateOverlay _overlay;
	private final IOverlayDataStore _dataStore;
	private final PlaySlideshowTaskFactory _playSlideshowTaskFactory;
	private final ThreadUtils _threadUtils;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final SignalFactory.SignalImpl<IBindableOverlayView.Event> _eventSignal;
	private final SignalFactory.SignalImpl<IBindableOverlayView.PropertyChange> _propertyChangeSignal;

	private final List<StateView> _stateViews = new ArrayList<StateView>();
	private final int _defaultIndex;
	private int _currentIndex;

	/**
	 * False while an overlay that is hidden until triggered has not been triggered yet.
	 */
	private boolean _triggered;

	private PlaySlideshowTask _slideshowTask = null;

	// The swipe in progress: the distance moved along the swipe axis, and whether it changed state
	private int _swipeDistance = 0;
	private boolean _swiped = false;

	MultiStateOverlayView(Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Context context, Orientation orientation, OverlayFactory overlayFactory, ActivityLifecycleService activityLifecycleService, PlaySlideshowTaskFactory playSlideshowTaskFactory, SignalFactory signalFactory, ThreadUtils threadUtils, OverlayBindingActionService bindingService)
	{
		super(context);

		_article = article;
		_overlay = overlay;
		_dataStore = dataStore;
		_playSlideshowTaskFactory = playSlideshowTaskFactory;
		_threadUtils = threadUtils;
		_eventSignal = signalFactory.createSignal();
		_propertyChangeSignal = signalFactory.createSignal();

		if (_overlay.contentDescriptionForAutomation != null)
		{
			setContentDescription(_overlay.contentDescriptionForAutomation);
		}

		int defaultIndex = 0;
		for (MultiStateOverlay.State state : _overlay.states.values())
		{
			if (state == _overlay.defaultState)
			{
				defaultIndex = _stateViews.size();
			}
			final StateView stateView = overlayFactory.createStateView(context, article, state, dataStore, orientation, null);
			stateView.setVisibility(INVISIBLE);
			addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			_stateViews.add(stateView);
		}
		_defaultIndex = _stateViews.isEmpty() ? -1 : defaultIndex;
		_currentIndex = _defaultIndex;
		_triggered = !_overlay.hiddenUntilTriggered;

		// A state stored by an earlier view of this overlay was shown, so it is shown again.
		final Object stored = dataStore.retrieveDataForOverlay(_overlay);
		if (stored instanceof String && indexOfState((String) stored) >= 0)
		{
			_currentIndex = indexOfState((String) stored);
			_triggered = true;
		}
		if (_currentIndex >= 0)
		{
			_stateViews.get(_currentIndex).setVisibility(VISIBLE);
		}
		setVisibility(_triggered ? VISIBLE : INVISIBLE);

		// The autostart runs when the overlay is in view in the focused article: that is when it
		// enters the view.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, bindingService, true, 0, null, activityLifecycleService)
		{
			@Override
			public void onOutside()
			{
				super.onOutside();
				for (StateView stateView : _stateViews)
				{
					stateView.getLifecycleDelegate().onOutside();
				}
			}

			@Override
			public void onFar(int position)
			{
				super.onFar(position);
				publishState();
				for (StateView stateView : _stateViews)
				{
					stateView.getLifecycleDelegate().onFar(position);
				}
			}

			@Override
			public void onNear(int position)
			{
				super.onNear(position);
				publishState();
				for (StateView stateView : _stateViews)
				{
					stateView.getLifecycleDelegate().onNear(position);
				}
			}

			@Override
			public void onInView()
			{
				super.onInView();
				publishState();
				// Only the shown state is in view; the others stay loaded for a change of state.
				for (int i = 0; i < _stateViews.size(); i++)
				{
					if (i == _currentIndex)
					{
						_stateViews.get(i).getLifecycleDelegate().onInView();
					}
					else
					{
						_stateViews.get(i).getLifecycleDelegate().onNear(0);
					}
				}
			}

			@Override
			public void onExitFar()
			{
				stopSlideshow();
				if (_currentIndex >= 0 && _triggered)
				{
					_dataStore.storeDataForOverlay(_overlay, _stateViews.get(_currentIndex).getState().id);
				}
				super.onExitFar();
				for (StateView stateView : _stateViews)
				{
					stateView.getLifecycleDelegate().onExitFar();
				}
			}

			@Override
			public void onFocus()
			{
				super.onFocus();
				if (_currentIndex >= 0)
				{
					_stateViews.get(_currentIndex).getLifecycleDelegate().onFocus();
				}
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				if (_currentIndex >= 0)
				{
					_stateViews.get(_currentIndex).getLifecycleDelegate().onUnfocus();
				}
				// Leaving the article ends a slideshow and shows the overlay as it began.
				resetToInitialState();
			}

			@Override
			public void onAutoStart()
			{
				dispatchEvent(OnEventOverlayBinding.Type.ENTERVIEW);
			}
		};
	}

	// ------------------------------------------------------------------------------------------
	// States
	// ------------------------------------------------------------------------------------------

	private int indexOfState(String id)
	{
		for (int i = 0; i < _stateViews.size(); i++)
		{
			if (_stateViews.get(i).getState().id.equals(id))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the id of the state shown, or null when the overlay has no states
	 */
	public String getCurrentStateId()
	{
		return _currentIndex >= 0 ? _stateViews.get(_currentIndex).getState().id : null;
	}

	boolean isAtLastState(boolean forward)
	{
		return _currentIndex == (forward ? _stateViews.size() - 1 : 0);
	}

	/**
	 * Shows the next state in the direction, wrapping around from the last to the first one when
	 * allowed.
	 *
	 * @return whether the state changed
	 */
	boolean showNextState(boolean forward, boolean wrap, int transitionDuration)
	{
		if (_currentIndex < 0 || (isAtLastState(forward) && !wrap))
		{
			return false;
		}
		final int count = _stateViews.size();
		return showState((_currentIndex + (forward ? 1 : -1) + count) % count, transitionDuration);
	}

	/**
	 * Shows the state, cross-fading from the one shown over the transition duration, and
	 * publishes it. The state shown before goes out of view.
	 *
	 * @return whether the state changed
	 */
	private boolean showState(int index, int transitionDuration)
	{
		if (index < 0 || index == _currentIndex)
		{
			return false;
		}

		final StateView previous = _stateViews.get(_currentIndex);
		final StateView next = _stateViews.get(index);
		_currentIndex = index;

		final IContentLifecycle lifecycle = _lifecycleDelegate;
		if (lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW)
		{
			previous.getLifecycleDelegate().onNear(0);
			next.getLifecycleDelegate().onInView();
		}
		if (lifecycle.isFocused())
		{
			previous.getLifecycleDelegate().onUnfocus();
			next.getLifecycleDelegate().onFocus();
		}

		for (StateView stateView : _stateViews)
		{
			stateView.animate().cancel();
			stateView.setAlpha(1.0f);
			if (stateView != next && (stateView != previous || transitionDuration <= 0))
			{
				stateView.setVisibility(INVISIBLE);
			}
		}
		next.setVisibility(VISIBLE);
		next.bringToFront();
		if (transitionDuration > 0)
		{
			next.setAlpha(0.0f);
			next.animate().alpha(1.0f).setDuration(transitionDuration).withEndAction(new Runnable()
			{
				@Override
				public void run()
				{
					if (previous != _stateViews.get(_currentIndex))
					{
						previous.setVisibility(INVISIBLE);
					}
				}
			});
		}

		DpsLog.d(DpsLogCategory.MSO, "Multistate %s shows state %s", _overlay.id, next.getState().id);
		publishState();
		return true;
	}

	/**
	 * A state change triggers an overlay that is hidden until then.
	 */
	private void trigger()
	{
		_triggered = true;
		setVisibility(VISIBLE);
	}

	private void publishState()
	{
		if (_currentIndex >= 0)
		{
			final IBindableOverlayView.PropertyChange change = new IBindableOverlayView.PropertyChange();
			change.view = this;
			change.name = STATE_PROPERTY;
			change.value = _stateViews.get(_currentIndex).getState().id;
			_propertyChangeSignal.dispatch(change);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Slideshow
	// ------------------------------------------------------------------------------------------

	public boolean isPlayingSlideshow()
	{
		return _slideshowTask != null;
	}

	/**
	 * Stops the slideshow playing, whose action is then cancelled.
	 */
	private void stopSlideshow()
	{
		if (_slideshowTask != null)
		{
			final PlaySlideshowTask task = _slideshowTask;
			_slideshowTask = null;
			task.stop();
		}
	}

	void onSlideshowFinished(PlaySlideshowTask task)
	{
		if (_slideshowTask == task)
		{
			_slideshowTask = null;
		}
	}

	// ------------------------------------------------------------------------------------------
	// Actions and bindings
	// ------------------------------------------------------------------------------------------

	/**
	 * Runs the action on the UI thread. The action is done once the state has changed; a slideshow
	 * is done when it finishes and cancelled when it is stopped. Actions that do not apply to a
	 * multistate are done at once.
	 */
	@Override
	public void executeAction(final OverlayAction action, final IOverlayActionTarget.ExecutionDelegate delegate, OnEventOverlayBinding.Type event)
	{
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (action instanceof ChangeStateOverlayAction)
				{
					changeState(((ChangeStateOverlayAction) action).state);
				}
				else if (action instanceof NextStateOverlayAction)
				{
					final NextStateOverlayAction next = (NextStateOverlayAction) action;
					trigger();
					showNextState(next.isForwardDirection, !next.stopAtEnd, _overlay.stateTransitionDuration);
				}
				else if (action instanceof PlaySlideshowOverlayAction)
				{
					// Toggling stops a slideshow that plays. A slideshow plays only in the
					// article being read.
					final boolean wasPlaying = isPlayingSlideshow();
					stopSlideshow();
					if ((!wasPlaying || !((PlaySlideshowOverlayAction) action).toggle) && _lifecycleDelegate.isFocused() && _stateViews.size() > 1)
					{
						trigger();
						_slideshowTask = _playSlideshowTaskFactory.createTask(MultiStateOverlayView.this, (PlaySlideshowOverlayAction) action, delegate);
						_slideshowTask.start();
						return;
					}
				}
				else if (action instanceof StopOverlayAction || action instanceof PauseOverlayAction)
				{
					stopSlideshow();
				}
				else if (action instanceof ResetOverlayAction)
				{
					resetToInitialState();
				}
				else if (action instanceof SetPropertyOverlayAction && STATE_PROPERTY.equals(((SetPropertyOverlayAction) action).propertyName))
				{
					changeState(((SetPropertyOverlayAction) action).propertyValue);
				}
				else
				{
					DpsLog.d(DpsLogCategory.MSO, "Multistate %s ignores action %s", _overlay.id, action.getClass().getSimpleName());
				}
				delegate.done();
			}
		});
	}

	private void changeState(String id)
	{
		final int index = indexOfState(id);
		if (index < 0)
		{
			DpsLog.w(DpsLogCategory.MSO, "Multistate %s has no state %s", _overlay.id, id);
			return;
		}
		trigger();
		showState(index, _overlay.stateTransitionDuration);
	}

	/**
	 * A match binding that sets the state shows the state it names for a match or a mismatch.
	 */
	@Override
	public void handleMatch(MatchOverlayBinding binding, boolean isBound)
	{
		if (STATE_PROPERTY.equals(binding.attributeToSet))
		{
			final String state = isBound ? binding.valueToSetIfMatch : binding.valueToSetIfNoMatch;
			if (state != null)
			{
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						changeState(state);
					}
				});
			}
		}
	}

	/**
	 * Registers the child overlays of every state, so actions can reach them by id.
	 */
	@Override
	public void registerChildrenForBinding(OverlayBindingActionService service)
	{
		for (StateView stateView : _stateViews)
		{
			for (IContent child : stateView.getChildren())
			{
				if (child instanceof IOverlayView)
				{
					service.registerOverlay(_article, ((IOverlayView) child).getData(), child.getView());
				}
			}
		}
	}

	@Override
	public void unregisterChildrenForBinding(OverlayBindingActionService service)
	{
		for (StateView stateView : _stateViews)
		{
			for (IContent child : stateView.getChildren())
			{
				if (child instanceof IOverlayView)
				{
					service.unregisterOverlay(_article, ((IOverlayView) child).getData());
				}
			}
		}
	}

	@Override
	public Signal<IBindableOverlayView.Event> getEventSignal()
	{
		return _eventSignal;
	}

	@Override
	public Signal<IBindableOverlayView.PropertyChange> getPropertyChangeSignal()
	{
		return _propertyChangeSignal;
	}

	private void dispatchEvent(OnEventOverlayBinding.Type type)
	{
		final IBindableOverlayView.Event event = new IBindableOverlayView.Event();
		event.view = this;
		event.type = type;
		_eventSignal.dispatch(event);
	}

	private boolean hasEventBinding(OnEventOverlayBinding.Type type)
	{
		for (IOverlayBinding binding : _overlay.bindings)
		{
			if (binding instanceof OnEventOverlayBinding && ((OnEventOverlayBinding) binding).type == type)
			{
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------------------------------
	// Gestures
	// ------------------------------------------------------------------------------------------

	private boolean isHorizontalSwipe()
	{
		return _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL || _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE;
	}

	/**
	 * @param distance the distance moved along the swipe axis, positive for a swipe to the left
	 *                 or up
	 * @return whether the swipe goes to the next state rather than the previous one
	 */
	private boolean isForwardSwipe(float distance)
	{
		final boolean reverse = _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE || _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE;
		return (distance > 0) != reverse;
	}

	private void swipe(boolean forward)
	{
		_swiped = true;
		showNextState(forward, _overlay.circularViewEnabled, _overlay.stateTransitionDuration);
	}

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent event)
		{
			_swipeDistance = 0;
			_swiped = false;
			return _overlay.swipeBehavior != MultiStateOverlay.SwipeBehavior.NONE
					|| hasEventBinding(OnEventOverlayBinding.Type.CLICK)
					|| hasEventBinding(OnEventOverlayBinding.Type.DOUBLECLICK);
		}

		/**
		 * Takes the movement along the swipe axis while there is a state to go to, and changes
		 * state once it passes a quarter of the overlay. At the last state of a multistate that
		 * does not wrap around, the movement goes on to the page.
		 */
		@Override
		public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D distance)
		{
			if (_overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.NONE)
			{
				return null;
			}
			final boolean horizontal = isHorizontalSwipe();
			final int moved = horizontal ? distance.x : distance.y;
			if (moved == 0)
			{
				return null;
			}
			if (!_swiped)
			{
				if (!_overlay.circularViewEnabled && isAtLastState(isForwardSwipe(moved)))
				{
					return null;
				}
				_swipeDistance += moved;
				if (Math.abs(_swipeDistance) * 4 >= (horizontal ? getWidth() : getHeight()))
				{
					swipe(isForwardSwipe(_swipeDistance));
				}
			}
			final OnGestureListener.ScrollDescriptor descriptor = new OnGestureListener.ScrollDescriptor();
			if (horizontal)
			{
				descriptor.delta.x = descriptor.consumed.x = moved;
			}
			else
			{
				descriptor.delta.y = descriptor.consumed.y = moved;
			}
			return descriptor;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			final float velocity = isHorizontalSwipe() ? velocityX : velocityY;
			if (!_swiped && velocity != 0)
			{
				// The finger moves against the scroll distance
				swipe(isForwardSwipe(-velocity));
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event)
		{
			dispatchEvent(OnEventOverlayBinding.Type.CLICK);
			return hasEventBinding(OnEventOverlayBinding.Type.CLICK);
		}

		@Override
		public boolean onDoubleTap(MotionEvent event)
		{
			dispatchEvent(OnEventOverlayBinding.Type.DOUBLECLICK);
			return hasEventBinding(OnEventOverlayBinding.Type.DOUBLECLICK);
		}
	};

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _gestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
	{
		return _gestureListener;
	}

	// ------------------------------------------------------------------------------------------
	// IOverlayView
	// ------------------------------------------------------------------------------------------

	/**
	 * Stops a slideshow and shows the default state, hidden again when the overlay is hidden until
	 * triggered.
	 */
	@Override
	public void resetToInitialState()
	{
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				stopSlideshow();
				showState(_defaultIndex, 0);
				for (StateView stateView : _stateViews)
				{
					stateView.resetToInitialState();
				}
				_triggered = !_overlay.hiddenUntilTriggered;
				setVisibility(_triggered ? VISIBLE : INVISIBLE);
			}
		});
	}

	@Override
	public void postInitialize()
	{
	}

	@Override
	public MultiStateOverlay getData()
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
	 * Every state is loaded while the overlay is, so the estimate is that of all states.
	 */
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		int estimate = 0;
		for (StateView stateView : _stateViews)
		{
			estimate += stateView.getMemoryEstimate(lifecycleState);
		}
		return estimate;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}
}
