package com.rennovan.informes.android.sf.folioview.controller;

import android.graphics.Rect;

import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.HtmlAsset;
import com.rennovan.informes.android.sf.foliomodel.LayoutType;
import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.foliomodel.TargetDimension;
import com.rennovan.informes.android.sf.foliomodel.Tile;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;
import com.rennovan.informes.android.sf.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The purpose of this utils class is to provide some consolidated functionality concerning the logic of getting data based on orientation.
 */
@Singleton
public class FolioViewUtils {

    /**
     * Filled by the static injection step rather than per instance, so every instance shares it.
     * It stays null until that step has run, and getCurrentFolioOrientation reads it only for
     * folios that support both orientations.
     */
    @Inject
    static DeviceUtils _deviceUtils;

    @Inject
    public FolioViewUtils() {
    }

    /**
     * If the folio supports both orientations, then the default orientation for the folio will be
     * taken from the device
     */
    public Orientation getCurrentFolioOrientation(Folio folio){
        // Any supported-orientations value other than BOTH or LANDSCAPE_ONLY, null included,
        // yields portrait.
        Orientation orientation = Orientation.PORTRAIT;
        if(folio.getSupportedOrientations() == SupportedOrientations.BOTH) {
            orientation = _deviceUtils.getCurrentOrientation();
        }
        else if(folio.getSupportedOrientations() == SupportedOrientations.LANDSCAPE_ONLY) {
            orientation = Orientation.LANDSCAPE;
        }
        return orientation;
    }

    /**
     * Determines bounds based on supplied orientation.
     */
    public Rect getCurrentOverlayBounds(Overlay overlay, Orientation orientation) {
        Rect overlayRect;

        if (orientation == Orientation.PORTRAIT) {
            overlayRect = overlay.portraitBounds;
        } else {
            overlayRect = overlay.landscapeBounds;
        }

        return overlayRect;
    }//getCurrentOverlayBounds

    /**
     * Determines bounds based on article orientation which accounts for folio orientation.
     */
    public Rect getCurrentOverlayBounds(Overlay overlay, Article article) {
        Orientation articleOrientation = getArticleOrientation(article);
        return getCurrentOverlayBounds(overlay, articleOrientation);
    }//getCurrentOverlayBounds

    /**
     * @return the current orientation of the article's folio.
     */
    public Orientation getArticleOrientation(Article article) {
        return getCurrentFolioOrientation(article.getFolio());
    }

    public boolean articleIsPortrait(Article article) {
        return getArticleOrientation(article) == Orientation.PORTRAIT;
    }

    /**
     * @return - the dimensions of the folio for the current orientation.
     */
    public Dimension getCurrentFolioDimensions(Folio folio) {

        TargetDimension td = folio.getTargetDimensions();
        Dimension dimension;
        // The narrow side is the width in portrait. With narrow 768 and wide 1024, portrait gives
        // (768, 1024) and landscape gives (1024, 768).
        if (getCurrentFolioOrientation(folio) == Orientation.PORTRAIT) {
            dimension = new Dimension(td.narrowDimension, td.wideDimension);
        } else {
            dimension = new Dimension(td.wideDimension, td.narrowDimension);
        }
        return dimension;
    }

    /**
     * Convenience method to get the tiles matching the current orientation.
     */
    public List<Tile> getCurrentArticleTiles(Article article, ArticleDescriptor prefetch) {
        // The prefetch descriptor is used only while the article manifest is not loaded. Once it
        // is loaded, the article's own values win even if a descriptor is passed. A null prefetch
        // always reads from the article.
        if (articleIsPortrait(article)) {
            return (!article.isArticleManifestLoaded() && prefetch != null) ? prefetch.portraitTiles : article.getPortraitTiles();

        } else {
            return (!article.isArticleManifestLoaded() && prefetch != null) ? prefetch.landscapeTiles : article.getLandscapeTiles();
        }
    }

    /**
     * Page count for the current orientation, with the same prefetch rule as the tile lookup. The
     * -1 fallback to the tile count applies only on the article path; a prefetch count is returned
     * as is. If the tiles are null, -1 is returned.
     */
    public int getCurrentArticleNumberOfPages(Article article, ArticleDescriptor prefetch) {
        int pages;
        if (articleIsPortrait(article)) {
            if (!article.isArticleManifestLoaded() && prefetch != null) {
                pages = prefetch.portraitPages;
            } else {
                pages = article.getPortraitPages();
                // -1 means the page count is unknown; fall back to the tile count
                if (pages == -1) {
                    List<Tile> tiles = article.getPortraitTiles();
                    if (tiles != null) {
                        pages = tiles.size();
                    }
                }
            }
        } else {
            if (!article.isArticleManifestLoaded() && prefetch != null) {
                pages = prefetch.landscapePages;
            } else {
                pages = article.getLandscapePages();
                // Same fallback as the portrait branch: an unknown count becomes the landscape
                // tile count when tiles exist.
                if (pages == -1) {
                    List<Tile> tiles = article.getLandscapeTiles();
                    if (tiles != null) {
                        pages = tiles.size();
                    }
                }
            }
        }

        return pages;
    }

    /**
     * Convenience method to get layout policy matching current orientation.
     */
    public LayoutType getCurrentArticleLayoutPolicy(Article article, ArticleDescriptor prefetch) {
        if (articleIsPortrait(article)) {
            return (!article.isArticleManifestLoaded() && prefetch != null) ? prefetch.portraitLayoutPolicy : article.getPortraitLayoutPolicy();

        } else {
            return (!article.isArticleManifestLoaded() && prefetch != null) ? prefetch.landscapeLayoutPolicy : article.getLandscapeLayoutPolicy();
        }
    }

    /**
     * Convenience method to get the smoothScrolling setting matching current orientation.
     */
    public boolean isCurrentArticleSmoothscrolling(Article article) {
        return (articleIsPortrait(article)) ? article.isPortraitSmoothscrolling() : article.isLandscapeSmoothscrolling();
    }


    /**
     * @return - the dimensions of the article for the current orientation.
     */
    public Dimension getCurrentArticleDimensions(Article article, ArticleDescriptor prefetch) {
        // Dimensions follow the same prefetch rule, then are oriented by the article's folio
        // orientation.
        TargetDimension td = (!article.isArticleManifestLoaded() && prefetch != null) ? prefetch.targetDimensions : article.getTargetDimensions();

        Dimension dimension;
        if (articleIsPortrait(article)) {
            dimension = new Dimension(td.narrowDimension, td.wideDimension);
        } else {
            dimension = new Dimension(td.wideDimension, td.narrowDimension);
        }
        return dimension;
    }

    /**
     * Convenience method to determine if any tile of the article for the current orientation is html.
     */
    public boolean isCurrentArticleHTML(Article article) {
        // A null prefetch means only the article's own tiles are checked. One HTML tile is enough
        // for true; an empty list gives false.
        List<Tile> tiles = getCurrentArticleTiles(article, null);
        if (tiles == null) {
            return false;
        }

        for (Tile tile : tiles) {
            if (tile.content instanceof HtmlAsset) {
                return true;
            }
        }

        return false;
    }
}
