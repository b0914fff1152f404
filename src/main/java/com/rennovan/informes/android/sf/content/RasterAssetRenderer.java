/*
 * Produces a ref-counted bitmap for a raster asset by decoding the image file at the asset URI's
 * path through the injected bitmap factory.
 */
package com.rennovan.informes.android.sf.content;

import com.rennovan.informes.android.sf.foliomodel.RasterAsset;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.image.RefCountedBitmap;
import com.rennovan.informes.android.sf.utils.concurrent.PrioritizedTaskScheduler;

public class RasterAssetRenderer extends AbstractRenderer {
    private final RasterAsset _asset;
    private final BitmapFactory _bitmapFactory;

    public RasterAssetRenderer(RasterAsset asset, PrioritizedTaskScheduler<LoadPriority> scheduler, BitmapFactory bitmapFactory) {
        super(scheduler);
        _asset = asset;
        _bitmapFactory = bitmapFactory;
    }

    /**
     * Has no scaling, viewport or cancellation handling, and each call decodes the file again.
     */
    @Override
    public RefCountedBitmap render() { return _bitmapFactory.decodeFile(_asset.uri.getPath()); }

    @Override
    public String toString() { return getClass().getSimpleName() + ", uri:" + _asset.uri; }
}
