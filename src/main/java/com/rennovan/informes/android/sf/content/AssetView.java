package com.rennovan.informes.android.sf.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.rennovan.informes.android.sf.foliomodel.Asset;

/**
 * Shows an asset's bitmap over the view's bounds: a whole-asset bitmap fills them, and a viewport
 * bitmap covers the part of them that its viewport stands for.
 */
public class AssetView extends AbstractBitmapView
{
    public AssetView(Context context, AbstractRenderer renderer, Asset asset, LoadPriority.ContentType contentType)
    {
        super(context, asset, renderer, contentType);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        if (_postedBitmap != null)
        {
            if (_canvasBitmap != null)
            {
                _canvasBitmap.release();
            }

            _canvasBitmap = _postedBitmap;
            _postedBitmap = null;
        }

        if (_canvasBitmap == null || _canvasBitmap.getBitmap() == null)
        {
            return;
        }

        // The viewport is in the asset's coordinates at the bitmap's scaling factor; the view
        // shows the whole asset.
        final Rect viewport = _canvasBitmap.getViewport();
        if (viewport == null || viewport.isEmpty() || _asset.size == null || _asset.size.isNull())
        {
            _canvasBitmapRect.set(0, 0, getWidth(), getHeight());
        }
        else
        {
            final float scaleX = getWidth() / (_asset.size.width * _canvasBitmap.getScalingFactor());
            final float scaleY = getHeight() / (_asset.size.height * _canvasBitmap.getScalingFactor());
            _canvasBitmapRect.set(Math.round(viewport.left * scaleX), Math.round(viewport.top * scaleY),
                    Math.round(viewport.right * scaleX), Math.round(viewport.bottom * scaleY));
        }

        canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
    }
}
