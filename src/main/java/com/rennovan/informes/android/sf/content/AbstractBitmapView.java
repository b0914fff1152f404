package com.rennovan.informes.android.sf.content;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegate;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Asset;
import com.rennovan.informes.android.sf.foliomodel.PdfAsset;
import com.rennovan.informes.android.sf.image.RefCountedBitmap;
import com.rennovan.informes.android.sf.utils.BitmapUtils;

import java.util.concurrent.CancellationException;

import javax.inject.Inject;

/**
 * A view that shows one asset as a bitmap from its renderer. The bitmap is rendered when the
 * content comes NEAR or IN_VIEW and released when it moves FAR, OUTSIDE or EXIT_FAR; once a
 * bitmap has arrived the view is ready to display. Subclasses draw it in onDraw.
 * <p>
 * Scaling: setScalingFactor(scalingFactor, viewportScalingFactor, viewport, isViewportScaling)
 * gives the scaling factor the content rests at (the anchor) and the one it is shown at now. A
 * renderer that is not viewport scalable renders the whole asset at the anchor. A viewport
 * scalable renderer renders only the viewport (in this view's content coordinates at the current
 * factor), and only while the current factor differs from the anchor and the viewport is not
 * empty; it renders again when isViewportScaling says the scaling or the viewport has settled.
 */
public abstract class AbstractBitmapView extends View implements IContent, IScalableContent
{
    @Inject
    BitmapUtils _bitmapUtils;
    @Inject
    MemoryManager _memoryManager;

    protected final Asset _asset;
    protected final AbstractRenderer _renderer;
    protected final ContentLifecycleDelegate _lifecycleDelegate;

    /**
     * True for a PDF asset rendered whole (not by viewport): its bitmap is stretched over the
     * content, where a viewport bitmap is drawn at its own size.
     */
    protected final boolean _isPdfForegroundView;

    /**
     * The latest rendered bitmap, waiting for onDraw to take it over as _canvasBitmap. Both are
     * guarded by this view's lock, which onDraw holds.
     */
    protected RefCountedBitmap _postedBitmap = null;
    protected RefCountedBitmap _canvasBitmap = null;
    protected final Rect _canvasBitmapRect = new Rect();

    protected final Rect _currentViewport = new Rect();
    protected float _scalingFactor = DEFAULT_SCALING_FACTOR;
    protected float _anchorScalingFactor = DEFAULT_SCALING_FACTOR;

    /**
     * Multiplies the scaling factors given to this view before they reach the renderer, for
     * assets that are drawn at another size than their own.
     */
    protected float _scalingFactorAdjuster = 1.0f;

    private ListenableFuture<RefCountedBitmap> _renderFuture = null;

    /**
     * Counts the renders started and the unloads, so that a render which finishes after an unload
     * or a newer render knows that its bitmap is no longer wanted.
     */
    private int _renderGeneration = 0;

    public AbstractBitmapView(Context context, Asset asset, AbstractRenderer renderer, LoadPriority.ContentType contentType)
    {
        super(context);

        ((MainApplication) getContext().getApplicationContext()).getApplicationGraph().inject(this);

        _asset = asset;
        _renderer = renderer;
        _isPdfForegroundView = (asset instanceof PdfAsset) && !renderer.isViewportScalable();

        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType)
        {
            @Override
            public void onNear(int subPriority)
            {
                super.onNear(subPriority);
                loadBitmap();
            }

            @Override
            public void onInView()
            {
                super.onInView();
                loadBitmap();
            }

            @Override
            public void onFar(int subPriority)
            {
                unloadBitmap();
                super.onFar(subPriority);
            }

            @Override
            public void onOutside()
            {
                unloadBitmap();
                super.onOutside();
            }

            @Override
            public void onExitFar()
            {
                unloadBitmap();
                _renderer.unload();
                super.onExitFar();
            }
        };
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        boolean handled = true;

        if (layerType == LAYER_TYPE_HARDWARE || layerType == LAYER_TYPE_SOFTWARE)
        {
            super.setLayerType(layerType, null);
        }
        else
        {
            handled = false;
        }

        return handled;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    /**
     * The bitmap held at NEAR and IN_VIEW: the viewport at the current factor for a viewport
     * scalable renderer, otherwise the whole asset at the anchor factor.
     */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
    {
        if (lifecycleState != IContentLifecycle.LifecycleState.NEAR && lifecycleState != IContentLifecycle.LifecycleState.IN_VIEW)
        {
            return 0;
        }

        if (_renderer.isViewportScalable())
        {
            return isScaled() ? _bitmapUtils.getEstimatedBitmapSizeInBytes(_currentViewport.width(), _currentViewport.height()) : 0;
        }

        if (_asset.size == null)
        {
            return 0;
        }

        return _bitmapUtils.getEstimatedBitmapSizeInBytes(Math.round(_asset.size.width * _anchorScalingFactor),
                Math.round(_asset.size.height * _anchorScalingFactor));
    }

    @Override
    public void setScalingFactor(float scalingFactor, float viewportScalingFactor, Rect viewport, boolean isViewportScaling)
    {
        final float anchorScalingFactor = scalingFactor * _scalingFactorAdjuster;
        final boolean anchorChanged;

        synchronized (this)
        {
            anchorChanged = anchorScalingFactor != _anchorScalingFactor;
            _anchorScalingFactor = anchorScalingFactor;
            _scalingFactor = viewportScalingFactor * _scalingFactorAdjuster;
        }

        _renderer.setScalingFactor(_anchorScalingFactor, _scalingFactor);

        if (_renderer.isViewportScalable())
        {
            setViewportWhenScaled(viewport, isViewportScaling);
        }
        else if (anchorChanged && isLoaded())
        {
            // the whole asset at the new anchor; the current bitmap shows until it arrives
            startRendering();
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean isViewportScaling)
    {
        if (viewport != null)
        {
            _currentViewport.set(viewport);

            if (_renderer.isViewportScalable() && !viewport.isEmpty())
            {
                _renderer.setViewport(viewport);
            }
        }

        if (_renderer.isViewportScalable())
        {
            if (!isScaled() || _currentViewport.isEmpty())
            {
                // at rest the whole asset shows beneath, and off screen nothing does: no viewport
                // bitmap is needed
                unloadBitmap();
            }
            else if (isViewportScaling && isLoaded())
            {
                startRendering();
            }
        }
    }

    private boolean isScaled()
    {
        return _scalingFactor != _anchorScalingFactor;
    }

    private boolean isLoaded()
    {
        return _lifecycleDelegate.getLifecycleState().ordinal() >= IContentLifecycle.LifecycleState.NEAR.ordinal();
    }

    /**
     * Starts a render unless a bitmap is there or on its way. A viewport scalable renderer renders
     * only while scaled, and only once it has a viewport.
     */
    private void loadBitmap()
    {
        _renderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());

        if (_renderer.isViewportScalable() && (!isScaled() || _currentViewport.isEmpty()))
        {
            return;
        }

        synchronized (this)
        {
            if (_renderFuture != null || _postedBitmap != null || _canvasBitmap != null)
            {
                return;
            }
        }

        startRendering();
    }

    /**
     * Replaces any render in progress with a new one. Its bitmap replaces the current one when it
     * arrives.
     */
    private void startRendering()
    {
        final int generation;

        synchronized (this)
        {
            cancelRendering();
            generation = ++_renderGeneration;
        }

        final ListenableFuture<RefCountedBitmap> renderFuture = _renderer.renderAsync(new FutureCallback<RefCountedBitmap>()
        {
            @Override
            public void onSuccess(RefCountedBitmap result)
            {
                synchronized (AbstractBitmapView.this)
                {
                    if (generation != _renderGeneration)
                    {
                        if (result != null)
                        {
                            result.release();
                        }
                        return;
                    }

                    _renderFuture = null;

                    if (result == null)
                    {
                        return;
                    }

                    if (_postedBitmap != null)
                    {
                        _postedBitmap.release();
                    }
                    _postedBitmap = result;
                }

                postInvalidate();
                _lifecycleDelegate.setReadyToDisplay(true);
            }

            @Override
            public void onFailure(Throwable t)
            {
                if (t instanceof CancellationException)
                {
                    return;
                }

                synchronized (AbstractBitmapView.this)
                {
                    if (generation == _renderGeneration)
                    {
                        _renderFuture = null;
                    }
                }

                if (t instanceof OutOfMemoryError)
                {
                    _memoryManager.onOutOfMemory(AbstractBitmapView.this, _lifecycleDelegate.getLifecycleState());
                }
                else
                {
                    DpsLog.w(DpsLogCategory.RENDERER, t, "Failed to render %s", _renderer);
                }
            }
        });

        synchronized (this)
        {
            // unless it finished (or was replaced) already
            if (generation == _renderGeneration && !renderFuture.isDone())
            {
                _renderFuture = renderFuture;
            }
        }
    }

    /**
     * Cancels the render in progress, whose callback then drops its bitmap.
     */
    private synchronized void cancelRendering()
    {
        ++_renderGeneration;

        if (_renderFuture != null)
        {
            _renderFuture.cancel(true);
            _renderFuture = null;
        }
        _renderer.cancel();
    }

    private void unloadBitmap()
    {
        synchronized (this)
        {
            cancelRendering();

            if (_postedBitmap != null)
            {
                _postedBitmap.release();
                _postedBitmap = null;
            }

            if (_canvasBitmap != null)
            {
                _canvasBitmap.release();
                _canvasBitmap = null;
            }
        }

        postInvalidate();
        _lifecycleDelegate.setReadyToDisplay(false);
    }
}
