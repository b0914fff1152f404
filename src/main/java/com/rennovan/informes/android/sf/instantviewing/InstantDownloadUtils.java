/*
 * Downloads the locally missing files of an instant-viewable article through InstantViewingUtils:
 * its manifest if needed, its table-of-contents thumbnail, and every file-scheme asset of its
 * portrait and landscape tiles and their overlays. backgroundDownloadArticle collects the tiles,
 * then walks them, dispatching through a family of handle methods that recurse into nested
 * overlays; a failed download marks the result false but the walk continues. Each successful
 * download adds its returned byte count to a running total shared by all methods.
 * updateProgressBar fires the progress signal whenever that total crosses into a new block.
 * initBackgroundDownload must run before any download, since it creates the signal that
 * updateProgressBar dispatches on without a null check.
 */
package com.rennovan.informes.android.sf.instantviewing;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Asset;
import com.rennovan.informes.android.sf.foliomodel.AudioOverlay;
import com.rennovan.informes.android.sf.foliomodel.ButtonOverlay;
import com.rennovan.informes.android.sf.foliomodel.HyperlinkOverlay;
import com.rennovan.informes.android.sf.foliomodel.ImageOverlay;
import com.rennovan.informes.android.sf.foliomodel.MultiStateOverlay;
import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.foliomodel.ScrollableFrameOverlay;
import com.rennovan.informes.android.sf.foliomodel.Tile;
import com.rennovan.informes.android.sf.foliomodel.VideoOverlay;
import com.rennovan.informes.android.sf.foliomodel.WebviewOverlay;
import com.rennovan.informes.android.sf.foliomodel.parser.FolioReaderException;
import com.rennovan.informes.android.sf.foliomodel.parser.FolioXmlReader;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * This class is responsible for downloading any remote artifacts (images,
 * audio, etc.) that belong to articles that are instant viewable.
 */
public class InstantDownloadUtils {

    @Inject
    InstantViewingUtils _instantViewingUtils;
    @Inject
    StreamFactory       _streamFactory;
    @Inject
    FileUtils           _fileUtils;
    @Inject
    FolioXmlReader      _folioXmlReader;
    @Inject
    SignalFactory       _signalFactory;

    /**
     * Created afresh by each initBackgroundDownload call, so listeners registered on an earlier
     * signal stop receiving updates after that call.
     */
    private SignalFactory.SignalImpl<InstantDownloadUtils> _progressSignal;
    /**
     * Size in bytes of one progress block; updateProgressBar compares whole blocks, not raw bytes.
     */
    private static long                     BLOCKSIZE      = 30000l;
    /**
     * Running total, seeded by the caller and increased by each non-negative return from
     * backgroundDownloadAsset.
     */
    private long                            _bytesDownloaded  = 0l;
    /**
     * Highest block index already reported; only a larger index triggers a dispatch.
     */
    private long                            _previousBlock   = 0l;


    /**
     * Call once before a download run: it creates the signal and seeds the byte total, for example
     * with bytes already fetched earlier.
     */
    public void initBackgroundDownload( long bytesDownloaded )
    {
        _progressSignal = _signalFactory.createSignal();
        resetProgress( bytesDownloaded );
    }

    public void resetProgress(long bytesDownloaded)
    {
        _bytesDownloaded = bytesDownloaded;
        // The block index starts at zero even when the seed is large, so with a seed of 90000 the
        // first progress check computes block 3 and dispatches immediately.
        _previousBlock   = 0l;
    }

    /**
     * Getter method for the property used by clients to register for
     * download progress updates.
     */
    public Signal<InstantDownloadUtils> getProgressSignal()
    {
        // Returns null until initBackgroundDownload has run.
        return _progressSignal;
    }


    /**
     * Downloads the given article's contents in the background and returns false if an error occurs
     * or the article's folio is not instant viewable. This method uses the <code>Folio.xml</code> file
     * to enumerate remote assets i.e. images, audio, xml files etc.
     */
    public boolean backgroundDownloadArticle(Folio folio, Article article) throws FolioReaderException, IOException {

        // Stays false only for a folio that is not instant viewable; otherwise it starts true, and
        // any failed asset clears it without stopping the remaining downloads.
        boolean status = false;

        // This check uses the article's own folio, while the folio argument is the one used for
        // downloads and for the binding direction.
        if (!article.getFolio().isInstantViewable()) {
            DpsLog.d(DpsLogCategory.INSTANTVIEWING, "Article %s is not instant viewable.", article.getServerId());
        } else {
            DpsLog.d(DpsLogCategory.INSTANTVIEWING, "Begin background download for article %s.", article.getServerId());
            status = true;

            List<Tile> portrait = null;
            List<Tile> landscape = null;

            // 1. If the article manifest is already loaded then use that.
            if (article.isArticleManifestLoaded()) {
                // Reuses tiles already in memory, which skips downloading and parsing the
                // manifest.
                portrait = article.getPortraitTiles();
                landscape = article.getLandscapeTiles();

            } else { // 2. If the manifest has not been loaded then read it from the Folio.xml file.
                File destDir = article.getRoot();
                // The manifest is expected as Folio.xml directly under the article's root
                // directory.
                File manifestPath = _fileUtils.createFile(destDir.getAbsolutePath() + File.separatorChar + "Folio.xml");

                // 3. Next check if it exists locally.
                if (!manifestPath.exists()) {
                    // The server id and the current server version together identify which
                    // manifest to fetch.
                    String articleId = article.getServerId();
                    String version = String.valueOf(article.getCurrentServerVersion());

                    // 4. If it doesn't exist then get it from the server.
                    _instantViewingUtils.downloadManifest(articleId, version, manifestPath.getPath());
                }

                // 5. Read the tiles from the Folio.xml file.
                InputStream at = _streamFactory.createFileInputStream(manifestPath);
                // Parses the manifest into tiles for both orientations; the right-binding flag is
                // taken from the folio argument.
                ArticleDescriptor desc = _folioXmlReader.readArticleFolioXml(at, destDir, folio.isRightBinding());
                portrait = desc.portraitTiles;
                landscape = desc.landscapeTiles;
            }

            // 6. Download the thumbnail for tile browsing view.
            if (article.getTocThumbnail() != null) {
                // A negative return marks failure and a non-negative one is the byte count added
                // to the total; every handle method applies the same rule.
                long thumbRc = _instantViewingUtils.backgroundDownloadAsset(folio, article.getTocThumbnail().getPath());
                if (thumbRc < 0) { status = false; } else { _bytesDownloaded += thumbRc; }
            }

            // 7. Download the assets and overlays associated with each tile for portrait view.
            if (portrait != null) {
                for (Tile tile : portrait) {
                    // handleAssets skips any of the three assets that is null.
                    if (!handleAssets(folio, tile.browseThumbnail, tile.content, tile.scrubberThumbnail)) {
                        status = false;
                    }

                    // Now download any remote overlays associated with this tile.
                    if (!tile.overlays.isEmpty()) {
                        // Every overlay is attempted even after an earlier one fails.
                        for (Overlay overlay : tile.overlays) {
                            if (!handleOverlays(folio, overlay)) {
                                status = false;
                            }
                            // Progress is checked after each top-level overlay and again after
                            // each tile, so overlays nested in multi-state or scrollable frames
                            // report only when their parent finishes.
                            updateProgressBar();
                        }
                    }
                    updateProgressBar();
                }
            }

            // 8. Do the same for landscape view.
            if (landscape != null) {
                // Landscape tiles get the same treatment, so an asset listed in both orientations
                // is passed to backgroundDownloadAsset once per orientation.
                for (Tile tile : landscape) {
                    if (!handleAssets(folio, tile.browseThumbnail, tile.content, tile.scrubberThumbnail)) {
                        status = false;
                    }

                    // Now download any remote overlays associated with this tile.
                    if (!tile.overlays.isEmpty()) {
                        for (Overlay overlay : tile.overlays) {
                            if (!handleOverlays(folio, overlay)) {
                                status = false;
                            }
                            updateProgressBar();
                        }
                    }
                    updateProgressBar();
                }
            }

            DpsLog.d(DpsLogCategory.INSTANTVIEWING, "End background download for article %s.", article.getServerId());
        }
        return status;
    }


    /**
     * Downloads assets (audio, image files, etc.) associated with each overlay.
     * @param folio The folio the overlay belongs to.
     * @param overlay The overlay containing assets to download e.g. ButtonOverlay, ImageOverlay, etc.
     */
    private boolean handleOverlays( Folio folio, Overlay overlay ) {
        // Starts true, so an overlay type not matched below counts as success with nothing
        // downloaded.
        boolean status = true;
        if (overlay instanceof ImageOverlay) {
            status = handleImageOverlay( folio, (ImageOverlay)overlay );
        } else if (overlay instanceof AudioOverlay) {
            status = handleAudioOverlay( folio, (AudioOverlay)overlay );
        } else if (overlay instanceof VideoOverlay) {
            status = handleVideoOverlay( folio, (VideoOverlay)overlay );
        } else if (overlay instanceof ButtonOverlay) {
            status = handleButtonOverlay( folio, (ButtonOverlay)overlay );
        } else  if (overlay instanceof HyperlinkOverlay) {
            status = handleHyperlinkOverlay( folio, (HyperlinkOverlay) overlay );
        } else if (overlay instanceof WebviewOverlay) {
            status = handleWebviewOverlay( folio, (WebviewOverlay)overlay );
        } else if (overlay instanceof MultiStateOverlay) {
            status = handleMultiStateOverlay( folio, (MultiStateOverlay)overlay );
        } else if (overlay instanceof ScrollableFrameOverlay) {
            status = handleScrollableFrameOverlay( folio, (ScrollableFrameOverlay)overlay );
        }

        return status;
    }

    private boolean handleImageOverlay(Folio folio, ImageOverlay imageOverlay) {
        boolean status = true;

        // All four image assets go through the varargs handleAssets, which tolerates nulls.
        status = handleAssets(folio, imageOverlay.portraitAsset, imageOverlay.portraitPdfThumbnail, imageOverlay.landscapeAsset, imageOverlay.landscapePdfThumbnail);

        return status;
    }

    private boolean handleAudioOverlay(Folio folio, AudioOverlay audioOverlay) {
        boolean status = true;

        if (audioOverlay.uri != null) {
            // Only URIs whose scheme is exactly the lowercase string file are fetched, by their
            // path; other schemes and a missing scheme are left alone and count as success.
            if (audioOverlay.uri.getScheme() != null && audioOverlay.uri.getScheme().contentEquals("file")) {
                long rc = _instantViewingUtils.backgroundDownloadAsset(folio, audioOverlay.uri.getPath());
                if (rc < 0) { status = false; } else { _bytesDownloaded += rc; }
            }
        }
        // The non-short-circuit &= makes every call run even after a failure, so all four asset
        // lists are still attempted; a null list returns true.
        status &= handleAssets(folio, audioOverlay.portraitPlayAssets);
        status &= handleAssets(folio, audioOverlay.portraitPauseAssets);
        status &= handleAssets(folio, audioOverlay.landscapePlayAssets);
        status &= handleAssets(folio, audioOverlay.landscapePauseAssets);

        return status;
    }

    private boolean handleVideoOverlay(Folio folio, VideoOverlay videoOverlay) {
        boolean status = true;

        if (videoOverlay.uri != null) {
            if (videoOverlay.uri.getScheme() != null && videoOverlay.uri.getScheme().contentEquals("file")) {
                // Only the video's own uri is considered here, under the same file-scheme rule as
                // audio.
                long rc = _instantViewingUtils.backgroundDownloadAsset(folio, videoOverlay.uri.getPath());
                if (rc < 0) { status = false; } else { _bytesDownloaded += rc; }
            }
        }
        return status;
    }

    /**
     * Download array of assets
     */
    private boolean handleAssets(Folio folio, Asset... assets) {

        boolean status = true;
        if (assets != null) {
            for(Asset asset : assets ) {
                if (asset != null) {
                    // Each non-null asset must have a non-null uri, because its scheme is read
                    // without a check.
                    if (asset.uri.getScheme() != null && asset.uri.getScheme().contentEquals("file")) {
                        long rc = _instantViewingUtils.backgroundDownloadAsset(folio, asset.uri.getPath());
                        if (rc < 0) { status = false; } else { _bytesDownloaded += rc; }
                    }
                }
            }
        }
        return status;
    }


    /**
     * Download list of assets
     */
    private boolean handleAssets(Folio folio, List<Asset> assets) {
        boolean status = true;
        if (assets != null) {
            for(Asset asset : assets ) {
                if (asset != null) {
                    // Applies the same rule as the varargs version, to a list.
                    if (asset.uri.getScheme() != null && asset.uri.getScheme().contentEquals("file")) {
                        long rc = _instantViewingUtils.backgroundDownloadAsset(folio, asset.uri.getPath());
                        if (rc < 0) { status = false; } else { _bytesDownloaded += rc; }
                    }
                }
            }
        }
        return status;
    }

    private boolean handleButtonOverlay(Folio folio, ButtonOverlay overlay)
    {
        boolean status = true;
        // Covers the four button states in each orientation; any state asset that is null is
        // skipped.
        status = handleAssets(folio,
                overlay.portraitDisabledAsset, overlay.portraitDownAsset,
                overlay.portraitNormalAsset, overlay.portraitSelectedAsset,
                overlay.landscapeDisabledAsset, overlay.landscapeDownAsset,
                overlay.landscapeNormalAsset, overlay.landscapeSelectedAsset);

        return status;
    }

    private boolean handleHyperlinkOverlay(Folio folio, HyperlinkOverlay overlay)
    {
        boolean status = true;

        if (overlay.uri != null) {
            if (overlay.uri.getScheme() != null && overlay.uri.getScheme().contentEquals("file")) {
                long rc = _instantViewingUtils.backgroundDownloadAsset(folio, overlay.uri.getPath());
                if (rc < 0) { status = false; } else { _bytesDownloaded += rc; }
            }
        }
        // The link target and both state images are checked independently, so one failing does not
        // skip the others.
        if (overlay.downStateAssetUri != null) {
            if (overlay.downStateAssetUri.getScheme() != null && overlay.downStateAssetUri.getScheme().contentEquals("file")) {
                long rc = _instantViewingUtils.backgroundDownloadAsset(folio, overlay.downStateAssetUri.getPath());
                if (rc < 0) { status = false; } else { _bytesDownloaded += rc; }
            }
        }
        if (overlay.upStateAssetUri != null) {
            if (overlay.upStateAssetUri.getScheme() != null && overlay.upStateAssetUri.getScheme().contentEquals("file")) {
                long rc = _instantViewingUtils.backgroundDownloadAsset(folio, overlay.upStateAssetUri.getPath());
                if (rc < 0) { status = false; } else { _bytesDownloaded += rc; }
            }
        }
        return status;
    }

    private boolean handleWebviewOverlay(Folio folio, WebviewOverlay overlay)
    {
        boolean status = true;

        if (overlay.uri != null) {
            if (overlay.uri.getScheme() != null && overlay.uri.getScheme().contentEquals("file")) {
                // Only the webview's uri is considered; a file-scheme page is fetched by its path.
                long rc = _instantViewingUtils.backgroundDownloadAsset(folio, overlay.uri.getPath());
                if (rc < 0) { status = false; } else { _bytesDownloaded += rc; }
            }
        }
        return status;
    }

    private boolean handleMultiStateOverlay(Folio folio, MultiStateOverlay overlay)
    {
        boolean status = true;

        // States are taken from the values of the states map, so they are visited in that map's
        // iteration order.
        List<MultiStateOverlay.State> states = new ArrayList<>();
        if (!overlay.states.isEmpty()) {
            states.addAll(overlay.states.values());
        }

        for (MultiStateOverlay.State state : states) {
            // Portrait and landscape children of every state are visited, and a failure in one
            // child leaves status false for the rest of the walk.
            if (!state.portraitChildren.isEmpty()) {
                for (Overlay child : state.portraitChildren) {
                    // Recursing through handleOverlays lets children of any supported type
                    // download their assets, including nested multi-state or scrollable frames.
                    status = handleOverlays(folio, child) ? status : false;
                }
            }

            if (!state.landscapeChildren.isEmpty()) {
                for (Overlay child : state.landscapeChildren) {
                    if (!handleOverlays(folio, child)) {
                        status = false;
                    }
                }
            }
        }
        return status;
    }

    private boolean handleScrollableFrameOverlay(Folio folio, ScrollableFrameOverlay overlay)
    {
        boolean status = true;

        if (!overlay.portraitChildren.isEmpty()) {
            for (Overlay child : overlay.portraitChildren) {
                // This is the same keep-false update as the if form used for landscape children
                // below.
                status = handleOverlays(folio, child) ? status : false;
            }
        }

        if (!overlay.landscapeChildren.isEmpty()) {
            for (Overlay child : overlay.landscapeChildren) {
                if (!handleOverlays(folio, child)) {
                    status = false;
                }
            }
        }
        return status;
    }

    /**
     * The total includes the seed passed to initBackgroundDownload or resetProgress, not just
     * bytes fetched in this run.
     */
    public long getBytesDownloaded() {
        return _bytesDownloaded;
    }



    private void updateProgressBar()
    {
        // Integer division gives the block index. With 65000 bytes and a previous block of 1,
        // block is 2, so one dispatch fires and 2 is stored; a jump from 0 to 95000 bytes fires
        // once, not three times.
        long block = _bytesDownloaded / BLOCKSIZE;
        if (block > _previousBlock) {
            _previousBlock = block;
            // Listeners receive this instance and can read the total through getBytesDownloaded.
            _progressSignal.dispatch(this);
        }
    }

}
