/*
 * Turns an article's XML manifest into a compact JSON cache file, META-INF/ArticleData.json,
 * placed beside that XML, and reads it back into an ArticleDescriptor. postProcessManifestFile
 * deletes any old cache and calls cacheArticleData. That method parses the XML with
 * FolioXmlReader, then builds JSON through buildJsonForLayout for each orientation and
 * buildJsonForAsset for each tile asset. readCachedArticleData mirrors this through
 * parseJsonTiles, parseJsonBounds and parseJsonAsset, and returns null rather than throwing
 * whenever the cache is absent or unusable. Both public methods depend on the injected FileUtils
 * and StreamFactory. The static helpers receive the stream factory as an argument.
 */
package com.rennovan.informes.android.sf.folioview.cache;

import android.graphics.Rect;
import android.net.Uri;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Asset;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.HtmlAsset;
import com.rennovan.informes.android.sf.foliomodel.LayoutType;
import com.rennovan.informes.android.sf.foliomodel.PdfAsset;
import com.rennovan.informes.android.sf.foliomodel.RasterAsset;
import com.rennovan.informes.android.sf.foliomodel.TargetDimension;
import com.rennovan.informes.android.sf.foliomodel.Tile;
import com.rennovan.informes.android.sf.foliomodel.parser.FolioReaderException;
import com.rennovan.informes.android.sf.foliomodel.parser.FolioXmlReader;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.UriUtils;
import com.rennovan.informes.android.sf.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class ArticleCacheUtilities
{
    /**
     * Name of the cache file inside the article's META-INF folder, shared by the writer and the
     * reader.
     */
    static final String ARTICLE_DATA_CACHE_FILE = "ArticleData.json";

    private static final String UTF_8_CHARSET = "UTF-8";
    private static final String CACHE_VERSION_PROP = "cacheVersion";
    private static final String ID_PROP = "id";
    private static final String WIDE_PROP = "wide";
    private static final String NARROW_PROP = "narrow";
    private static final String ENABLE_ZOOMING_PROP = "enableZooming";
    private static final String ALWAYS_DISPLAY_OVERLAYS_PROP = "alwaysDisplayOverlays";
    private static final String PORTRAIT_LAYOUT_PROP = "portraitLayout";
    private static final String LANDSCAPE_LAYOUT_PROP = "landscapeLayout";
    private static final String TILES_PROP = "tiles";
    private static final String CONTENT_PROP = "content";
    private static final String BROWSE_PROP = "browse";
    private static final String URI_PROP = "uri";
    private static final String FORMAT_PROP = "format";
    private static final String PAGE_PROP = "page";
    private static final String LAYOUT_POLICY_PROP = "layoutPolicy";
    private static final String SMOOTHSCROLLING_PROP = "smoothscrolling";
    private static final String X_PROP = "x";
    private static final String Y_PROP = "y";
    private static final String WIDTH_PROP = "width";
    private static final String HEIGHT_PROP = "height";
    private static final String PDF_FORMAT = "pdf";
    private static final String RASTER_FORMAT = "raster";
    private static final String HTML_FORMAT = "html";
    /**
     * Written into every cache file. The reader accepts only an exact match, so raising this makes
     * every older file read as absent (null).
     */
    private static final int LATEST_CACHED_MODEL_VERSION = 1;

    /**
     * Set by injection. These stay null on an instance that was never injected, and both public
     * methods use them immediately.
     */
    @Inject FileUtils _fileUtils;
    @Inject StreamFactory _streamFactory;

    @Inject
    public ArticleCacheUtilities() {
    }

    /**
     * Regenerates the cache from scratch for the article whose XML is given. The META-INF folder
     * is resolved next to that XML, so the reader must later be passed the XML's parent folder.
     * IOException, FolioReaderException and JSONException are logged, not thrown, so callers get
     * no signal of failure other than the file being missing.
     */
    public void postProcessManifestFile(File articleXmlFile, File parentFolioFolder, boolean prodMode) {
        File metaInfFolder = _fileUtils.appendPathToFile(articleXmlFile.getParentFile(), "META-INF");
        File articleDataFile = _fileUtils.appendPathToFile(metaInfFolder, ARTICLE_DATA_CACHE_FILE);
        boolean cached = false;

        try {
            // Does nothing harmful if the folder already exists; its result is not checked here.
            metaInfFolder.mkdirs();

            // Delete from last time in case it is stale; it's easier to just regenerate it.
            if (articleDataFile.exists()) {
                articleDataFile.delete();
            }

            // cached becomes true only if cacheArticleData returns without throwing. Otherwise the
            // finally block removes whatever was written.
            cacheArticleData(articleXmlFile, articleDataFile, _streamFactory, parentFolioFolder, prodMode);
            cached = true;
        } catch (final IOException e) {
            DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, e);
        } catch (final FolioReaderException e) {
            DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, e);
        } catch (final JSONException e) {
            DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, e);
        } finally {
            // Don't leave a partially written cache file behind on failure
            if (!cached && articleDataFile.exists()) {
                articleDataFile.delete();
            }
        }
    }

    /**
     * Returns null when the file is missing or its length is not below Integer.MAX_VALUE. It also
     * returns null when one read does not fill the buffer, when cacheVersion differs from
     * LATEST_CACHED_MODEL_VERSION, or when any exception occurs while parsing. Every exception is
     * caught here.
     */
    public ArticleDescriptor readCachedArticleData(final File articleFolder) {
        final File metaInfFolder = _fileUtils.appendPathToFile(articleFolder, "META-INF");
        final File articleDataFile = _fileUtils.appendPathToFile(metaInfFolder, ARTICLE_DATA_CACHE_FILE);
        InputStream stream = null;

        final boolean articleDataFileExists = articleDataFile.exists();
        if (articleDataFileExists) {
            final long articleDataFileLength = articleDataFile.length();

            try {
                // Keeps the cast on the next lines lossless, since the whole file is read into a
                // single int-sized array.
                if (articleDataFileLength < Integer.MAX_VALUE) {
                    stream = _streamFactory.createFileInputStream(articleDataFile);
                    byte[] buffer = new byte[(int) articleDataFileLength];
                    // A single read call must return exactly the file length. Any shorter count
                    // takes the else branch, whose IOException the catch below logs before null is
                    // returned.
                    if (stream.read(buffer) == articleDataFileLength) {
                        // Read in the entire file; convert to a string (assuming UTF-8 encoding) and parse into JSON!
                        final String articleJsonString = new String(buffer, UTF_8_CHARSET);
                        final JSONObject articleJson = new JSONObject(articleJsonString);

                        // optInt yields 0 when the key is missing, so a file without a version
                        // never matches the current version of 1.
                        final int cacheVersion = articleJson.optInt(CACHE_VERSION_PROP);
                        if (cacheVersion == LATEST_CACHED_MODEL_VERSION) {
                            ArticleDescriptor article = new ArticleDescriptor();

                            // Parse getting in key article data
                            article.id = articleJson.getString(ID_PROP);
                            // id, wide and narrow are required: getString and getInt throw
                            // JSONException when absent, which ends in a null result.
                            article.targetDimensions = new TargetDimension(articleJson.getInt(WIDE_PROP), articleJson.getInt(NARROW_PROP));
                            article.enableZooming = articleJson.optBoolean(ENABLE_ZOOMING_PROP);
                            // Defaults differ on purpose of the data: a missing enableZooming
                            // reads as false, while a missing alwaysDisplayOverlays reads as true.
                            article.alwaysDisplayOverlays = articleJson.optBoolean(ALWAYS_DISPLAY_OVERLAYS_PROP, true);

                            // Get the portrait layout if it's available
                            final JSONObject portraitLayout = articleJson.optJSONObject(PORTRAIT_LAYOUT_PROP);
                            if (portraitLayout != null) {
                                article.isPortraitSmoothscrolling = portraitLayout.optBoolean(SMOOTHSCROLLING_PROP);
                                final String portraitLayoutPolicyString = portraitLayout.optString(LAYOUT_POLICY_PROP);
                                if (portraitLayoutPolicyString != null) {
                                    article.portraitLayoutPolicy = LayoutType.fromString(portraitLayoutPolicyString);
                                }
                                // getJSONArray throws if a layout object has no tiles array, which
                                // discards the whole cached article rather than just this
                                // orientation.
                                article.portraitTiles = parseJsonTiles(portraitLayout.getJSONArray(TILES_PROP));
                            }

                            // Get the landscape layout if it's available
                            final JSONObject landscapeLayout = articleJson.optJSONObject(LANDSCAPE_LAYOUT_PROP);
                            if (landscapeLayout != null) {
                                article.isLandscapeSmoothscrolling = landscapeLayout.optBoolean(SMOOTHSCROLLING_PROP);
                                final String landscapeLayoutPolicyString = landscapeLayout.optString(LAYOUT_POLICY_PROP);
                                if (landscapeLayoutPolicyString != null) {
                                    article.landscapeLayoutPolicy = LayoutType.fromString(landscapeLayoutPolicyString);
                                }
                                article.landscapeTiles = parseJsonTiles(landscapeLayout.getJSONArray(TILES_PROP));
                            }

                            // An orientation whose layout object is absent keeps the default
                            // portrait or landscape fields of a new ArticleDescriptor.
                            return article;
                        }
                    }
                    else {
                        throw new IOException("Failed to read entire file");
                    }
                }
            } catch (final Exception e) {
                // We return null below to indicate that we don't have cached article data
                DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, e);
            } finally {
                if (stream != null) {
                    try {
                        // Close failures are swallowed so they cannot replace the result already
                        // chosen above.
                        stream.close();
                    } catch (final Exception e) {
                    }
                }
            }
        }

        // Reached on every failure path as well as when the version does not match.
        return null;
    }

    /**
     * Parses the XML into an ArticleDescriptor and writes its JSON form to articleDataFile,
     * overwriting it (append is false). The output stream is opened only after the JSON is fully
     * built, so a parse or build error leaves no file. Checked exceptions propagate to
     * postProcessManifestFile.
     */
    private static void cacheArticleData(final File articleXmlFile,
                                         final File articleDataFile,
                                         final StreamFactory streamFactory,
                                         final File parentFolioFolder,
                                         final boolean prodMode) throws FolioReaderException, JSONException, IOException {
        InputStream artcleXmlInputStream = null;
        OutputStream articleDataOutputStream = null;

        try {
            // Read in from article XML
            artcleXmlInputStream = streamFactory.createFileInputStream(articleXmlFile);

            final FolioXmlReader reader = new FolioXmlReader();
            final ArticleDescriptor article = reader.readArticleFolioXml(artcleXmlInputStream, parentFolioFolder, prodMode);

            // Build up the JSON object using members in our article
            final JSONObject articleJson = new JSONObject();
            // The version goes into every file, so readCachedArticleData can reject files written
            // by a different layout of this JSON.
            articleJson.put(CACHE_VERSION_PROP, LATEST_CACHED_MODEL_VERSION);
            articleJson.put(ID_PROP, article.id);
            articleJson.put(WIDE_PROP, article.targetDimensions.wideDimension);
            articleJson.put(NARROW_PROP, article.targetDimensions.narrowDimension);
            // putOpt skips only null values, and an autoboxed boolean is never null, so both flags
            // are always written.
            articleJson.putOpt(ENABLE_ZOOMING_PROP, article.enableZooming);
            articleJson.putOpt(ALWAYS_DISPLAY_OVERLAYS_PROP, article.alwaysDisplayOverlays);
            // A null or empty tile list omits the whole layout object. The reader then leaves that
            // orientation unset rather than producing an empty list.
            if (article.portraitTiles != null && !article.portraitTiles.isEmpty()) {
                articleJson.put(PORTRAIT_LAYOUT_PROP, buildJsonForLayout(article.portraitTiles, article.portraitLayoutPolicy, article.isPortraitSmoothscrolling));
            }
            if (article.landscapeTiles != null && !article.landscapeTiles.isEmpty()) {
                articleJson.put(LANDSCAPE_LAYOUT_PROP, buildJsonForLayout(article.landscapeTiles, article.landscapeLayoutPolicy, article.isLandscapeSmoothscrolling));
            }

            // And flush out -- we'll have it be cached at <MetaInfPath>/ArticleData.json
            final String articleJsonString = articleJson.toString();
            // Encoded as UTF-8 to match the decoding in readCachedArticleData.
            final byte[] articleJsonBuffer = articleJsonString.getBytes(UTF_8_CHARSET);
            articleDataOutputStream = streamFactory.createFileOutputStream(articleDataFile, false);
            articleDataOutputStream.write(articleJsonBuffer);
        } finally {
            if (artcleXmlInputStream != null) {
                try {
                    artcleXmlInputStream.close();
                } catch (IOException e) {
                }
            }
            if (articleDataOutputStream != null) {
                // Unlike the input stream, a close failure here propagates.
                // postProcessManifestFile then logs it and deletes the possibly incomplete file.
                articleDataOutputStream.close();
            }
        }
    }

    /**
     * Writes layoutPolicy by its toString form, which the reader turns back with
     * LayoutType.fromString. Each tile is stored in list order.
     */
    private static JSONObject buildJsonForLayout(final List<Tile> layoutTiles, final LayoutType layoutPolicy, final boolean isSmoothscrolling) throws JSONException {
        final JSONObject layoutJson = new JSONObject();
        layoutJson.put(LAYOUT_POLICY_PROP, layoutPolicy.toString());
        layoutJson.put(SMOOTHSCROLLING_PROP, isSmoothscrolling);

        final JSONArray tilesJson = new JSONArray();
        layoutJson.put(TILES_PROP, tilesJson);

        // Setup the tiles using each assets
        for (final Tile tile : layoutTiles) {
            final JSONObject tileJson = new JSONObject();

            // Bounds are stored as origin plus size. For example, Rect(10, 20, 110, 70) becomes x
            // 10, y 20, width 100, height 50, and parseJsonBounds rebuilds right as 10 + 100 = 110
            // and bottom as 20 + 50 = 70.
            tileJson.put(X_PROP, tile.bounds.left);
            tileJson.put(Y_PROP, tile.bounds.top);
            tileJson.put(WIDTH_PROP, tile.bounds.width());
            tileJson.put(HEIGHT_PROP, tile.bounds.height());

            // A null asset gives null, which putOpt leaves out. The reader's optJSONObject then
            // returns null, and parseJsonAsset returns null, so a missing content or browse
            // thumbnail survives the round trip.
            tileJson.putOpt(CONTENT_PROP, buildJsonForAsset(tile.content));
            tileJson.putOpt(BROWSE_PROP, buildJsonForAsset(tile.browseThumbnail));

            tilesJson.put(tileJson);
        }

        return layoutJson;
    }

    /**
     * Serialises an asset as its uri, a format tag and, when known, its size; PDF assets also
     * carry their page index. An asset of any other type throws IllegalArgumentException, which
     * postProcessManifestFile does not catch.
     */
    private static JSONObject buildJsonForAsset(final Asset asset) throws JSONException {
        if (asset != null) {
            final JSONObject assetJson = new JSONObject();
            assetJson.put(URI_PROP, asset.uri.toString());
            if (asset instanceof PdfAsset) {
                assetJson.put(FORMAT_PROP, PDF_FORMAT);
                assetJson.put(PAGE_PROP, ((PdfAsset)asset).pageIndex);
            } else if (asset instanceof RasterAsset) {
                assetJson.put(FORMAT_PROP, RASTER_FORMAT);
            } else if (asset instanceof HtmlAsset) {
                assetJson.put(FORMAT_PROP, HTML_FORMAT);
            } else {
                throw new IllegalArgumentException("Unsupported format for cached article data");
            }
            // Size is optional here, but parseJsonAsset always builds a Dimension. A missing size
            // therefore comes back as 0 by 0, not null.
            if (asset.size != null) {
                assetJson.put(WIDTH_PROP, asset.size.width);
                assetJson.put(HEIGHT_PROP, asset.size.height);
            }
            return assetJson;
        }

        return null;
    }

    /**
     * Inverse of buildJsonForAsset. A null object gives null. A missing uri or format throws
     * JSONException, and an unknown format tag throws IllegalArgumentException;
     * readCachedArticleData catches both.
     */
    private static Asset parseJsonAsset(final JSONObject assetJson) throws JSONException {
        if (assetJson != null) {
            final Uri assetUri = UriUtils.stringToAndroidUri(assetJson.getString(URI_PROP));
            final String assetFormat = assetJson.getString(FORMAT_PROP);
            final Dimension assetSize = new Dimension(assetJson.optInt(WIDTH_PROP), assetJson.optInt(HEIGHT_PROP));

            if (assetFormat.equals(PDF_FORMAT)) {
                // A PDF entry without a page reads as page index 0.
                return new PdfAsset(assetUri, assetJson.optInt(PAGE_PROP), assetSize);
            }
            else if (assetFormat.equals(RASTER_FORMAT)) {
                return new RasterAsset(assetUri, assetSize);
            }
            else if (assetFormat.equals(HTML_FORMAT)) {
                return new HtmlAsset(assetUri, assetSize);
            }
            else {
                throw new IllegalArgumentException("Unsupported format in cached article data");
            }
        }

        return null;
    }

    /**
     * Rebuilds tiles in array order. The array position is passed as the first Tile argument, so
     * it follows the order in which buildJsonForLayout wrote them.
     */
    private static List<Tile> parseJsonTiles(final JSONArray tilesJson) throws JSONException {
        List<Tile> tiles = null;

        if (tilesJson != null) {
            tiles = new ArrayList<Tile>();
            final int tileCount = tilesJson.length();

            for (int i = 0; i < tileCount; i++) {
                final JSONObject tileJson = tilesJson.getJSONObject(i);
                final Rect bounds = parseJsonBounds(tileJson);
                final Asset content = parseJsonAsset(tileJson.optJSONObject(CONTENT_PROP));
                final Asset browse = parseJsonAsset(tileJson.optJSONObject(BROWSE_PROP));
                tiles.add(new Tile(i, content, bounds, browse, null));
            }
        }

        return tiles;
    }

    /**
     * Starts from an empty Rect whose edges are all 0, so each missing key falls back to 0. Right
     * and bottom are computed from the origin already read, never stored directly.
     */
    private static Rect parseJsonBounds(final JSONObject boundsJson)
    {
        Rect bounds = new Rect();
        bounds.left = boundsJson.optInt(X_PROP, bounds.left);
        bounds.top = boundsJson.optInt(Y_PROP, bounds.top);
        bounds.right = bounds.left + boundsJson.optInt(WIDTH_PROP, bounds.width());
        bounds.bottom = bounds.top + boundsJson.optInt(HEIGHT_PROP, bounds.height());

        return bounds;
    }
}
