package com.rennovan.informes.android.sf.content;

import android.content.Context;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.HtmlAsset;
import com.rennovan.informes.android.sf.foliomodel.PdfAsset;
import com.rennovan.informes.android.sf.foliomodel.RasterAsset;
import com.rennovan.informes.android.sf.foliomodel.Tile;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.pdf.PdfManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per object graph. The fields are filled by member injection after the empty
 * constructor runs, so none of them can be used inside the constructor.
 */
@Singleton
public class ContentFactory
{
    @Inject
    RendererFactory _rendererFactory;
    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    BitmapFactory _bitmapFactory;
    @Inject
    PdfManager _pdfManager;
    @Inject
    FolioViewModel _folioViewModel;
    
    @Inject
    public ContentFactory()
    {
    }

    /**
     * Constructs a content view for a tile, including setting up the correct background thumbnail (if one exists) and
     * the correct content. This view will not be ready to display when it is first returned; this is indicated by the
     * view's life cycle delegate's view state changed listener.
     * 
     * @param tile The tile describing the desired content. RasterAssets, PdfAssets and HtmlAssets are supported.
     * @return The content for the tile, or null if the tile is null or its content type is not supported
     */
    public IContent contentForTile(final Article article, final Tile tile, final Context context)
    {
        IContent toReturn = null;
        
        if (tile != null)
        {
            // Only a raster thumbnail can serve as the background layer; a thumbnail of any other
            // type counts as absent.
            RasterAsset tileImageAsset =
                    (tile.browseThumbnail instanceof RasterAsset) ? (RasterAsset)tile.browseThumbnail : null;
            // Content is matched by its runtime asset type. Any other type, or null content, falls
            // through and the method returns null.
            if (tile.content instanceof RasterAsset)
            {
                toReturn = contentForRasterAsset(article, (RasterAsset)tile.content, tileImageAsset, context);
            }
            else if (tile.content instanceof PdfAsset)
            {
                toReturn = contentForPdfAsset(article, (PdfAsset)tile.content, tileImageAsset, context);
            }
            else if (tile.content instanceof HtmlAsset)
            {
                toReturn = contentForHtmlAsset(article, (HtmlAsset)tile.content, tileImageAsset, context);
            }
        }
        
        return toReturn;
    }

    /**
     * The background is optional here; CrossfadeView accepts a null background and then shows only
     * the foreground.
     */
    private CrossfadeView contentForRasterAsset(final Article article, final RasterAsset rasterAsset,
            final RasterAsset tileImageAsset, final Context context)
    {
        // if we have a background image, make an asset renderer to render it
        AssetView bgAssetView =
                (tileImageAsset == null) ? null : new AssetView(context, _rendererFactory.rendererForAsset(
                        article, tileImageAsset), tileImageAsset, LoadPriority.ContentType.TILE_BACKGROUND);

        // now create/configure the main asset renderer
        AssetView fgAssetView =
                new AssetView(context, _rendererFactory.rendererForAsset(article, rasterAsset), rasterAsset,
                        LoadPriority.ContentType.TILE_FOREGROUND);

        // Return it, packaging both image and main content in a CrossfadeView
        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, bgAssetView, fgAssetView);
    }

    /**
     * Builds three layers: the thumbnail background, the PDF foreground and a viewport layer on
     * top. The two PDF renderers differ only in their last flag.
     */
    private CrossfadeView contentForPdfAsset(final Article article, final PdfAsset pdfAsset,
            final RasterAsset tileImageAsset, final Context context)
    {
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "%s -- %s", pdfAsset.uri.toString(),
                (tileImageAsset == null) ? "null" : tileImageAsset.uri.toString());
        
        // if we have a background image, make an asset renderer to render it
        AssetView bgAssetView =
                (tileImageAsset == null) ? null : new AssetView(context, _rendererFactory.rendererForAsset(
                        article, tileImageAsset), tileImageAsset, LoadPriority.ContentType.TILE_BACKGROUND);

        // configure foreground content
        AssetView fgAssetView =
                new AssetView(context, _rendererFactory.rendererForPdfAsset(article, pdfAsset, false, false), pdfAsset,
                        LoadPriority.ContentType.TILE_FOREGROUND);
        
        // configure viewport content
        AssetView viewportAssetView =
                new AssetView(context, _rendererFactory.rendererForPdfAsset(article, pdfAsset, false, true), pdfAsset,
                        LoadPriority.ContentType.TILE_VIEWPORT);
        
        // Tagged TILE_BACKGROUND, the same as raster tiles.
        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, bgAssetView, fgAssetView,
                viewportAssetView);
    }

    /**
     * tileImageAsset is ignored. The HTML view is returned directly rather than wrapped in a
     * CrossfadeView, so it gets no crossfade.
     */
    private IContent contentForHtmlAsset(final Article article, final HtmlAsset htmlAsset, RasterAsset tileImageAsset,
            final Context context)
    {
        DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");

        // the background image is not used for HTML content
        HtmlAssetView fgAssetView =
                new HtmlAssetView(context, htmlAsset, LoadPriority.ContentType.TILE_FOREGROUND);

        return fgAssetView;
    }
}
