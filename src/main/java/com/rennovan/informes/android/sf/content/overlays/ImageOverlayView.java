package com.rennovan.informes.android.sf.content.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import com.rennovan.informes.android.sf.content.AbstractBitmapView;
import com.rennovan.informes.android.sf.content.AbstractRenderer;
import com.rennovan.informes.android.sf.content.LoadPriority;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Asset;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.ImageOverlay;
import com.rennovan.informes.android.sf.foliomodel.PdfAsset;
import com.rennovan.informes.android.sf.foliomodel.RasterAsset;
import com.rennovan.informes.android.sf.foliomodel.ScalingBehavior;
import com.rennovan.informes.android.sf.image.RefCountedPdfBitmap;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.utils.PdfUtils;

/**
 * A view for overlays that present images.  Unless the scaling behavior is NONE, the asset is
 * scaled to the overlay bounds.
 */
public class ImageOverlayView extends AbstractBitmapView implements IOverlayView
{
	/**
	 * Four bands around the overlay content that take the background color, reused on every draw.
	 */
	private class Background 
	{
	    public final Rect above = new Rect();
        public final Rect bottom = new Rect();
        public final Rect left = new Rect();
        public final Rect right = new Rect();
        
        public final Paint paint = new Paint();
	}
	
	/**
	 * The parent article for this overlay.
	 */
	private final Article _article;
	
	/**
	 * The model data for this overlay.
	 */
	private final ImageOverlay _overlay;
	
	
	private final Dimension _overlayDimensions;
	private final Dimension _assetDimensions;
	
	/**
	 * The bounds of this view.
	 */
	private Rect _screenRect = new Rect();
	
	/**
	 * The rect used to remember the crop box for drawing the overlay.
	 */
	private Rect _cropBox = new Rect();
	
	/**
	 * The rect used to remember the rect of the overlay for drawing.
	 */
	private Rect _overlayRect = new Rect();
	
	/**
	 * The object used for drawing the background color around the overlay.
	 */
	private final Background _background = new Background();
	

	/**
	 * Creates a new image overlay view.
	 * @param context
	 * @param article the parent article for the overlay.
	 * @param overlay the model data for the overlay.
	 * @param asset the asset to present in the overlay.  The asset is expected to be an image.
	 * @param currentOrientation the current device orientation.
	 * @param renderer the image renderer tool.
	 * @param contentType the ContentType associated with the asset. Used for LoadPriority. 
	 */
	public ImageOverlayView(Context context, Article article, ImageOverlay overlay, Asset asset, Orientation currentOrientation, AbstractRenderer renderer, LoadPriority.ContentType contentType)
	{
		super(context, asset, renderer, contentType);
		
		if (article == null)
		{
			throw new IllegalArgumentException("Article is null");
		}
		
		if (overlay == null)
		{
			throw new IllegalArgumentException("Overlay is null");
		}
		
		_article = article;
		_overlay = overlay;
		
		// Any orientation other than PORTRAIT uses the landscape bounds.
		if (currentOrientation == Orientation.PORTRAIT)
        {
            _screenRect.set(0, 0, _overlay.portraitBounds.width(), _overlay.portraitBounds.height());
            _overlayDimensions = new Dimension(_overlay.portraitBounds.width(), _overlay.portraitBounds.height());
        }
        else
        {
            _screenRect.set(0, 0, _overlay.landscapeBounds.width(), _overlay.landscapeBounds.height());
            _overlayDimensions = new Dimension(_overlay.landscapeBounds.width(), _overlay.landscapeBounds.height());
        }
		
		if(_asset instanceof RasterAsset)
		{
		    // A raster asset takes its crop box and dimensions from the declared size of the
		    // orientation's overlay asset, not from the raster itself.
		    final Asset pdfAsset = (currentOrientation == Orientation.PORTRAIT ? overlay.portraitAsset : overlay.landscapeAsset);
		    if(pdfAsset.size == null)
		    {
		        throw new IllegalArgumentException("pdfAsset size is null");
		    }
		    
            _cropBox.set(0, 0, pdfAsset.size.width, pdfAsset.size.height);
            _assetDimensions = new Dimension(pdfAsset.size.width, pdfAsset.size.height);
        }
        else
        {
            _cropBox.set(0, 0, _asset.size.width, _asset.size.height);
            _assetDimensions = new Dimension(_asset.size.width, _asset.size.height);
        }
		
        if (_overlay.scalingBehavior != ScalingBehavior.NONE)
        {
            // The smaller ratio makes the whole asset fit. Example: a 400x300 overlay and an
            // 800x400 asset give min(0.5, 0.75) = 0.5. With NONE the adjuster keeps its inherited
            // value.
            _scalingFactorAdjuster = Math.min(_overlayDimensions.width / (float)_assetDimensions.width,
                    						  _overlayDimensions.height / (float)_assetDimensions.height);
        }  
        
		_renderer.setScalingBehavior(_overlay.scalingBehavior);
        _renderer.setContentDeclaredSize(_assetDimensions);
        _renderer.setWindowSize(_overlayDimensions);
        _renderer.setHorizontalJustification(_overlay.horizontalJustification);
        _renderer.setVerticalJustification(_overlay.verticalJustification);
 	}
	
	@Override
	public synchronized void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Synchronized with onDraw so the rects are not changed during a draw.
		_screenRect.set(0, 0, w, h);
		_renderer.setWindowSize(new Dimension(w, h));
		DpsLog.v(DpsLogCategory.PDF, "ImageOverlayView.onSizeChanged(overlay=%b) _screenRect(%d, %d, %d, %d)",
		        true, _screenRect.left, _screenRect.top, _screenRect.right, _screenRect.bottom);
	}
	
	@Override
	public synchronized void onDraw(Canvas canvas)
	{
		if (_postedBitmap != null)
		{
			if (_canvasBitmap != null)
			{
				// The bitmap on the canvas is released before the newly posted one replaces it.
				_canvasBitmap.release();
				_canvasBitmap = null;
			}
			
			_canvasBitmap = _postedBitmap;
			_postedBitmap = null;
		}
		
		if (_renderer.isViewportScalable())
        {
		    // Only draw a bitmap that was rendered at the current scaling factor; otherwise clear the view.
            if (_canvasBitmap == null
	            || _canvasBitmap.getViewport() == null || _canvasBitmap.getViewport().isEmpty()
	            || _scalingFactor == _anchorScalingFactor
	            || _canvasBitmap.getScalingFactor() != _scalingFactor)
	        {
	            canvas.drawColor(Color.TRANSPARENT);
	        }
	        else
	        {
	            this.updateRects(_canvasBitmap.getViewport());
	            canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
	        }
        }
		else
		{
		    // Before any bitmap arrives, the current viewport still gives the rects a position.
		    final Rect viewport = (_canvasBitmap == null ? _currentViewport : _canvasBitmap.getViewport());
		    this.updateRects(viewport);
		    
		    this.paintBackgroundColor(canvas, _overlayRect, _overlay.backgroundColor);
		    if (_canvasBitmap != null && _canvasBitmap.getBitmap() != null)
            {
                canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
            }
		    else
		    {
		        // Until a bitmap exists, only the bitmap area is filled with the PDF background
		        // color.
		        canvas.clipRect(_canvasBitmapRect, Region.Op.INTERSECT);
		        canvas.drawColor(_overlay.pdfBackgroundColor);
		    }
		}
	}
	
	/**
     * Paints the given color on the areas of the canvas around the overlay contents.
     * @param canvas the canvas of the view.
     * @param overlayRect the rect of the overlay contents.
     * @param color the background color.
     */
    private void paintBackgroundColor(Canvas canvas, Rect overlayRect, int color)
    {    		
		_background.above.set(0, 0, canvas.getWidth(), overlayRect.top);
		_background.bottom.set(0, overlayRect.bottom, canvas.getWidth(), canvas.getHeight());
        // Left and right span only the overlay's height, so they never overlap the top and bottom
        // bands.
        _background.left.set(0, overlayRect.top, overlayRect.left, overlayRect.bottom);
        _background.right.set(overlayRect.right, overlayRect.top, canvas.getWidth(), overlayRect.bottom);
		
        _background.paint.setColor(color);
        // A side the overlay touches gives an empty band, for example a zero-height top band when
        // overlayRect.top is 0, and nothing is drawn there.
        if (!_background.above.isEmpty())
        {
        	canvas.drawRect(_background.above, _background.paint);
        }
        if (!_background.left.isEmpty())
        {
        	canvas.drawRect(_background.left, _background.paint);
        }
        if (!_background.right.isEmpty())
        {
        	canvas.drawRect(_background.right, _background.paint);
        }
        if (!_background.bottom.isEmpty())
        {
        	canvas.drawRect(_background.bottom, _background.paint);
        }
    }
	
	/**
	 * Updates the _overlayRect and _canvasBitmapRect based on the viewport provided.
	 * @param viewport the viewport of the bitmap, may be null or empty.
	 */
	private void updateRects(Rect viewport)
    {
        Rect bitmapCropBox = null;
	    if (_canvasBitmap instanceof RefCountedPdfBitmap && _canvasBitmap.getBitmap() != null)
	    {
	        bitmapCropBox = ((RefCountedPdfBitmap)_canvasBitmap).getCropBox();
	    }
	    
	    // A non-empty crop box from a rendered PDF bitmap replaces the declared one and stays in
	    // _cropBox for later draws.
	    if (bitmapCropBox != null && !bitmapCropBox.isEmpty())
	    {
            _cropBox.set(bitmapCropBox);
	    }
	    
	    _overlayRect.set(PdfUtils.calculateOverlayRect(new Dimension(_screenRect.width(), _screenRect.height()),
	                                                        new Dimension(_cropBox.width(), _cropBox.height()),
	                                                        _overlay.scalingBehavior,
	                                                        _scalingFactor,
	                                                        _overlay.verticalJustification,
	                                                        _overlay.horizontalJustification));
	    
	    int left = _overlayRect.left;
	    int top = _overlayRect.top;
	    
	    // When the bitmap covers only part of the overlay, its origin moves to the viewport's left
	    // and top.
	    if (viewport != null && !viewport.isEmpty())
        {
	        left = Math.max(left, viewport.left);
	        top = Math.max(top, viewport.top);
        }
	    
	    // A PDF bitmap outside the foreground view is drawn at its own pixel size; any other
	    // bitmap is stretched to the overlay rect's size.
	    if (_asset instanceof PdfAsset && !_isPdfForegroundView && _canvasBitmap != null && _canvasBitmap.getBitmap() != null)
        {
            _canvasBitmapRect.set(left, top,
                                       left + _canvasBitmap.getBitmap().getWidth(),
                                       top + _canvasBitmap.getBitmap().getHeight());
        }
        else
        {
            _canvasBitmapRect.set(left,
                                       top,
                                       left + _overlayRect.width(),
                                       top + _overlayRect.height());
        }
	    
	    // When the overlay and asset dimensions match, snap the bitmap rect edges that lie
	    // within a few pixels of the view bounds onto those bounds.
        if (_overlay.scalingBehavior == ScalingBehavior.ISOMORPHIC
            && _overlayDimensions.equals(_assetDimensions) 
            && Math.abs(_assetDimensions.width - _cropBox.width()) < 3
            && Math.abs(_assetDimensions.height - _cropBox.height()) < 3)
        {
            // Example: a left edge at 2 with the screen left at 0 snaps to 0; one at 3 stays.
            _canvasBitmapRect.left = (Math.abs(_canvasBitmapRect.left - _screenRect.left) < 3 ?
                                           _screenRect.left
                                           : _canvasBitmapRect.left);
            _canvasBitmapRect.top = (Math.abs(_canvasBitmapRect.top - _screenRect.top) < 3 ?
                                          _screenRect.top
                                          : _canvasBitmapRect.top);
            _canvasBitmapRect.right = (Math.abs(_canvasBitmapRect.right - _screenRect.right) < 3 ?
                                            _screenRect.right
                                            : _canvasBitmapRect.right);
            _canvasBitmapRect.bottom = (Math.abs(_canvasBitmapRect.bottom - _screenRect.bottom) < 3 ?
                                             _screenRect.bottom
                                             : _canvasBitmapRect.bottom);
            
            // The overlay rect follows the snapped rect, so the background is not painted into the
            // gaps that were closed.
            _overlayRect.set(_canvasBitmapRect);
        }
    }

    @Override
	public ImageOverlay getData()
	{
		return _overlay;
	}

	@Override
	public Article getArticle()
	{
		return _article;
	}

	public void resetToInitialState()
	{
		// Intentionally empty
	}

	public void postInitialize()
	{
		// Intentionally empty
	}
}
