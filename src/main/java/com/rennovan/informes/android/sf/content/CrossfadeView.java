package com.rennovan.informes.android.sf.content;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegate;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.utils.UiUtils;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Wraps a background view, a foreground view and an optional viewport view in a common container that crossfades
 * from the background to the foreground view once the foreground view is ready to display
 */
public class CrossfadeView extends ViewGroup implements IContent, IScalableContent, OnImmediateScreenChangeListener
{
    /**
     * Fade length in milliseconds.
     */
    private static final int CROSSFADE_DURATION = 200;
    
    @Inject
    ThreadUtils _threadUtils;
    
    protected final IContent _backgroundView;
    protected final IContent _foregroundView;
    protected final IContent _viewportView;
    protected final ContentLifecycleDelegate _lifecycleDelegate;

    private IContentLifecycle.OnReadyToDisplayListener _foregroundViewStateChangedListener = null;
    private IContentLifecycle.OnReadyToDisplayListener _viewportViewStateChangedListener = null;
    private IContentLifecycle.OnReadyToDisplayListener _backgroundViewStateChangedListener = null;
    /**
     * Also used as the lock that decides between posting and deferring until attach. This keeps
     * onAttachedToWindow from racing a background-thread request.
     */
    private final AtomicBoolean _needsCrossfadeOnAttach = new AtomicBoolean(false);
    /**
     * Set when a fade is requested and cleared by a cancel. A posted fade checks it when it runs,
     * so a cancel that arrives first suppresses that fade.
     */
    private final AtomicBoolean _crossfadeToForegroundInitiated = new AtomicBoolean(false);
    
    /**
     * Last viewport scale applied. A call with an unchanged factor is skipped unless
     * isViewportScaling is true.
     */
    private float _viewportViewScale = 1.0f;
    private final Rect _viewPositionRect = new Rect(0, 0, 0, 0);
    private final Rect _viewportRect = new Rect(0, 0, 0, 0);
    
    public CrossfadeView(final Context context, final LoadPriority.ContentType contentType, final IContent bgView,
            final IContent fgView)
    {
        this(context, contentType, bgView, fgView, null);
    }
    
    /**
     * @param bgView The bottom view, which we will cross-fade away from when fgView has rendered
     * @param fgView The top view
     * @param viewportView Optional view on top of the foreground view; must implement IScalableContent
     */
    public CrossfadeView(final Context context, final LoadPriority.ContentType contentType, final IContent bgView,
            final IContent fgView, final IContent viewportView)
    {
        // _threadUtils must be injected before any ready listener can fire, because the fade
        // methods depend on it.
        super(context);
        
        ((MainApplication)getContext().getApplicationContext()).getApplicationGraph().inject(this);
        
        if (fgView == null)
        {
            // The foreground view is required
            throw new IllegalArgumentException("Foreground view was null");
        }
        
        // The viewport view is cast to IScalableContent in setScalingFactor and
        // setViewportWhenScaled. The background and foreground views are cast there without a
        // check, so they must also implement it when scaling is used.
        if (viewportView != null && !(viewportView instanceof IScalableContent))
        {
            throw new IllegalArgumentException("Viewport view must implement IScalableContent");
        }

        _backgroundView = bgView;
        _foregroundView = fgView;
        _viewportView = viewportView;
        
        // Keep the foreground hidden until it is ready to display
        _foregroundView.getView().setVisibility(View.INVISIBLE);
        // Ready: mark the composite ready and fade the foreground in. Not ready: show the
        // background again, hide the foreground and cancel any pending fade.
        _foregroundViewStateChangedListener = new IContentLifecycle.OnReadyToDisplayListener()
        {
            @Override
            public void onReadyToDisplay(IContent content, boolean isViewInFocus)
            {
                if (isViewInFocus)
                {
                    // _lifecycleDelegate is assigned only at the end of the constructor, so this
                    // callback must not arrive before construction finishes.
                    _lifecycleDelegate.setReadyToDisplay(true);
                    
                    // fade the foreground view in over the background view
                    postCrossfadeToForegroundView();
                }
                else
                {
                    // The background is restored because a finished fade leaves it GONE.
                    if (_backgroundView != null && _backgroundView.getView().getVisibility() != View.VISIBLE)
                    {
                        UiUtils.postVisibility(_backgroundView.getView(), View.VISIBLE);
                    }
                    UiUtils.postVisibility(_foregroundView.getView(), View.INVISIBLE);
                    postCancelCrossfadeToForegroundView();
                }
            }
        };
        _foregroundView.getLifecycleDelegate().setOnReadyToDisplayListener(_foregroundViewStateChangedListener);

        // The viewport view, if any, is shown only while it is ready to display
        if (_viewportView != null)
        {
            _viewportView.getView().setVisibility(View.INVISIBLE);
            _viewportViewStateChangedListener = new IContentLifecycle.OnReadyToDisplayListener()
            {
                @Override
                public void onReadyToDisplay(IContent content, boolean isViewInFocus)
                {
                    if (isViewInFocus)
                    {
                        UiUtils.postVisibility(_viewportView.getView(), View.VISIBLE);
                    }
                    else
                    {
                        UiUtils.postVisibility(_viewportView.getView(), View.INVISIBLE);
                    }
                }
            };
            _viewportView.getLifecycleDelegate().setOnReadyToDisplayListener(_viewportViewStateChangedListener);
        }

        if (_backgroundView != null)
        {
            // The background listener only passes on the background becoming ready to display; losing that state
            // is ignored.
            
            addView(_backgroundView.getView(), ViewGroup.LayoutParams.MATCH_PARENT);
            // This listener never clears readiness; only onOutside and onExitFar do that. The
            // composite can become ready from the thumbnail alone, before the foreground is ready.
            _backgroundViewStateChangedListener = new IContentLifecycle.OnReadyToDisplayListener()
            {
                @Override
                public void onReadyToDisplay(IContent content, boolean isViewInFocus)
                {
                    if (isViewInFocus)
                    {
                        _lifecycleDelegate.setReadyToDisplay(true);
                    }
                }
            };
            _backgroundView.getLifecycleDelegate().setOnReadyToDisplayListener(_backgroundViewStateChangedListener);
        }
        
        // Add the foreground content view above the background view
        addView(_foregroundView.getView(), ViewGroup.LayoutParams.MATCH_PARENT);

        // Children are added as background, foreground, viewport. Later children draw on top, so
        // this order defines the stacking.
        if (_viewportView != null) 
        {
            addView(_viewportView.getView(), ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Create the lifecycle delegate to manage all life cycle methods for this composite view
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType)
        {
            // Each lifecycle callback forwards to the children in background, foreground, viewport
            // order before running the composite's own handling.
            @Override
            public void onFar(int estimatedFullResolutionMemoryAvailableKB)
            {
                if (_backgroundView != null)
                {
                    _backgroundView.getLifecycleDelegate().onFar(estimatedFullResolutionMemoryAvailableKB);
                }
                _foregroundView.getLifecycleDelegate().onFar(estimatedFullResolutionMemoryAvailableKB);

                if (_viewportView != null)
                {
                    _viewportView.getLifecycleDelegate().onFar(estimatedFullResolutionMemoryAvailableKB);
                }
                super.onFar(estimatedFullResolutionMemoryAvailableKB);
            }

            @Override
            public void onNear(int estimatedFullResolutionMemoryAvailableKB)
            {
                if (_backgroundView != null)
                {
                    _backgroundView.getLifecycleDelegate().onNear(estimatedFullResolutionMemoryAvailableKB);
                }
                _foregroundView.getLifecycleDelegate().onNear(estimatedFullResolutionMemoryAvailableKB);

                if (_viewportView != null)
                {
                    _viewportView.getLifecycleDelegate().onNear(estimatedFullResolutionMemoryAvailableKB);
                }
                super.onNear(estimatedFullResolutionMemoryAvailableKB);
            }

            @Override
            public void onInView()
            {
                if (_backgroundView != null)
                {
                    _backgroundView.getLifecycleDelegate().onInView();
                }
                _foregroundView.getLifecycleDelegate().onInView();

                if (_viewportView != null)
                {
                    _viewportView.getLifecycleDelegate().onInView();
                }
                super.onInView();
            }

            @Override
            public void onOutside()
            {
                if (_backgroundView != null)
                {
                    _backgroundView.getLifecycleDelegate().onOutside();
                }
                _foregroundView.getLifecycleDelegate().onOutside();

                if (_viewportView != null)
                {
                    _viewportView.getLifecycleDelegate().onOutside();
                }
                // Readiness is cleared here explicitly, because no child listener sets the
                // composite back to not ready.
                setReadyToDisplay(false);
                super.onOutside();
            }

            @Override
            public void onExitFar()
            {
                if (_backgroundView != null)
                {
                    _backgroundView.getLifecycleDelegate().onExitFar();
                }
                _foregroundView.getLifecycleDelegate().onExitFar();
                
                if (_viewportView != null)
                {
                    _viewportView.getLifecycleDelegate().onExitFar();
                }
                setReadyToDisplay(false);
                super.onExitFar();
            }
        };
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    /*
     * While the foreground view is not yet ready to display, makes the background view visible and passes the
     * notification on to it, if it listens for screen changes.
     */
    @Override
    public void onImmediateScreenEnter()
    {
        // Only relevant while the foreground is not yet ready. After the fade completes, the
        // background is GONE and is not made visible again here.
        if (_backgroundView instanceof OnImmediateScreenChangeListener &&
                !_foregroundView.getLifecycleDelegate().isReadyToDisplay())
        {
            if (_backgroundView.getView().getVisibility() != View.VISIBLE)
            {
                _backgroundView.getView().setVisibility(View.VISIBLE);
            }
            ((OnImmediateScreenChangeListener)_backgroundView).onImmediateScreenEnter();
        }
    }

    /*
     * Nothing to do when the view leaves the screen.
     */
    @Override
    public void onImmediateScreenExit()
    {
    }

    /**
     * Requests that the foreground view fade in over the background view. On the ui thread the fade occurs
     * immediately; otherwise it is posted to the ui thread, or deferred until the view is attached to a window.
     */
    private void postCrossfadeToForegroundView()
    {
        // Set before dispatching, so a cancel arriving before the posted fade runs can still clear
        // it and stop the fade.
        _crossfadeToForegroundInitiated.set(true);
        if (_threadUtils.isMainThread())
        {
            crossfadeToForegroundView();
        }
        else
        {
            synchronized (_needsCrossfadeOnAttach)
            {
                // getHandler() is null while the view is detached. The request is then remembered
                // and replayed by onAttachedToWindow.
                if (getHandler() == null)
                {
                    _needsCrossfadeOnAttach.set(true);
                }
                else
                {
                    post(new Runnable()
                    {
                        public void run()
                        {
                            crossfadeToForegroundView();
                        }
                    });
                }
            }
        }
    }

    private void crossfadeToForegroundView()
    {
        if (!_threadUtils.isMainThread())
        {
            throw new RuntimeException("Crossfading must be performed on the ui thread");
        }
        
        // skip if the crossfade has been cancelled in the meantime
        if (_crossfadeToForegroundInitiated.get())
        {
            // Fades from fully transparent to opaque. setFillAfter keeps the final alpha once the
            // animation ends.
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(CROSSFADE_DURATION);
            alpha.setFillAfter(true);
            alpha.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)  {}
    
                @Override
                public void onAnimationRepeat(Animation animation)  {}
    
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // The background is hidden only after the fade ends, so there is no moment
                    // with neither layer showing. Being GONE also excludes it from onLayout.
                    if (_backgroundView != null)
                    {
                        _backgroundView.getView().setVisibility(View.GONE);
                    }
                }
            });
            
            // setAnimation, unlike startAnimation, runs only once the start time is reached, so
            // the start time is set to now.
            alpha.setStartTime(AnimationUtils.currentAnimationTimeMillis());
            _foregroundView.getView().setAnimation(alpha);
            _foregroundView.getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels a crossfade that was previously queued up to be executed on the ui thread. This only cancels the crossfade
     * request; it does not first make the bottom view visible again!
     */
    private void postCancelCrossfadeToForegroundView()
    {
        if (_threadUtils.isMainThread())
        {
            cancelCrossfadeToForegroundView();
        }
        else
        {
            synchronized (_needsCrossfadeOnAttach)
            {
                if (getHandler() == null)
                {
                    // While detached, this drops any deferred fade that was waiting for attach.
                    _needsCrossfadeOnAttach.set(false);
                }
                else
                {
                    post(new Runnable()
                    {
                        public void run()
                        {
                            cancelCrossfadeToForegroundView();
                        }
                    });
                }
            }
        }
    }

    private void cancelCrossfadeToForegroundView()
    {
        if (!_threadUtils.isMainThread())
        {
            throw new RuntimeException("Crossfading must be performed on the ui thread");
        }
        
        // getAndSet means the animation is cleared only if a fade was requested. It also makes any
        // fade still queued on the ui thread see false and skip.
        if (_crossfadeToForegroundInitiated.getAndSet(false))
        {
            _foregroundView.getView().clearAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        
        synchronized (_needsCrossfadeOnAttach)
        {
            // getAndSet consumes the deferred request exactly once. The nested lock in
            // postCrossfadeToForegroundView is re-entrant on the same monitor.
            if (_needsCrossfadeOnAttach.getAndSet(false))
            {
                postCrossfadeToForegroundView();
            }
        }
    }

    // Passes the scaling factors on to the child contents; the viewport view also gets its viewport rect relative
    // to this view.
    @Override
    public void setScalingFactor(final float scalingFactor, final float viewportScalingFactor,
            Rect parentViewportRect, final boolean isViewportScaling)
    {

        synchronized (this)
        {
            // Rescales when a viewport scaling pass is in progress or the factor changed.
            // Non-positive factors are ignored and leave the stored scale unchanged.
            if (isViewportScaling || viewportScalingFactor != _viewportViewScale)
            {
                if (viewportScalingFactor > 0)
                {
                    _viewportViewScale = viewportScalingFactor;

                    if (_backgroundView != null)
                    {
                        ((IScalableContent) _backgroundView).setScalingFactor(scalingFactor, viewportScalingFactor,
                                null, isViewportScaling);
                    }
                    ((IScalableContent) _foregroundView).setScalingFactor(scalingFactor, viewportScalingFactor,
                            null, isViewportScaling);
                    if (_viewportView != null)
                    {
                        // As the child, viewportRect is required to calculate the viewableRect and is read from
                        // getLeft, getTop, getRight and getBottom which are in parent coordinates not (0,0) [corner]
                        // coordinates.
                        _viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom());
                        // Converts this view's bounds, given in parent coordinates, into a
                        // viewport rect for the viewport child.
                        UiUtils.setChildViewportRectRelativeToParentViewportRect(_viewPositionRect, parentViewportRect,
                                _viewportRect);
                        ((IScalableContent) _viewportView).setScalingFactor(scalingFactor, viewportScalingFactor,
                                _viewportRect, isViewportScaling);
                    }
                    // Layout is requested after every child has been rescaled.
                    requestLayout();
                }
            }
        }
    }

    @Override
    public void setViewportWhenScaled(final Rect parentViewportRect, final boolean isViewportScaling)
    {
        synchronized (this)
        {
            if (_viewportView != null)
            {
                // As the child, viewportRect is required to calculate the viewableRect and is read from
                // getLeft, getTop, getRight and getBottom which are in parent coordinates not (0,0) [corner]
                // coordinates.
                _viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom());
                UiUtils.setChildViewportRectRelativeToParentViewportRect(_viewPositionRect, parentViewportRect,
                        _viewportRect);
                ((IScalableContent)_viewportView).setViewportWhenScaled(_viewportRect, isViewportScaling);
            }
        }
    }
    
    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        // The layer-type request is not applied to this container or its children; false is always
        // returned.
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        // The total is the sum over all present children for the given state. The foreground is
        // always present.
        int memoryEstimate = _foregroundView.getMemoryEstimate(state);
        
        if (_backgroundView != null)
        {
            memoryEstimate += _backgroundView.getMemoryEstimate(state);
        }
        
        if (_viewportView != null)
        {
            memoryEstimate += _viewportView.getMemoryEstimate(state);
        }
        
        return memoryEstimate;
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // Spec sizes are used regardless of mode. For example, an EXACTLY 600 width gives this
        // view 600 and measures each child AT_MOST 600; an UNSPECIFIED spec of size 0 gives 0.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // the container takes the full size it is given
        setMeasuredDimension(width, height);
        
        // measure children, allowing them to be at most as large as the container
        for (int childIndex = 0; childIndex < getChildCount(); ++childIndex)
        {
            final View child = getChildAt(childIndex);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // have all views fill this viewgroup
        int width = getWidth();
        int height = getHeight();
        
        for (int childIndex = 0; childIndex < getChildCount(); ++childIndex)
        {
            final View child = getChildAt(childIndex);
            // GONE children are skipped, so a faded-out background keeps its previous bounds.
            if (child.getVisibility() != GONE)
            {
                // Every visible child fills this view; coordinates are relative to this view,
                // hence 0,0.
                child.layout(0, 0, width, height);
            }
        }
    }
 }
