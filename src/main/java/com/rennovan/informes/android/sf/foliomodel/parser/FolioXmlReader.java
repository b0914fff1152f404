/*
 * Builds the folio model from Folio.xml manifests in two passes: readDocument turns the whole
 * stream into a tree of Element records, and the read methods then walk that tree into
 * descriptors, tiles, overlays, bindings and actions. readTopLevelFolioXml hands its descriptor to
 * the injected factory to get a Folio. readArticleFolioXml returns an ArticleDescriptor whose
 * tiles in each orientation hold the overlays they touch. Slideshows are rewritten as a multistate
 * plus buttons, and horizontal layouts of a right-binding folio are mirrored before overlays are
 * placed. Bad numbers, colors and enum words surface as IllegalArgumentException, which the two
 * public methods rewrap.
 */
package com.rennovan.informes.android.sf.foliomodel.parser;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import com.rennovan.informes.android.sf.foliomodel.AdOverlay;
import com.rennovan.informes.android.sf.foliomodel.Asset;
import com.rennovan.informes.android.sf.foliomodel.AudioOverlay;
import com.rennovan.informes.android.sf.foliomodel.BaseOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.BindableOverlay;
import com.rennovan.informes.android.sf.foliomodel.ButtonOverlay;
import com.rennovan.informes.android.sf.foliomodel.ChangeStateOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.HorizontalJustification;
import com.rennovan.informes.android.sf.foliomodel.HtmlAsset;
import com.rennovan.informes.android.sf.foliomodel.HyperlinkOverlay;
import com.rennovan.informes.android.sf.foliomodel.ImageOverlay;
import com.rennovan.informes.android.sf.foliomodel.ImagePanOverlay;
import com.rennovan.informes.android.sf.foliomodel.ImageSequenceOverlay;
import com.rennovan.informes.android.sf.foliomodel.LayoutType;
import com.rennovan.informes.android.sf.foliomodel.MatchOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.MultiStateOverlay;
import com.rennovan.informes.android.sf.foliomodel.NextStateOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.OnEventOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.OpenLinkAction;
import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.foliomodel.OverlayAction;
import com.rennovan.informes.android.sf.foliomodel.OverlayActionGroup;
import com.rennovan.informes.android.sf.foliomodel.OverlayEvent;
import com.rennovan.informes.android.sf.foliomodel.PanoramaOverlay;
import com.rennovan.informes.android.sf.foliomodel.PauseOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.PdfAsset;
import com.rennovan.informes.android.sf.foliomodel.PlaySlideshowOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.RasterAsset;
import com.rennovan.informes.android.sf.foliomodel.ResetOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.ScalingBehavior;
import com.rennovan.informes.android.sf.foliomodel.ScrollableFrameOverlay;
import com.rennovan.informes.android.sf.foliomodel.SetPropertyOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.SleepOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.StartOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.StopOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.foliomodel.TargetDimension;
import com.rennovan.informes.android.sf.foliomodel.Tile;
import com.rennovan.informes.android.sf.foliomodel.VerticalJustification;
import com.rennovan.informes.android.sf.foliomodel.VideoOverlay;
import com.rennovan.informes.android.sf.foliomodel.WebviewOverlay;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.FolioFactory;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;
import com.rennovan.informes.android.sf.model.vo.DownloadPriority;
import com.rennovan.informes.android.sf.model.vo.FolioDescriptor;
import com.rennovan.informes.android.sf.model.vo.SectionDescriptor;
import com.rennovan.informes.android.sf.utils.PullParserFactory;
import com.rennovan.informes.android.sf.utils.Version;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * Reads the Folio.xml manifests of a folio: the top-level one (the folio, its sections, articles
 * and other parts) and each article's own one (layouts, tiles and overlays). Element and attribute
 * names follow the model's field names; the README describes the format. Relative asset paths are
 * resolved against the root the caller gives, so every asset of the model is a file: URI. A file
 * that is not well-formed XML, has another root element, or lacks a required value, or whose value
 * the model cannot parse, is refused with a FolioReaderException. The stream is always closed.
 */
public class FolioXmlReader {

    // Elements
    private static final String FOLIO_TAG = "folio";
    /**
     * Root element of an article's own manifest, and also the element of each entry in the
     * top-level manifest's articles list.
     */
    private static final String ARTICLE_TAG = "article";
    /**
     * Required in both manifests; its wideDimension and narrowDimension attributes become a
     * TargetDimension.
     */
    private static final String TARGET_DIMENSIONS_TAG = "targetDimensions";
    /**
     * Also names a slideshow's portrait layout, which readSlideshowLayout reads in place of an
     * article layout; the landscape name is shared the same way.
     */
    private static final String PORTRAIT_LAYOUT_TAG = "portraitLayout";
    private static final String LANDSCAPE_LAYOUT_TAG = "landscapeLayout";
    /**
     * A tile's bounds come from the tile element's own x, y, width and height attributes, so a
     * tile without all four is refused.
     */
    private static final String TILE_TAG = "tile";
    private static final String CONTENT_TAG = "content";
    private static final String BROWSE_THUMBNAIL_TAG = "browseThumbnail";
    private static final String SCRUBBER_THUMBNAIL_TAG = "scrubberThumbnail";
    /**
     * Holds the article's overlays and, inside a scrollable frame, the frame's children; every
     * child element of it must be a known overlay.
     */
    private static final String OVERLAYS_TAG = "overlays";
    /**
     * Portrait and landscape bounds are separate children, so an overlay can appear in one
     * orientation only.
     */
    private static final String PORTRAIT_BOUNDS_TAG = "portraitBounds";
    private static final String LANDSCAPE_BOUNDS_TAG = "landscapeBounds";
    private static final String ASSET_TAG = "asset";
    private static final String PORTRAIT_ASSET_TAG = "portraitAsset";
    private static final String LANDSCAPE_ASSET_TAG = "landscapeAsset";
    /**
     * Shared by image sequences (a plain asset list), panoramas (the sides) and slideshows (named
     * slides), and each reads the children its own way.
     */
    private static final String PORTRAIT_ASSETS_TAG = "portraitAssets";
    private static final String LANDSCAPE_ASSETS_TAG = "landscapeAssets";
    private static final String PORTRAIT_PDF_THUMBNAIL_TAG = "portraitPdfThumbnail";
    private static final String LANDSCAPE_PDF_THUMBNAIL_TAG = "landscapePdfThumbnail";
    private static final String ANCHOR_POINT_TAG = "anchorPoint";
    private static final String PORTRAIT_INITIAL_VIEWPORT_TAG = "portraitInitialViewport";
    private static final String LANDSCAPE_INITIAL_VIEWPORT_TAG = "landscapeInitialViewport";
    private static final String PORTRAIT_PLAY_ASSETS_TAG = "portraitPlayAssets";
    private static final String PORTRAIT_PAUSE_ASSETS_TAG = "portraitPauseAssets";
    private static final String LANDSCAPE_PLAY_ASSETS_TAG = "landscapePlayAssets";
    private static final String LANDSCAPE_PAUSE_ASSETS_TAG = "landscapePauseAssets";
    private static final String PORTRAIT_NORMAL_ASSET_TAG = "portraitNormalAsset";
    private static final String LANDSCAPE_NORMAL_ASSET_TAG = "landscapeNormalAsset";
    private static final String PORTRAIT_DOWN_ASSET_TAG = "portraitDownAsset";
    private static final String LANDSCAPE_DOWN_ASSET_TAG = "landscapeDownAsset";
    private static final String PORTRAIT_SELECTED_ASSET_TAG = "portraitSelectedAsset";
    private static final String LANDSCAPE_SELECTED_ASSET_TAG = "landscapeSelectedAsset";
    private static final String PORTRAIT_DISABLED_ASSET_TAG = "portraitDisabledAsset";
    private static final String LANDSCAPE_DISABLED_ASSET_TAG = "landscapeDisabledAsset";
    /**
     * Each state of a multistate holds that state's overlays as its child elements.
     */
    private static final String STATE_TAG = "state";
    private static final String EVENT_TAG = "event";
    private static final String PORTRAIT_SCROLLABLE_BOUNDS_TAG = "portraitScrollableBounds";
    private static final String LANDSCAPE_SCROLLABLE_BOUNDS_TAG = "landscapeScrollableBounds";
    /**
     * Keyword and blockingKeyword elements carry their word as text; a keyValue element carries a
     * key attribute and its value as text.
     */
    private static final String KEYWORD_TAG = "keyword";
    private static final String BLOCKING_KEYWORD_TAG = "blockingKeyword";
    private static final String KEY_VALUE_TAG = "keyValue";
    /**
     * Read only inside a slideshow layout, where it becomes the bounds of the multistate that
     * shows the slides.
     */
    private static final String DISPLAY_BOUNDS_TAG = "displayBounds";
    private static final String BUTTON_TAG = "button";
    /**
     * Bounds of one slideshow button, given as a child of the button element.
     */
    private static final String BOUNDS_TAG = "bounds";
    private static final String BINDINGS_TAG = "bindings";
    private static final String ON_EVENT_TAG = "onEvent";
    private static final String MATCH_TAG = "match";
    private static final String DESCRIPTION_TAG = "description";

    // Overlay elements
    private static final String HYPERLINK_TAG = "hyperlink";
    private static final String IMAGE_TAG = "image";
    private static final String IMAGEPAN_TAG = "imagepan";
    private static final String IMAGESEQUENCE_TAG = "imagesequence";
    private static final String AUDIO_TAG = "audio";
    private static final String VIDEO_TAG = "video";
    private static final String WEBVIEW_TAG = "webview";
    private static final String MULTISTATE_TAG = "multistate";
    private static final String SCROLLABLEFRAME_TAG = "scrollableframe";
    private static final String PANORAMA_TAG = "panorama";
    private static final String AD_TAG = "ad";
    /**
     * No overlay of the model has this kind: readOverlay expands it into a multistate and buttons.
     */
    private static final String SLIDESHOW_TAG = "slideshow";

    // Action elements
    private static final String GROUP_TAG = "group";
    /**
     * Every action other than group may name the overlay it acts on with a target attribute.
     */
    private static final String CHANGE_STATE_TAG = "changeState";
    private static final String NEXT_STATE_TAG = "nextState";
    private static final String PLAY_SLIDESHOW_TAG = "playSlideshow";
    private static final String SET_PROPERTY_TAG = "setProperty";
    private static final String SLEEP_TAG = "sleep";
    private static final String START_TAG = "start";
    private static final String STOP_TAG = "stop";
    private static final String PAUSE_TAG = "pause";
    private static final String RESET_TAG = "reset";
    /**
     * Carries a uri resolved like an asset path and an optional requestConfirmation flag.
     */
    private static final String OPEN_LINK_TAG = "openLink";

    // Attributes
    private static final String ID_ATTR = "id";
    /**
     * Names a section in the top-level manifest and a slide or button picture in a slideshow.
     */
    private static final String NAME_ATTR = "name";
    private static final String KEY_ATTR = "key";
    private static final String TYPE_ATTR = "type";
    private static final String TARGET_ATTR = "target";
    private static final String URI_ATTR = "uri";
    private static final String FORMAT_ATTR = "format";
    private static final String PAGE_ATTR = "page";
    private static final String X_ATTR = "x";
    private static final String Y_ATTR = "y";
    private static final String WIDTH_ATTR = "width";
    private static final String HEIGHT_ATTR = "height";
    private static final String WIDE_DIMENSION_ATTR = "wideDimension";
    private static final String NARROW_DIMENSION_ATTR = "narrowDimension";
    private static final String ORIENTATIONS_ATTR = "orientations";
    private static final String FORMAT_VERSION_ATTR = "formatVersion";
    private static final String TARGET_VIEWER_VERSION_ATTR = "targetViewerVersion";
    /**
     * Boolean attributes accept only the two words booleanValue knows; any other spelling refuses
     * the manifest.
     */
    private static final String ALWAYS_DISPLAY_OVERLAYS_ATTR = "alwaysDisplayOverlays";
    private static final String ENABLE_ZOOMING_ATTR = "enableZooming";
    private static final String LAYOUT_POLICY_ATTR = "layoutPolicy";
    private static final String SMOOTHSCROLLING_ATTR = "smoothscrolling";
    /**
     * Page count of a layout; when absent it defaults to the number of tiles read.
     */
    private static final String PAGES_ATTR = "pages";
    /**
     * Copied onto every overlay, including the multistate built from a slideshow.
     */
    private static final String CONTENT_DESCRIPTION_ATTR = "contentDescriptionForAutomation";
    private static final String HANDLER_ATTR = "handler";
    private static final String REVERSE_DIRECTION_ATTR = "reverseDirection";
    private static final String LOOP_COUNT_ATTR = "loopCount";
    private static final String AUTO_START_ATTR = "autoStart";
    private static final String AUTO_START_DELAY_ATTR = "autoStartDelay";
    private static final String STATE_TRANSITION_DURATION_ATTR = "stateTransitionDuration";
    private static final String STOP_AT_END_ATTR = "stopAtEnd";
    private static final String AUTO_PLAY_STOP_AT_LAST_ATTR = "autoPlayStopAtLast";
    private static final String REVERSE_IMAGE_ORDER_ATTR = "reverseImageOrder";
    private static final String SWIPE_ENABLED_ATTR = "swipeEnabled";
    private static final String TAP_ENABLED_ATTR = "tapEnabled";
    private static final String CIRCULAR_VIEW_ENABLED_ATTR = "circularViewEnabled";
    /**
     * Read as an integer on the folio, on each section and on each part.
     */
    private static final String SERVER_VERSION_ATTR = "serverVersion";
    private static final String LAST_UPDATED_ATTR = "lastUpdated";

    // Values of the format attribute of an asset, as the article data cache names them
    private static final String PDF_FORMAT = "pdf";
    /**
     * Any other format value makes readAsset refuse the asset.
     */
    private static final String RASTER_FORMAT = "raster";
    private static final String HTML_FORMAT = "html";

    // Dates are written in UTC, e.g. 2014-03-01T09:30:00Z
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Used only by readTopLevelFolioXml; every other read method is static. With field injection,
     * a reader made with new instead of by the injector keeps this field null.
     */
    @Inject FolioFactory _folioFactory;

    /**
     * Takes no arguments, so the injector can build the reader and then fill _folioFactory.
     */
    @Inject
    public FolioXmlReader() {
    }

    //---------------------------------------------------------------------------------------
    //	Top-level manifest
    //---------------------------------------------------------------------------------------

    /**
     * Reads a folio's top-level Folio.xml into a new Folio with its sections, articles and other
     * parts. root is the folio's directory; each part's directory is the folder named by its id
     * under it.
     */
    public Folio readTopLevelFolioXml(InputStream stream, Uri root) throws FolioReaderException {
        // Parsed outside the try, so the FolioReaderException of a malformed or wrongly rooted
        // file passes through unchanged.
        final Element folio = readDocument(stream, FOLIO_TAG);
        try {
            // The descriptor is fully built, with every section, article and part, before the
            // factory sees it.
            return _folioFactory.createFolio(readFolioDescriptor(folio, root));
        } catch (IllegalArgumentException e) {
            // Also catches the NumberFormatException of a bad number, since it extends
            // IllegalArgumentException, along with enum words that fromString refuses and colors
            // Color.parseColor cannot read.
            throw new FolioReaderException("Folio manifest has a value the model cannot take: " + e.getMessage(), e);
        }
    }

    /**
     * The folio's own fields, its sections, and its parts: the articles, in reading order (index
     * is the position in &lt;articles&gt;), then the other parts, which have no index, as the
     * model tells them apart. Thumbnails are resolved against the part's directory.
     */
    private static FolioDescriptor readFolioDescriptor(Element folio, Uri root) throws FolioReaderException {
        final FolioDescriptor descriptor = new FolioDescriptor();
        // The root URI's path becomes a File so that readPart can make each part's directory as a
        // child of it named by the part's id.
        final File rootFile = new File(root.getPath());
        descriptor.root = rootFile;
        // id, orientation and the targetDimensions child are required; a missing one throws
        // FolioReaderException before the sections or articles are read.
        descriptor.id = requiredAttribute(folio, ID_ATTR);
        descriptor.orientation = SupportedOrientations.fromString(requiredAttribute(folio, "orientation"));
        // Absent means a left-binding folio; when present only the exact words true and false are
        // accepted.
        descriptor.isRightBinding = booleanAttribute(folio, "isRightBinding", false);
        descriptor.formatVersion = optionalVersion(folio, FORMAT_VERSION_ATTR);
        descriptor.targetViewerVersion = optionalVersion(folio, TARGET_VIEWER_VERSION_ATTR);
        descriptor.serverVersion = optionalInteger(folio, SERVER_VERSION_ATTR);
        // A present date that does not match DATE_FORMAT refuses the whole folio; an absent one
        // stays null.
        descriptor.date = optionalDate(folio, "date");
        descriptor.coverDate = optionalDate(folio, "coverDate");
        descriptor.lastUpdated = optionalDate(folio, LAST_UPDATED_ATTR);
        // Each text field is null when its child is absent and the child's trimmed text when
        // present.
        descriptor.magazineTitle = childText(folio, "magazineTitle");
        descriptor.folioNumber = childText(folio, "folioNumber");
        descriptor.issueTitle = childText(folio, "issueTitle");
        descriptor.description = childText(folio, DESCRIPTION_TAG);
        descriptor.targetDimensions = readTargetDimensions(requiredChild(folio, TARGET_DIMENSIONS_TAG));

        // Sections are optional; each needs a name, and the list keeps document order.
        final Element sections = folio.child("sections");
        if (sections != null) {
            for (final Element sectionElement : sections.children("section")) {
                final SectionDescriptor section = new SectionDescriptor();
                section.name = requiredAttribute(sectionElement, NAME_ATTR);
                section.serverVersion = optionalInteger(sectionElement, SERVER_VERSION_ATTR);
                descriptor.sectionDescriptors.add(section);
            }
        }
        // Derived rather than read, so an empty sections element counts the same as none.
        descriptor.hasSections = !descriptor.sectionDescriptors.isEmpty();

        // Sums the downloadSize of every article and part, adding 0 for one without the attribute:
        // articles of 1000 and none plus a part of 500 give a folio downloadSize of 1500.
        long downloadSize = 0;
        final Element articles = folio.child("articles");
        if (articles != null) {
            for (final Element articleElement : articles.children(ARTICLE_TAG)) {
                // readPart supplies the shared fields and the part's directory, which this
                // article's thumbnails are resolved against below.
                final ArticleDescriptor article = readPart(articleElement, rootFile);
                // Taken before the add, so the first article gets 0; parts are added only after
                // every article, so article indexes run from 0 and equal each article's position
                // in articleDescriptors.
                article.index = descriptor.articleDescriptors.size();
                article.title = childText(articleElement, "title");
                article.description = childText(articleElement, DESCRIPTION_TAG);
                article.author = childText(articleElement, "author");
                article.kicker = childText(articleElement, "kicker");
                // optionalBoolean leaves these null when the attribute is absent; only a present
                // value becomes true or false.
                article.hasPhoto = optionalBoolean(articleElement, "hasPhoto");
                article.hasVideo = optionalBoolean(articleElement, "hasVideo");
                article.hasAudio = optionalBoolean(articleElement, "hasAudio");
                article.hasSlideshow = optionalBoolean(articleElement, "hasSlideshow");
                article.isAdvertisement = optionalBoolean(articleElement, "isAdvertisement");
                article.hideFromToc = optionalBoolean(articleElement, "hideFromToc");
                article.lastUpdated = optionalDate(articleElement, LAST_UPDATED_ATTR);
                final Uri articleRoot = Uri.fromFile(article.root);
                article.portraitThumbnail = resolveToString(articleRoot, articleElement.attributes.get("portraitThumbnail"));
                article.landscapeThumbnail = resolveToString(articleRoot, articleElement.attributes.get("landscapeThumbnail"));
                article.tocThumbnail = resolveToString(articleRoot, articleElement.attributes.get("tocThumbnail"));
                // Both lists keep document order and are empty, not null, when the article has no
                // such children.
                article.tags = texts(articleElement, "tag");
                article.intents = texts(articleElement, "intent");
                // Each metadata element needs a key attribute and gives its text as the value; a
                // repeated key keeps the last value put.
                article.otherMetadata = new HashMap<String, String>();
                for (final Element metadata : articleElement.children("metadata")) {
                    article.otherMetadata.put(requiredAttribute(metadata, KEY_ATTR), metadata.text);
                }
                descriptor.articleDescriptors.add(article);
                downloadSize += article.downloadSize != null ? article.downloadSize : 0;
            }
        }

        // Parts get only the shared fields from readPart: no index, title, flags or thumbnails are
        // read for them.
        final Element parts = folio.child("parts");
        if (parts != null) {
            for (final Element partElement : parts.children("part")) {
                final ArticleDescriptor part = readPart(partElement, rootFile);
                descriptor.articleDescriptors.add(part);
                downloadSize += part.downloadSize != null ? part.downloadSize : 0;
            }
        }
        descriptor.downloadSize = downloadSize;
        return descriptor;
    }

    /**
     * What articles and other parts share: id (also the server id unless serverId is given),
     * section, serverVersion, downloadSize and md5 of the part's archive, uncompressedSize and
     * downloadPriority.
     */
    private static ArticleDescriptor readPart(Element element, File folioRoot) throws FolioReaderException {
        final ArticleDescriptor part = new ArticleDescriptor();
        part.id = requiredAttribute(element, ID_ATTR);
        // Defaults to the part's own id when no serverId attribute is given.
        part.serverId = attribute(element, "serverId", part.id);
        // Optional, and not checked against the folio's section names.
        part.section = element.attributes.get("section");
        part.serverVersion = optionalInteger(element, SERVER_VERSION_ATTR);
        part.downloadSize = optionalLong(element, "downloadSize");
        part.uncompressedSize = optionalLong(element, "uncompressedSize");
        part.md5 = element.attributes.get("md5");
        // A priority word that DownloadPriority cannot map comes back as null and is refused here
        // with a message naming the part.
        final String priority = element.attributes.get("downloadPriority");
        if (priority != null) {
            part.downloadPriority = DownloadPriority.fromString(priority);
            if (part.downloadPriority == null) {
                throw new FolioReaderException("Unknown download priority " + priority + " of " + part.id);
            }
        }
        // The id is used as written as a directory name under the folio root.
        part.root = new File(folioRoot, part.id);
        return part;
    }

    /**
     * A null path gives null; otherwise the resolved URI as a string, with absolute URIs kept as
     * they are.
     */
    private static String resolveToString(Uri root, String path) {
        return path != null ? resolve(root, path).toString() : null;
    }

    /**
     * Collects the trimmed text of each child with that name in document order; the list is empty
     * when there are none.
     */
    private static ArrayList<String> texts(Element element, String name) {
        final ArrayList<String> texts = new ArrayList<String>();
        for (final Element child : element.children(name)) {
            texts.add(child.text);
        }
        return texts;
    }

    //---------------------------------------------------------------------------------------
    //	Article manifest
    //---------------------------------------------------------------------------------------

    /**
     * Reads an article's own Folio.xml. Asset paths are resolved against root, the article's
     * directory. In a right-binding folio a horizontal layout is shown flipped: its first page is
     * at the right end, so the tiles are laid out right to left and listed left to right.
     */
    public ArticleDescriptor readArticleFolioXml(InputStream stream, File root, boolean isRightBinding) throws FolioReaderException {
        // Parsed outside the try, so parse and root-element errors are already
        // FolioReaderExceptions and pass through as they are.
        final Element article = readDocument(stream, ARTICLE_TAG);
        try {
            // Every relative path in the article, for tiles, overlays and actions, resolves
            // against this file: URI.
            final Uri rootUri = Uri.fromFile(root);
            final ArticleDescriptor descriptor = new ArticleDescriptor();
            descriptor.root = root;
            descriptor.id = requiredAttribute(article, ID_ATTR);
            // Required like id; a missing targetDimensions child is refused as well.
            descriptor.orientations = SupportedOrientations.fromString(requiredAttribute(article, ORIENTATIONS_ATTR));
            descriptor.formatVersion = optionalVersion(article, FORMAT_VERSION_ATTR);
            descriptor.targetViewerVersion = optionalVersion(article, TARGET_VIEWER_VERSION_ATTR);
            descriptor.targetDimensions = readTargetDimensions(requiredChild(article, TARGET_DIMENSIONS_TAG));
            // Both stay null when absent; a present value must be exactly true or false.
            descriptor.alwaysDisplayOverlays = optionalBoolean(article, ALWAYS_DISPLAY_OVERLAYS_ATTR);
            descriptor.enableZooming = optionalBoolean(article, ENABLE_ZOOMING_ATTR);

            // Read once, before either layout, because the same overlay objects are given to the
            // tiles of both orientations, each orientation using only its own bounds field.
            final List<Overlay> overlays = readOverlays(article.child(OVERLAYS_TAG), rootUri);

            final Element portraitLayout = article.child(PORTRAIT_LAYOUT_TAG);
            // A missing layout is no error: that orientation's tile and page fields are left as
            // the descriptor had them.
            if (portraitLayout != null) {
                // A layout without layoutPolicy is refused; an unknown policy word reaches the
                // catch below.
                descriptor.portraitLayoutPolicy = LayoutType.fromString(requiredAttribute(portraitLayout, LAYOUT_POLICY_ATTR));
                descriptor.isPortraitSmoothscrolling = booleanAttribute(portraitLayout, SMOOTHSCROLLING_ATTR, false);
                descriptor.portraitTiles = readTiles(portraitLayout, rootUri);
                // pages defaults to the tile count: a layout with 3 tiles and no pages attribute
                // gets 3.
                descriptor.portraitPages = intAttribute(portraitLayout, PAGES_ATTR, descriptor.portraitTiles.size());
                // Only horizontal layouts of a right-binding folio are mirrored; vertical layouts
                // keep the manifest's order.
                if (isRightBinding && descriptor.portraitLayoutPolicy == LayoutType.HORIZONTAL) {
                    flipForRightBinding(descriptor.portraitTiles, overlays, Orientation.PORTRAIT);
                }
                // Must come after the flip, which moves both the tiles' bounds and the overlays'
                // bounds, so placement compares the moved ones.
                addOverlaysToTiles(overlays, descriptor.portraitTiles, Orientation.PORTRAIT);
            }

            final Element landscapeLayout = article.child(LANDSCAPE_LAYOUT_TAG);
            if (landscapeLayout != null) {
                descriptor.landscapeLayoutPolicy = LayoutType.fromString(requiredAttribute(landscapeLayout, LAYOUT_POLICY_ATTR));
                descriptor.isLandscapeSmoothscrolling = booleanAttribute(landscapeLayout, SMOOTHSCROLLING_ATTR, false);
                descriptor.landscapeTiles = readTiles(landscapeLayout, rootUri);
                descriptor.landscapePages = intAttribute(landscapeLayout, PAGES_ATTR, descriptor.landscapeTiles.size());
                // Landscape is flipped and filled on its own: it reads and changes only the
                // landscapeBounds of the shared overlays, never the portrait ones.
                if (isRightBinding && descriptor.landscapeLayoutPolicy == LayoutType.HORIZONTAL) {
                    flipForRightBinding(descriptor.landscapeTiles, overlays, Orientation.LANDSCAPE);
                }
                addOverlaysToTiles(overlays, descriptor.landscapeTiles, Orientation.LANDSCAPE);
            }

            return descriptor;
        } catch (IllegalArgumentException e) {
            // fromString of the model's enums, and number parsing, refuse unknown words this way
            throw new FolioReaderException("Article manifest has a value the model cannot take: " + e.getMessage(), e);
        }
    }

    /**
     * Tiles in document order; bounds are in article coordinates.
     */
    private static List<Tile> readTiles(Element layout, Uri root) throws FolioReaderException {
        final List<Tile> tiles = new ArrayList<Tile>();
        for (final Element tileElement : layout.children(TILE_TAG)) {
            // The index is the tile's position in document order; the content child is required,
            // the browse thumbnail optional, and a null overlay list makes the constructor start
            // an empty one.
            final Tile tile = new Tile(tiles.size(),
                    readAsset(requiredChild(tileElement, CONTENT_TAG), root),
                    readRect(tileElement),
                    readAsset(tileElement.child(BROWSE_THUMBNAIL_TAG), root),
                    null);
            // Set after construction since the Tile constructor takes no scrubber thumbnail; it
            // stays null when absent.
            tile.scrubberThumbnail = readAsset(tileElement.child(SCRUBBER_THUMBNAIL_TAG), root);
            tiles.add(tile);
        }
        return tiles;
    }

    /**
     * Each overlay of the article goes into the overlay list of every tile of the orientation
     * that its bounds for that orientation intersect, so an overlay spanning two pages is shared
     * by both tiles. An overlay without bounds for an orientation is not shown in it.
     */
    private static void addOverlaysToTiles(List<Overlay> overlays, List<Tile> tiles, Orientation orientation) {
        for (final Overlay overlay : overlays) {
            // Overlays with no bounds for this orientation are skipped.
            final Rect bounds = boundsFor(overlay, orientation);
            if (bounds != null) {
                for (final Tile tile : tiles) {
                    // Rect.intersects needs a shared area, so touching edges do not count: a tile
                    // from x 0 to 1024 and an overlay starting at x 1024 do not intersect, and an
                    // overlay of zero width or height goes to no tile.
                    if (Rect.intersects(tile.bounds, bounds)) {
                        tile.overlays.add(overlay);
                    }
                }
            }
        }
    }

    /**
     * Mirrors the page order of a horizontal layout: the manifest's first tile moves to the right
     * end and the list is reversed, so index 0 is the leftmost tile, as NavigationController
     * indexes a flipped article. Each overlay moves with the tile holding its top left corner
     * (or the first tile it intersects); the content of a page is not mirrored.
     */
    private static void flipForRightBinding(List<Tile> tiles, List<Overlay> overlays, Orientation orientation) {
        // The article width is the largest right edge of any tile; mirroring maps an x of the
        // article to articleWidth minus x.
        int articleWidth = 0;
        for (final Tile tile : tiles) {
            articleWidth = Math.max(articleWidth, tile.bounds.right);
        }

        // Overlays move before the tiles, so holder.bounds below are still the tiles' unflipped
        // bounds.
        for (final Overlay overlay : overlays) {
            final Rect bounds = boundsFor(overlay, orientation);
            if (bounds != null) {
                Tile holder = null;
                // A tile containing the overlay's top left corner wins and ends the search;
                // otherwise the first tile it intersects is kept. Rect.contains includes the left
                // and top edges and excludes the right and bottom ones.
                for (final Tile tile : tiles) {
                    if (tile.bounds.contains(bounds.left, bounds.top)) {
                        holder = tile;
                        break;
                    }
                    if (holder == null && Rect.intersects(tile.bounds, bounds)) {
                        holder = tile;
                    }
                }
                // The overlay moves by as much as its tile, keeping its place inside it: with
                // tiles at 0-1024 and 1024-2048, an overlay at x 100 in the first moves by 2048 -
                // 1024 - 0 = 1024 to x 1124, where that tile now starts. Only x changes, and an
                // overlay touching no tile keeps its bounds.
                if (holder != null) {
                    // The tile's new left edge is articleWidth - right
                    bounds.offset(articleWidth - holder.bounds.right - holder.bounds.left, 0);
                }
            }
        }

        // Walks the tiles backwards, giving each mirrored bounds and a new index, so the
        // manifest's last tile becomes index 0 at the left.
        final List<Tile> flipped = new ArrayList<Tile>(tiles.size());
        for (int i = tiles.size() - 1; i >= 0; --i) {
            final Tile tile = tiles.get(i);
            // Mirroring swaps the edges: a tile at 0-1024 in an article 2048 wide becomes
            // 1024-2048. A new Rect is made instead of changing the old one in place.
            tile.bounds = new Rect(articleWidth - tile.bounds.right, tile.bounds.top, articleWidth - tile.bounds.left, tile.bounds.bottom);
            tile.index = flipped.size();
            flipped.add(tile);
        }
        // Refilled in place rather than replaced, because the caller keeps its own reference to
        // this list in the descriptor.
        tiles.clear();
        tiles.addAll(flipped);
    }

    /**
     * Picks the bounds field an orientation uses; null when the overlay has none for it.
     */
    private static Rect boundsFor(Overlay overlay, Orientation orientation) {
        return orientation == Orientation.PORTRAIT ? overlay.portraitBounds : overlay.landscapeBounds;
    }

    //---------------------------------------------------------------------------------------
    //	Overlays
    //---------------------------------------------------------------------------------------

    /**
     * Reads every child of container as an overlay, in document order: later overlays are drawn
     * above earlier ones. A slideshow adds several overlays. A null container gives an empty list.
     */
    private static List<Overlay> readOverlays(Element container, Uri root) throws FolioReaderException {
        final List<Overlay> overlays = new ArrayList<Overlay>();
        if (container != null) {
            // Every child is read whatever its name, so any element here that is not a known
            // overlay makes readOverlay refuse the whole manifest.
            for (final Element element : container.children) {
                // The list is passed in rather than returned because a slideshow adds more than
                // one overlay.
                readOverlay(element, root, overlays);
            }
        }
        return overlays;
    }

    private static void readOverlay(Element element, Uri root, List<Overlay> overlays) throws FolioReaderException {
        final String kind = element.name;
        // Checked before the kind, so an unknown element that also lacks an id is reported for the
        // missing id.
        final String id = requiredAttribute(element, ID_ATTR);
        final Overlay overlay;

        // Dispatches on the element name; each reader fills only its own type's fields and leaves
        // bounds and description to the common code after the chain.
        if (HYPERLINK_TAG.equals(kind)) {
            overlay = readHyperlink(element, id, root);
        } else if (IMAGE_TAG.equals(kind)) {
            overlay = readImage(element, id, root);
        } else if (IMAGEPAN_TAG.equals(kind)) {
            overlay = readImagePan(element, id, root);
        } else if (IMAGESEQUENCE_TAG.equals(kind)) {
            overlay = readImageSequence(element, id, root);
        } else if (AUDIO_TAG.equals(kind)) {
            overlay = readAudio(element, id, root);
        } else if (VIDEO_TAG.equals(kind)) {
            overlay = readVideo(element, id, root);
        } else if (WEBVIEW_TAG.equals(kind)) {
            overlay = readWebview(element, id, root);
        } else if (BUTTON_TAG.equals(kind)) {
            overlay = readButton(element, id, root);
        } else if (MULTISTATE_TAG.equals(kind)) {
            overlay = readMultiState(element, id, root);
        } else if (SCROLLABLEFRAME_TAG.equals(kind)) {
            overlay = readScrollableFrame(element, id, root);
        } else if (PANORAMA_TAG.equals(kind)) {
            overlay = readPanorama(element, id, root);
        } else if (AD_TAG.equals(kind)) {
            overlay = readAd(element, id);
        } else if (SLIDESHOW_TAG.equals(kind)) {
            // The viewer has no slideshow of its own: it shows one as a multistate with buttons
            final SlideshowOverlay slideshow = readSlideshow(element, id, root);
            // Set on the slideshow before it is expanded so that the generated multistate can copy
            // it.
            slideshow.contentDescriptionForAutomation = element.attributes.get(CONTENT_DESCRIPTION_ATTR);
            addSlideshowOverlays(slideshow, overlays);
            // Returns early: the overlays made by addSlideshowOverlays take their bounds from the
            // slideshow layouts, not from bounds children.
            return;
        } else {
            throw new FolioReaderException("Unknown overlay <" + kind + "> " + id);
        }

        // A missing bounds child leaves that orientation null, which keeps the overlay out of that
        // orientation's tiles and out of a parent's children for it.
        overlay.portraitBounds = readRect(element.child(PORTRAIT_BOUNDS_TAG));
        overlay.landscapeBounds = readRect(element.child(LANDSCAPE_BOUNDS_TAG));
        overlay.contentDescriptionForAutomation = element.attributes.get(CONTENT_DESCRIPTION_ATTR);
        overlays.add(overlay);
    }

    private static HyperlinkOverlay readHyperlink(Element element, String id, Uri root) throws FolioReaderException {
        final HyperlinkOverlay overlay = new HyperlinkOverlay(id);
        // Required; a relative uri becomes a file: URI under the root, while one with a scheme is
        // kept.
        overlay.uri = resolve(root, requiredAttribute(element, URI_ATTR));
        overlay.uriDescription = element.attributes.get("uriDescription");
        // The field itself is passed as the default, so an absent attribute keeps the model's own
        // default.
        overlay.requestNavigationConfirmation = booleanAttribute(element, "requestNavigationConfirmation", overlay.requestNavigationConfirmation);
        overlay.openInApplication = booleanAttribute(element, "openInApplication", overlay.openInApplication);
        // State pictures are optional; resolve returns null for an absent attribute.
        overlay.upStateAssetUri = resolve(root, element.attributes.get("upStateAssetUri"));
        overlay.downStateAssetUri = resolve(root, element.attributes.get("downStateAssetUri"));
        return overlay;
    }

    private static ImageOverlay readImage(Element element, String id, Uri root) throws FolioReaderException {
        final ImageOverlay overlay = new ImageOverlay(id);
        overlay.portraitAsset = readAsset(element.child(PORTRAIT_ASSET_TAG), root);
        overlay.landscapeAsset = readAsset(element.child(LANDSCAPE_ASSET_TAG), root);
        // PDF thumbnails are read like any other asset, and none of the four assets is required.
        overlay.portraitPdfThumbnail = readAsset(element.child(PORTRAIT_PDF_THUMBNAIL_TAG), root);
        overlay.landscapePdfThumbnail = readAsset(element.child(LANDSCAPE_PDF_THUMBNAIL_TAG), root);
        // Colors keep the model's values when absent.
        overlay.backgroundColor = colorAttribute(element, "backgroundColor", overlay.backgroundColor);
        overlay.pdfBackgroundColor = colorAttribute(element, "pdfBackgroundColor", overlay.pdfBackgroundColor);
        // Each enum is set only when its attribute is present; an unknown word throws
        // IllegalArgumentException, which readArticleFolioXml turns into a FolioReaderException.
        final String scaling = element.attributes.get("scalingBehavior");
        if (scaling != null) {
            overlay.scalingBehavior = ScalingBehavior.fromString(scaling);
        }
        final String horizontal = element.attributes.get("horizontalJustification");
        if (horizontal != null) {
            overlay.horizontalJustification = HorizontalJustification.fromString(horizontal);
        }
        final String vertical = element.attributes.get("verticalJustification");
        if (vertical != null) {
            overlay.verticalJustification = VerticalJustification.fromString(vertical);
        }
        return overlay;
    }

    private static ImagePanOverlay readImagePan(Element element, String id, Uri root) throws FolioReaderException {
        final ImagePanOverlay overlay = new ImagePanOverlay(id);
        overlay.portraitAsset = readAsset(element.child(PORTRAIT_ASSET_TAG), root);
        overlay.landscapeAsset = readAsset(element.child(LANDSCAPE_ASSET_TAG), root);
        overlay.portraitInitialViewport = readRect(element.child(PORTRAIT_INITIAL_VIEWPORT_TAG));
        overlay.landscapeInitialViewport = readRect(element.child(LANDSCAPE_INITIAL_VIEWPORT_TAG));
        final Element anchor = element.child(ANCHOR_POINT_TAG);
        if (anchor != null) {
            // When anchorPoint is present both x and y are required and parsed as floats; a bad
            // number throws NumberFormatException, which the public readers catch.
            overlay.anchorPoint = new PointF(Float.parseFloat(requiredAttribute(anchor, X_ATTR)), Float.parseFloat(requiredAttribute(anchor, Y_ATTR)));
        }
        return overlay;
    }

    private static ImageSequenceOverlay readImageSequence(Element element, String id, Uri root) throws FolioReaderException {
        final ImageSequenceOverlay overlay = new ImageSequenceOverlay(id);
        // Each list is null when its element is absent and empty when the element has no asset
        // children.
        overlay.portraitAssets = readAssetList(element.child(PORTRAIT_ASSETS_TAG), root);
        overlay.landscapeAssets = readAssetList(element.child(LANDSCAPE_ASSETS_TAG), root);
        overlay.circularViewEnabled = booleanAttribute(element, CIRCULAR_VIEW_ENABLED_ATTR, overlay.circularViewEnabled);
        overlay.swipeEnabled = booleanAttribute(element, SWIPE_ENABLED_ATTR, overlay.swipeEnabled);
        overlay.tapEnabled = booleanAttribute(element, TAP_ENABLED_ATTR, overlay.tapEnabled);
        // framesPerSecond is read as a float; the other numbers here are ints.
        overlay.framesPerSecond = floatAttribute(element, "framesPerSecond", overlay.framesPerSecond);
        overlay.autoStart = booleanAttribute(element, AUTO_START_ATTR, overlay.autoStart);
        overlay.autoStartDelay = intAttribute(element, AUTO_START_DELAY_ATTR, overlay.autoStartDelay);
        overlay.loopCount = intAttribute(element, LOOP_COUNT_ATTR, overlay.loopCount);
        overlay.autoPlayStopAtLast = booleanAttribute(element, AUTO_PLAY_STOP_AT_LAST_ATTR, overlay.autoPlayStopAtLast);
        overlay.reverseImageOrder = booleanAttribute(element, REVERSE_IMAGE_ORDER_ATTR, overlay.reverseImageOrder);
        return overlay;
    }

    private static AudioOverlay readAudio(Element element, String id, Uri root) throws FolioReaderException {
        final AudioOverlay overlay = new AudioOverlay(id);
        overlay.uri = resolve(root, requiredAttribute(element, URI_ATTR));
        // Play and pause pictures are asset lists per orientation, each null when absent.
        overlay.portraitPlayAssets = readAssetList(element.child(PORTRAIT_PLAY_ASSETS_TAG), root);
        overlay.portraitPauseAssets = readAssetList(element.child(PORTRAIT_PAUSE_ASSETS_TAG), root);
        overlay.landscapePlayAssets = readAssetList(element.child(LANDSCAPE_PLAY_ASSETS_TAG), root);
        overlay.landscapePauseAssets = readAssetList(element.child(LANDSCAPE_PAUSE_ASSETS_TAG), root);
        overlay.autoStart = booleanAttribute(element, AUTO_START_ATTR, overlay.autoStart);
        overlay.autoStartDelay = intAttribute(element, AUTO_START_DELAY_ATTR, overlay.autoStartDelay);
        overlay.continuePlayingInBackground = booleanAttribute(element, "continuePlayingInBackground", overlay.continuePlayingInBackground);
        return overlay;
    }

    private static VideoOverlay readVideo(Element element, String id, Uri root) throws FolioReaderException {
        final VideoOverlay overlay = new VideoOverlay(id);
        overlay.uri = resolve(root, requiredAttribute(element, URI_ATTR));
        overlay.playInContext = booleanAttribute(element, "playInContext", overlay.playInContext);
        overlay.autoStart = booleanAttribute(element, AUTO_START_ATTR, overlay.autoStart);
        overlay.autoStartDelay = intAttribute(element, AUTO_START_DELAY_ATTR, overlay.autoStartDelay);
        overlay.allowPause = booleanAttribute(element, "allowPause", overlay.allowPause);
        overlay.showControlsByDefault = booleanAttribute(element, "showControlsByDefault", overlay.showControlsByDefault);
        overlay.hideWhenFinishedPlaying = booleanAttribute(element, "hideWhenFinishedPlaying", overlay.hideWhenFinishedPlaying);
        return overlay;
    }

    private static WebviewOverlay readWebview(Element element, String id, Uri root) throws FolioReaderException {
        final WebviewOverlay overlay = new WebviewOverlay(id);
        // Required; a relative path resolves under the article directory and an absolute URI is
        // kept.
        overlay.uri = resolve(root, requiredAttribute(element, URI_ATTR));
        overlay.scaleContentToFit = booleanAttribute(element, "scaleContentToFit", overlay.scaleContentToFit);
        overlay.useTransparentBackground = booleanAttribute(element, "useTransparentBackground", overlay.useTransparentBackground);
        overlay.userInteractionEnabled = booleanAttribute(element, "userInteractionEnabled", overlay.userInteractionEnabled);
        overlay.autoStart = booleanAttribute(element, AUTO_START_ATTR, overlay.autoStart);
        overlay.autoStartDelay = intAttribute(element, AUTO_START_DELAY_ATTR, overlay.autoStartDelay);
        return overlay;
    }

    private static ButtonOverlay readButton(Element element, String id, Uri root) throws FolioReaderException {
        final ButtonOverlay overlay = new ButtonOverlay(id);
        overlay.portraitNormalAsset = readAsset(element.child(PORTRAIT_NORMAL_ASSET_TAG), root);
        overlay.landscapeNormalAsset = readAsset(element.child(LANDSCAPE_NORMAL_ASSET_TAG), root);
        overlay.portraitDownAsset = readAsset(element.child(PORTRAIT_DOWN_ASSET_TAG), root);
        overlay.landscapeDownAsset = readAsset(element.child(LANDSCAPE_DOWN_ASSET_TAG), root);
        overlay.portraitSelectedAsset = readAsset(element.child(PORTRAIT_SELECTED_ASSET_TAG), root);
        overlay.landscapeSelectedAsset = readAsset(element.child(LANDSCAPE_SELECTED_ASSET_TAG), root);
        overlay.portraitDisabledAsset = readAsset(element.child(PORTRAIT_DISABLED_ASSET_TAG), root);
        overlay.landscapeDisabledAsset = readAsset(element.child(LANDSCAPE_DISABLED_ASSET_TAG), root);
        overlay.stateTransitionDuration = intAttribute(element, STATE_TRANSITION_DURATION_ATTR, overlay.stateTransitionDuration);
        // Bindings are optional; readBindings returns at once when there is no bindings child.
        readBindings(element, overlay, root);
        return overlay;
    }

    /**
     * States are &lt;state id&gt; elements whose children are the state's overlays. A child goes
     * into the state's portrait and/or landscape children by the bounds it has; child bounds are
     * relative to the multistate's own bounds. A changeState event sets the swipe behaviour.
     */
    private static MultiStateOverlay readMultiState(Element element, String id, Uri root) throws FolioReaderException {
        final MultiStateOverlay overlay = new MultiStateOverlay(id);
        overlay.hiddenUntilTriggered = booleanAttribute(element, "hiddenUntilTriggered", overlay.hiddenUntilTriggered);
        overlay.circularViewEnabled = booleanAttribute(element, CIRCULAR_VIEW_ENABLED_ATTR, overlay.circularViewEnabled);
        overlay.stateTransitionDuration = intAttribute(element, STATE_TRANSITION_DURATION_ATTR, overlay.stateTransitionDuration);

        for (final Element stateElement : element.children(STATE_TAG)) {
            // Each state needs an id; its child elements are read with readOverlays, so any known
            // overlay, nested multistates included, can be a state child.
            final MultiStateOverlay.State state = new MultiStateOverlay.State(requiredAttribute(stateElement, ID_ATTR), overlay);
            addChildren(readOverlays(stateElement, root), state.portraitChildren, state.landscapeChildren);
            // States are keyed by id, so a repeated state id replaces the earlier state in the
            // map.
            overlay.states.put(state.id, state);
        }

        // A named defaultState must exist among the states read above; otherwise the manifest is
        // refused.
        final String defaultState = element.attributes.get("defaultState");
        if (defaultState != null) {
            overlay.defaultState = overlay.states.get(defaultState);
            if (overlay.defaultState == null) {
                throw new FolioReaderException("Multistate " + id + " has no state " + defaultState);
            }
        } else if (!overlay.states.isEmpty()) {
            // Without defaultState the first state in the map's iteration order becomes the
            // default; with no states the default stays as the model set it.
            overlay.defaultState = overlay.states.values().iterator().next();
        }

        // Only changeState events count here; other handlers are ignored. A later changeState
        // event overrides the swipe behaviour set by an earlier one.
        for (final OverlayEvent event : readEvents(element)) {
            if (event.handler == OverlayEvent.Handler.CHANGE_STATE) {
                // Any type other than a horizontal swipe gives vertical swiping; reverseDirection
                // picks the reverse variant.
                if (event.type == OverlayEvent.Type.HORIZONTAL_SWIPE) {
                    overlay.swipeBehavior = event.reverseDirection ? MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE : MultiStateOverlay.SwipeBehavior.HORIZONTAL;
                } else {
                    overlay.swipeBehavior = event.reverseDirection ? MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE : MultiStateOverlay.SwipeBehavior.VERTICAL;
                }
            }
        }

        readBindings(element, overlay, root);
        return overlay;
    }

    /**
     * Children are the overlays in &lt;overlays&gt;, with bounds relative to the scrollable
     * content. Scroll events allow scrolling along their axis. The chunk grids bin the children
     * into chunks of the frame's own size: grid[row][column] holds the children that intersect
     * that chunk of the scrollable bounds.
     */
    private static ScrollableFrameOverlay readScrollableFrame(Element element, String id, Uri root) throws FolioReaderException {
        final ScrollableFrameOverlay overlay = new ScrollableFrameOverlay(id);
        overlay.showScrollIndicators = booleanAttribute(element, "showScrollIndicators", overlay.showScrollIndicators);
        overlay.portraitScrollableBounds = readRect(element.child(PORTRAIT_SCROLLABLE_BOUNDS_TAG));
        overlay.landscapeScrollableBounds = readRect(element.child(LANDSCAPE_SCROLLABLE_BOUNDS_TAG));
        // Children come from the frame's overlays element, if any, and are sorted by orientation
        // through addChildren.
        addChildren(readOverlays(element.child(OVERLAYS_TAG), root), overlay.portraitChildren, overlay.landscapeChildren);

        for (final OverlayEvent event : readEvents(element)) {
            // Only scroll events count: a horizontal swipe allows horizontal scrolling and any
            // other type vertical scrolling, so two events can allow both.
            if (event.handler == OverlayEvent.Handler.SCROLL) {
                if (event.type == OverlayEvent.Type.HORIZONTAL_SWIPE) {
                    overlay.allowHorizontalScroll = true;
                } else {
                    overlay.allowVerticalScroll = true;
                }
            }
        }

        // Read again here because readOverlay sets the frame's bounds only after this method
        // returns, and the chunk size is the frame's own size.
        final Rect portraitBounds = readRect(element.child(PORTRAIT_BOUNDS_TAG));
        final Rect landscapeBounds = readRect(element.child(LANDSCAPE_BOUNDS_TAG));
        overlay.portraitOverlayChunkGrid = chunkGrid(overlay.portraitChildren, portraitBounds, overlay.portraitScrollableBounds, Orientation.PORTRAIT);
        overlay.landscapeOverlayChunkGrid = chunkGrid(overlay.landscapeChildren, landscapeBounds, overlay.landscapeScrollableBounds, Orientation.LANDSCAPE);

        readBindings(element, overlay, root);
        return overlay;
    }

    private static Overlay[][][] chunkGrid(List<Overlay> children, Rect frameBounds, Rect scrollableBounds, Orientation orientation) {
        // No grid when this orientation lacks frame bounds or scrollable bounds, or the frame is
        // empty; an empty frame would also make the divisions below divide by zero.
        if (frameBounds == null || scrollableBounds == null || frameBounds.isEmpty()) {
            return null;
        }
        final int chunkWidth = frameBounds.width();
        final int chunkHeight = frameBounds.height();
        // Ceiling division: a scrollable width of 1000 with a frame 400 wide gives (1000 + 399) /
        // 400 = 3 columns. Math.max keeps at least one row and column when the scrollable size is
        // zero or less.
        final int columns = Math.max(1, (scrollableBounds.width() + chunkWidth - 1) / chunkWidth);
        final int rows = Math.max(1, (scrollableBounds.height() + chunkHeight - 1) / chunkHeight);

        final Overlay[][][] grid = new Overlay[rows][columns][];
        for (int row = 0; row < rows; ++row) {
            for (int column = 0; column < columns; ++column) {
                // Chunks are laid out from the origin: for a 400 by 300 frame, column 1 of row 0
                // spans x 400 to 800 and y 0 to 300, compared with the children's bounds as read.
                final Rect chunk = new Rect(column * chunkWidth, row * chunkHeight, (column + 1) * chunkWidth, (row + 1) * chunkHeight);
                final List<Overlay> inChunk = new ArrayList<Overlay>();
                for (final Overlay child : children) {
                    // Every child here has bounds for this orientation, since addChildren put it
                    // in this list only then; a child spanning two chunks lands in both.
                    if (Rect.intersects(chunk, boundsFor(child, orientation))) {
                        inChunk.add(child);
                    }
                }
                // Each cell is an array, empty when no child touches that chunk, and never null.
                grid[row][column] = inChunk.toArray(new Overlay[inChunk.size()]);
            }
        }
        return grid;
    }

    private static PanoramaOverlay readPanorama(Element element, String id, Uri root) throws FolioReaderException {
        final PanoramaOverlay overlay = new PanoramaOverlay(id);
        overlay.upLimit = floatAttribute(element, "upLimit", overlay.upLimit);
        overlay.downLimit = floatAttribute(element, "downLimit", overlay.downLimit);
        overlay.leftLimit = floatAttribute(element, "leftLimit", overlay.leftLimit);
        overlay.rightLimit = floatAttribute(element, "rightLimit", overlay.rightLimit);
        overlay.rotX = floatAttribute(element, "rotX", overlay.rotX);
        overlay.rotY = floatAttribute(element, "rotY", overlay.rotY);
        overlay.initialFieldOfView = floatAttribute(element, "initialFieldOfView", overlay.initialFieldOfView);
        overlay.minFieldOfView = floatAttribute(element, "minFieldOfView", overlay.minFieldOfView);
        overlay.maxFieldOfView = floatAttribute(element, "maxFieldOfView", overlay.maxFieldOfView);
        overlay.useRectilinearFieldOfView = booleanAttribute(element, "useRectilinearFieldOfView", overlay.useRectilinearFieldOfView);
        // The sides are copied into the model's arrays rather than replacing them.
        readPanoramaSides(element.child(PORTRAIT_ASSETS_TAG), root, overlay.portraitAssets);
        readPanoramaSides(element.child(LANDSCAPE_ASSETS_TAG), root, overlay.landscapeAssets);
        return overlay;
    }

    private static void readPanoramaSides(Element element, Uri root, Asset[] sides) throws FolioReaderException {
        final List<Asset> assets = readAssetList(element, root);
        if (assets != null) {
            // More assets than the array has sides is refused; fewer fill the first slots and
            // leave the rest as they were, and a missing element changes nothing.
            if (assets.size() > sides.length) {
                throw new FolioReaderException("A panorama has " + sides.length + " sides, not " + assets.size());
            }
            for (int i = 0; i < assets.size(); ++i) {
                sides[i] = assets.get(i);
            }
        }
    }

    private static AdOverlay readAd(Element element, String id) throws FolioReaderException {
        final AdOverlay overlay = new AdOverlay(id);
        // provider and slotName keep the model's values when absent.
        overlay.provider = attribute(element, "provider", overlay.provider);
        overlay.slotName = attribute(element, "slotName", overlay.slotName);
        // Keywords keep document order, each the trimmed text of its element.
        for (final Element keyword : element.children(KEYWORD_TAG)) {
            overlay.keywords.add(keyword.text);
        }
        for (final Element keyword : element.children(BLOCKING_KEYWORD_TAG)) {
            overlay.blockingKeywords.add(keyword.text);
        }
        for (final Element keyValue : element.children(KEY_VALUE_TAG)) {
            // Each keyValue needs a key; its text is the value, and a repeated key is put again.
            overlay.keyValues.put(requiredAttribute(keyValue, KEY_ATTR), keyValue.text);
        }
        return overlay;
    }

    /**
     * Puts each child into the portrait list, the landscape list, or both, by the bounds it has.
     */
    private static void addChildren(List<Overlay> children, List<Overlay> portraitChildren, List<Overlay> landscapeChildren) {
        // An overlay with bounds in both orientations goes into both lists; one with neither goes
        // into none and is dropped.
        for (final Overlay child : children) {
            if (child.portraitBounds != null) {
                portraitChildren.add(child);
            }
            if (child.landscapeBounds != null) {
                landscapeChildren.add(child);
            }
        }
    }

    private static List<OverlayEvent> readEvents(Element element) throws FolioReaderException {
        final List<OverlayEvent> events = new ArrayList<OverlayEvent>();
        for (final Element eventElement : element.children(EVENT_TAG)) {
            final OverlayEvent event = new OverlayEvent();
            // The type and handler words go to the model's fromString; events come back in
            // document order, so callers can let later events override earlier ones.
            event.type = OverlayEvent.Type.fromString(eventElement.attributes.get(TYPE_ATTR));
            event.handler = OverlayEvent.Handler.fromString(eventElement.attributes.get(HANDLER_ATTR));
            event.reverseDirection = booleanAttribute(eventElement, REVERSE_DIRECTION_ATTR, event.reverseDirection);
            events.add(event);
        }
        return events;
    }

    //---------------------------------------------------------------------------------------
    //	Slideshows
    //---------------------------------------------------------------------------------------

    private static SlideshowOverlay readSlideshow(Element element, String id, Uri root) throws FolioReaderException {
        final SlideshowOverlay slideshow = new SlideshowOverlay(id);
        // Slides and button pictures share one name-keyed asset map per orientation;
        // addSlideshowOverlays decides which names are button pictures.
        slideshow.portraitAssets = readNamedAssets(element.child(PORTRAIT_ASSETS_TAG), root);
        slideshow.landscapeAssets = readNamedAssets(element.child(LANDSCAPE_ASSETS_TAG), root);
        // A missing layout leaves that orientation without bounds, slides or buttons for the
        // slideshow.
        slideshow.portraitLayout = readSlideshowLayout(element.child(PORTRAIT_LAYOUT_TAG));
        slideshow.landscapeLayout = readSlideshowLayout(element.child(LANDSCAPE_LAYOUT_TAG));
        slideshow.crossFadeImages = booleanAttribute(element, "crossFadeImages", slideshow.crossFadeImages);
        // Delays and durations are floats in seconds here; addSlideshowOverlays converts them to
        // milliseconds.
        slideshow.crossFadeImageDelay = floatAttribute(element, "crossFadeImageDelay", slideshow.crossFadeImageDelay);
        slideshow.defaultSelected = booleanAttribute(element, "defaultSelected", slideshow.defaultSelected);
        slideshow.autoStart = booleanAttribute(element, AUTO_START_ATTR, slideshow.autoStart);
        slideshow.autoStartDelay = floatAttribute(element, AUTO_START_DELAY_ATTR, slideshow.autoStartDelay);
        slideshow.loopCount = intAttribute(element, LOOP_COUNT_ATTR, slideshow.loopCount);
        slideshow.reverseImageOrder = booleanAttribute(element, REVERSE_IMAGE_ORDER_ATTR, slideshow.reverseImageOrder);
        slideshow.tapEnabled = booleanAttribute(element, TAP_ENABLED_ATTR, slideshow.tapEnabled);
        slideshow.swipeEnabled = booleanAttribute(element, SWIPE_ENABLED_ATTR, slideshow.swipeEnabled);
        slideshow.swipeStop = booleanAttribute(element, "swipeStop", slideshow.swipeStop);
        slideshow.autoTransitionDuration = floatAttribute(element, "autoTransitionDuration", slideshow.autoTransitionDuration);
        slideshow.autoPlayStopAtLast = booleanAttribute(element, AUTO_PLAY_STOP_AT_LAST_ATTR, slideshow.autoPlayStopAtLast);
        return slideshow;
    }

    private static LinkedHashMap<String, Asset> readNamedAssets(Element element, Uri root) throws FolioReaderException {
        if (element == null) {
            return null;
        }
        // LinkedHashMap keeps the document order of names, which becomes the order of the states;
        // a repeated name replaces the asset but keeps the name's first position.
        final LinkedHashMap<String, Asset> assets = new LinkedHashMap<String, Asset>();
        for (final Element assetElement : element.children(ASSET_TAG)) {
            // Every named asset needs a name as well as a uri and a format.
            assets.put(requiredAttribute(assetElement, NAME_ATTR), readAsset(assetElement, root));
        }
        return assets;
    }

    private static SlideshowOverlay.Layout readSlideshowLayout(Element element) throws FolioReaderException {
        if (element == null) {
            return null;
        }
        final SlideshowOverlay.Layout layout = new SlideshowOverlay.Layout();
        // displayBounds is required when a layout is present, and so are each button's targetId
        // and bounds.
        layout.displayBounds = readRect(requiredChild(element, DISPLAY_BOUNDS_TAG));
        layout.buttons = new ArrayList<SlideshowOverlay.Button>();
        for (final Element buttonElement : element.children(BUTTON_TAG)) {
            final SlideshowOverlay.Button button = new SlideshowOverlay.Button();
            button.targetId = requiredAttribute(buttonElement, "targetId");
            // defaultId and selectedId name assets in the same orientation's asset map; either may
            // be absent.
            button.defaultId = buttonElement.attributes.get("defaultId");
            button.selectedId = buttonElement.attributes.get("selectedId");
            button.stopEnabled = booleanAttribute(buttonElement, "stopEnabled", false);
            button.bounds = readRect(requiredChild(buttonElement, BOUNDS_TAG));
            layout.buttons.add(button);
        }
        return layout;
    }

    /**
     * Turns a slideshow into what the viewer shows: a multistate with the slideshow's id, one
     * state per slide (an image filling the stage), and one button per slide button, which
     * changes the state and is shown selected while its slide is up. Assets named by a button's
     * defaultId or selectedId are that button's pictures, not slides. The multistate comes
     * first, so the buttons are drawn above it.
     */
    private static void addSlideshowOverlays(SlideshowOverlay slideshow, List<Overlay> overlays) {
        // The multistate takes the slideshow's id, which is what the buttons' change-state, stop
        // and match bindings target.
        final MultiStateOverlay multiState = new MultiStateOverlay(slideshow.id);
        multiState.contentDescriptionForAutomation = slideshow.contentDescriptionForAutomation;
        multiState.portraitBounds = slideshow.portraitLayout != null ? slideshow.portraitLayout.displayBounds : null;
        multiState.landscapeBounds = slideshow.landscapeLayout != null ? slideshow.landscapeLayout.displayBounds : null;
        // Seconds to milliseconds: a cross-fade delay of 0.5 gives 500; without cross-fading the
        // states switch at once.
        multiState.stateTransitionDuration = slideshow.crossFadeImages ? Math.round(slideshow.crossFadeImageDelay * 1000) : 0;
        // Stopping at the last slide turns off wrapping from the last state back to the first.
        multiState.circularViewEnabled = !slideshow.autoPlayStopAtLast;
        // A slideshow not selected by default starts hidden until triggered.
        multiState.hiddenUntilTriggered = !slideshow.defaultSelected;
        // Swiping is always horizontal here; reverseImageOrder flips its direction.
        if (slideshow.swipeEnabled) {
            multiState.swipeBehavior = slideshow.reverseImageOrder ? MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE : MultiStateOverlay.SwipeBehavior.HORIZONTAL;
        }

        // Button pictures from both layouts are pooled, so a name used as a button picture in
        // either orientation is a slide in neither.
        final Set<String> buttonPictures = new HashSet<String>();
        addButtonPictures(slideshow.portraitLayout, buttonPictures);
        addButtonPictures(slideshow.landscapeLayout, buttonPictures);

        // Portrait names first, then landscape names not yet seen, less the button pictures: with
        // portrait a, b, tab and landscape b, c and a button whose defaultId is tab, the slides
        // are a, b and c.
        final Set<String> slides = new LinkedHashSet<String>();
        if (slideshow.portraitAssets != null) {
            slides.addAll(slideshow.portraitAssets.keySet());
        }
        if (slideshow.landscapeAssets != null) {
            slides.addAll(slideshow.landscapeAssets.keySet());
        }
        slides.removeAll(buttonPictures);

        for (final String slide : slides) {
            final MultiStateOverlay.State state = new MultiStateOverlay.State(slide, multiState);
            // Each slide image's id is the slideshow id, a dot and the slide name, so slide images
            // of different slideshows get different ids.
            final ImageOverlay image = new ImageOverlay(slideshow.id + "." + slide);
            image.scalingBehavior = ScalingBehavior.ISOMORPHIC;
            image.portraitAsset = slideshow.portraitAssets != null ? slideshow.portraitAssets.get(slide) : null;
            image.landscapeAsset = slideshow.landscapeAssets != null ? slideshow.landscapeAssets.get(slide) : null;
            // An image joins an orientation only when that orientation has both the slide's asset
            // and a layout; its bounds start at 0,0 because state children are relative to the
            // multistate. A slide with no usable asset still gets its state.
            if (image.portraitAsset != null && multiState.portraitBounds != null) {
                image.portraitBounds = new Rect(0, 0, multiState.portraitBounds.width(), multiState.portraitBounds.height());
                state.portraitChildren.add(image);
            }
            if (image.landscapeAsset != null && multiState.landscapeBounds != null) {
                image.landscapeBounds = new Rect(0, 0, multiState.landscapeBounds.width(), multiState.landscapeBounds.height());
                state.landscapeChildren.add(image);
            }
            multiState.states.put(slide, state);
        }
        // The default is the first state in the map's iteration order; with no slides the
        // multistate keeps the model's default.
        if (!multiState.states.isEmpty()) {
            multiState.defaultState = multiState.states.values().iterator().next();
        }

        if (slideshow.autoStart) {
            final PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
            // Seconds between slides to milliseconds, 2.5 giving 2500; the cross-fade time and
            // stop-at-end behaviour follow the multistate's settings.
            play.delayInMs = Math.round(slideshow.autoTransitionDuration * 1000);
            play.reverseDirection = slideshow.reverseImageOrder;
            play.stateTransitionDurationInMs = multiState.stateTransitionDuration;
            play.stopAtEnd = slideshow.autoPlayStopAtLast;
            play.loopCount = slideshow.loopCount;

            final OnEventOverlayBinding onEnter = new OnEventOverlayBinding(OnEventOverlayBinding.Type.ENTERVIEW);
            // A positive start delay runs a sleep and then the play action in sequence, 1.2
            // seconds giving a 1200 ms sleep; a delay of 0 or less binds the play action directly.
            if (slideshow.autoStartDelay > 0) {
                final SleepOverlayAction sleep = new SleepOverlayAction();
                sleep.timeInMs = Math.round(slideshow.autoStartDelay * 1000);
                final OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
                group.actions = new ArrayList<BaseOverlayAction>();
                group.actions.add(sleep);
                group.actions.add(play);
                onEnter.action = group;
            } else {
                onEnter.action = play;
            }
            // The autoplay runs when the multistate enters the view.
            multiState.bindings.add(onEnter);
        }

        if (slideshow.tapEnabled) {
            // A tap advances forward unless the order is reversed, and stops at the last slide
            // whenever autoplay would.
            final NextStateOverlayAction next = new NextStateOverlayAction(!slideshow.reverseImageOrder);
            next.stopAtEnd = slideshow.autoPlayStopAtLast;
            final OnEventOverlayBinding onClick = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
            onClick.action = next;
            multiState.bindings.add(onClick);
        }

        // Added before the buttons, so the buttons are drawn above it.
        overlays.add(multiState);

        // A button of the same slide in both orientations is one button with both bounds
        final Map<String, ButtonOverlay> buttons = new LinkedHashMap<String, ButtonOverlay>();
        // Portrait goes first, so a button present in both orientations is made in the first call
        // and only gets its landscape bounds and pictures in the second.
        addSlideshowButtons(slideshow, slideshow.portraitLayout, slideshow.portraitAssets, Orientation.PORTRAIT, buttons);
        addSlideshowButtons(slideshow, slideshow.landscapeLayout, slideshow.landscapeAssets, Orientation.LANDSCAPE, buttons);
        // Buttons come in the order their target ids first appear, portrait layout first.
        overlays.addAll(buttons.values());
    }

    private static void addButtonPictures(SlideshowOverlay.Layout layout, Set<String> pictures) {
        if (layout != null) {
            for (final SlideshowOverlay.Button button : layout.buttons) {
                // Null ids are skipped, so a button without pictures removes no slide name.
                if (button.defaultId != null) {
                    pictures.add(button.defaultId);
                }
                if (button.selectedId != null) {
                    pictures.add(button.selectedId);
                }
            }
        }
    }

    private static void addSlideshowButtons(SlideshowOverlay slideshow, SlideshowOverlay.Layout layout, Map<String, Asset> assets, Orientation orientation, Map<String, ButtonOverlay> buttons) {
        // A missing layout adds nothing for that orientation.
        if (layout == null) {
            return;
        }
        for (final SlideshowOverlay.Button slideButton : layout.buttons) {
            // Keyed by the slide it selects, so a slide's button in both orientations is one
            // overlay; two buttons for one slide in the same layout also become one, the later
            // one's bounds and pictures winning.
            ButtonOverlay button = buttons.get(slideButton.targetId);
            if (button == null) {
                // Bindings are made only when the button is first created, so a button shared by
                // both orientations never gets them twice.
                button = new ButtonOverlay(slideshow.id + ".button." + slideButton.targetId);
                button.stateTransitionDuration = 0;

                // A click moves the slideshow's multistate to this button's slide, whose state id
                // is the slide name.
                final ChangeStateOverlayAction changeState = new ChangeStateOverlayAction();
                changeState.target = slideshow.id;
                changeState.state = slideButton.targetId;
                final OnEventOverlayBinding onClick = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
                if (slideButton.stopEnabled) {
                    // Choosing a slide stops the automatic playback first
                    final StopOverlayAction stop = new StopOverlayAction();
                    stop.target = slideshow.id;
                    final OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
                    group.actions = new ArrayList<BaseOverlayAction>();
                    group.actions.add(stop);
                    group.actions.add(changeState);
                    onClick.action = group;
                } else {
                    onClick.action = changeState;
                }
                button.bindings.add(onClick);

                // Shows the button selected exactly while the multistate is in this button's slide
                // state, and unselected otherwise.
                final MatchOverlayBinding selected = new MatchOverlayBinding();
                selected.target = slideshow.id;
                selected.attributeToMatch = MatchOverlayBinding.STATE_ATTRIBUTE;
                selected.valueToMatch = slideButton.targetId;
                selected.attributeToSet = MatchOverlayBinding.SELECTED_ATTRIBUTE;
                selected.valueToSetIfMatch = MatchOverlayBinding.TRUE_VALUE;
                selected.valueToSetIfNoMatch = MatchOverlayBinding.FALSE_VALUE;
                button.bindings.add(selected);

                buttons.put(slideButton.targetId, button);
            }

            // Pictures come from this orientation's assets only, so a picture present just in the
            // other orientation leaves this one null.
            final Asset normal = assets != null && slideButton.defaultId != null ? assets.get(slideButton.defaultId) : null;
            // ButtonOverlayView shows a selected button pressed, so the selected picture is also
            // the down picture
            final Asset selected = assets != null && slideButton.selectedId != null ? assets.get(slideButton.selectedId) : null;
            if (orientation == Orientation.PORTRAIT) {
                button.portraitBounds = slideButton.bounds;
                button.portraitNormalAsset = normal;
                button.portraitDownAsset = selected;
                button.portraitSelectedAsset = selected;
            } else {
                button.landscapeBounds = slideButton.bounds;
                button.landscapeNormalAsset = normal;
                button.landscapeDownAsset = selected;
                button.landscapeSelectedAsset = selected;
            }
        }
    }

    //---------------------------------------------------------------------------------------
    //	Bindings and actions
    //---------------------------------------------------------------------------------------

    private static void readBindings(Element element, BindableOverlay overlay, Uri root) throws FolioReaderException {
        final Element bindings = element.child(BINDINGS_TAG);
        // Bindings are optional.
        if (bindings == null) {
            return;
        }
        // Every child must be onEvent or match; anything else refuses the manifest.
        for (final Element bindingElement : bindings.children) {
            if (ON_EVENT_TAG.equals(bindingElement.name)) {
                final OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.fromString(bindingElement.attributes.get(TYPE_ATTR)));
                // The target is optional; the event type word goes to the model's fromString.
                binding.target = bindingElement.attributes.get(TARGET_ATTR);
                // Exactly one child: a single action, or a group holding several.
                if (bindingElement.children.size() != 1) {
                    throw new FolioReaderException("An <onEvent> of " + overlay.id + " must hold one action or group");
                }
                binding.action = readAction(bindingElement.children.get(0), root);
                overlay.bindings.add(binding);
            } else if (MATCH_TAG.equals(bindingElement.name)) {
                final MatchOverlayBinding binding = new MatchOverlayBinding();
                // A match needs target, attributeToMatch, valueToMatch and attributeToSet; the two
                // values to set are optional and stay null when absent.
                binding.target = requiredAttribute(bindingElement, TARGET_ATTR);
                binding.attributeToMatch = requiredAttribute(bindingElement, "attributeToMatch");
                binding.valueToMatch = requiredAttribute(bindingElement, "valueToMatch");
                binding.attributeToSet = requiredAttribute(bindingElement, "attributeToSet");
                binding.valueToSetIfMatch = bindingElement.attributes.get("valueToSetIfMatch");
                binding.valueToSetIfNoMatch = bindingElement.attributes.get("valueToSetIfNoMatch");
                overlay.bindings.add(binding);
            } else {
                throw new FolioReaderException("Unknown binding <" + bindingElement.name + "> of " + overlay.id);
            }
        }
    }

    private static BaseOverlayAction readAction(Element element, Uri root) throws FolioReaderException {
        final String kind = element.name;
        final BaseOverlayAction result;

        if (GROUP_TAG.equals(kind)) {
            // Groups nest: each child is read recursively, so a group can hold actions and further
            // groups in order. The group type word goes to the model's fromString.
            final OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.fromString(element.attributes.get(TYPE_ATTR)));
            group.actions = new ArrayList<BaseOverlayAction>();
            for (final Element child : element.children) {
                group.actions.add(readAction(child, root));
            }
            result = group;
        } else {
            final OverlayAction action;
            if (CHANGE_STATE_TAG.equals(kind)) {
                final ChangeStateOverlayAction changeState = new ChangeStateOverlayAction();
                changeState.state = requiredAttribute(element, "state");
                action = changeState;
            } else if (NEXT_STATE_TAG.equals(kind)) {
                // requiredAttribute runs first as an argument, so a missing isForwardDirection is
                // reported as missing, and a present one must be exactly true or false.
                final NextStateOverlayAction nextState = new NextStateOverlayAction(booleanValue(element, "isForwardDirection", requiredAttribute(element, "isForwardDirection")));
                nextState.stopAtEnd = booleanAttribute(element, STOP_AT_END_ATTR, nextState.stopAtEnd);
                action = nextState;
            } else if (PLAY_SLIDESHOW_TAG.equals(kind)) {
                final PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
                play.reverseDirection = booleanAttribute(element, REVERSE_DIRECTION_ATTR, play.reverseDirection);
                play.delayInMs = intAttribute(element, "delayInMs", play.delayInMs);
                play.toggle = booleanAttribute(element, "toggle", play.toggle);
                play.stateTransitionDurationInMs = intAttribute(element, "stateTransitionDurationInMs", play.stateTransitionDurationInMs);
                play.stopAtEnd = booleanAttribute(element, STOP_AT_END_ATTR, play.stopAtEnd);
                action = play;
            } else if (SET_PROPERTY_TAG.equals(kind)) {
                final SetPropertyOverlayAction setProperty = new SetPropertyOverlayAction();
                setProperty.propertyName = requiredAttribute(element, "propertyName");
                setProperty.propertyValue = element.attributes.get("propertyValue");
                action = setProperty;
            } else if (SLEEP_TAG.equals(kind)) {
                final SleepOverlayAction sleep = new SleepOverlayAction();
                sleep.timeInMs = intAttribute(element, "timeInMs", sleep.timeInMs);
                action = sleep;
            } else if (START_TAG.equals(kind)) {
                final StartOverlayAction start = new StartOverlayAction();
                start.stopAtEnd = booleanAttribute(element, STOP_AT_END_ATTR, start.stopAtEnd);
                action = start;
            } else if (STOP_TAG.equals(kind)) {
                // stop, pause and reset carry only the common target and loop count.
                action = new StopOverlayAction();
            } else if (PAUSE_TAG.equals(kind)) {
                action = new PauseOverlayAction();
            } else if (RESET_TAG.equals(kind)) {
                action = new ResetOverlayAction();
            } else if (OPEN_LINK_TAG.equals(kind)) {
                // The link resolves like an asset path, so a relative one becomes a file under the
                // article; requestConfirmation defaults to false.
                action = new OpenLinkAction(resolve(root, requiredAttribute(element, URI_ATTR)), booleanAttribute(element, "requestConfirmation", false));
            } else {
                throw new FolioReaderException("Unknown overlay action <" + kind + ">");
            }
            // Optional for every action; a group has no target of its own.
            action.target = element.attributes.get(TARGET_ATTR);
            result = action;
        }

        // Read for groups and plain actions alike; an absent loopCount keeps the model's default.
        result.loopCount = intAttribute(element, LOOP_COUNT_ATTR, result.loopCount);
        return result;
    }

    //---------------------------------------------------------------------------------------
    //	Values
    //---------------------------------------------------------------------------------------

    /**
     * An asset element: uri (relative to the root), format pdf, raster or html, page (PDF only,
     * one-based: the first page is 1, as PdfAssetRenderer reads pageIndex; default 1), and an
     * optional width and height. A null element gives null.
     */
    private static Asset readAsset(Element element, Uri root) throws FolioReaderException {
        if (element == null) {
            return null;
        }
        // uri and format are required; width and height are optional.
        final Uri uri = resolve(root, requiredAttribute(element, URI_ATTR));
        final String format = requiredAttribute(element, FORMAT_ATTR);
        final Integer width = optionalInteger(element, WIDTH_ATTR);
        final Integer height = optionalInteger(element, HEIGHT_ATTR);
        // A size only when both are given: a width without a height, or the reverse, leaves the
        // asset without a size.
        final Dimension size = (width != null && height != null) ? new Dimension(width, height) : null;

        if (PDF_FORMAT.equals(format)) {
            return new PdfAsset(uri, intAttribute(element, PAGE_ATTR, 1), size);
        } else if (RASTER_FORMAT.equals(format)) {
            return new RasterAsset(uri, size);
        } else if (HTML_FORMAT.equals(format)) {
            return new HtmlAsset(uri, size);
        }
        // The message names the resolved URI so the asset can be found.
        throw new FolioReaderException("Unknown asset format " + format + " of " + uri);
    }

    /**
     * The &lt;asset&gt; children of element, in order; null when the element is absent.
     */
    private static List<Asset> readAssetList(Element element, Uri root) throws FolioReaderException {
        if (element == null) {
            return null;
        }
        final List<Asset> assets = new ArrayList<Asset>();
        for (final Element assetElement : element.children(ASSET_TAG)) {
            assets.add(readAsset(assetElement, root));
        }
        return assets;
    }

    /**
     * x, y, width and height attributes; null for a null element.
     */
    private static Rect readRect(Element element) throws FolioReaderException {
        if (element == null) {
            return null;
        }
        final int x = Integer.parseInt(requiredAttribute(element, X_ATTR));
        final int y = Integer.parseInt(requiredAttribute(element, Y_ATTR));
        // Width and height become right and bottom: x 10, y 20, width 100, height 50 give left 10,
        // top 20, right 110, bottom 70. All four are required, and a non-number throws
        // NumberFormatException, which the public readers catch.
        return new Rect(x, y,
                x + Integer.parseInt(requiredAttribute(element, WIDTH_ATTR)),
                y + Integer.parseInt(requiredAttribute(element, HEIGHT_ATTR)));
    }

    private static TargetDimension readTargetDimensions(Element element) throws FolioReaderException {
        // Both attributes are required, wide side first as the constructor takes them.
        return new TargetDimension(Integer.parseInt(requiredAttribute(element, WIDE_DIMENSION_ATTR)),
                Integer.parseInt(requiredAttribute(element, NARROW_DIMENSION_ATTR)));
    }

    /**
     * Relative paths are resolved against root, as FolioActivity finds the manifest; absolute
     * URIs (navto:, http:, ...) are kept.
     */
    private static Uri resolve(Uri root, String uri) {
        if (uri == null) {
            return null;
        }
        final Uri parsed = Uri.parse(uri);
        return parsed.isAbsolute() ? parsed : Uri.withAppendedPath(root, uri);
    }

    private static String requiredAttribute(Element element, String name) throws FolioReaderException {
        final String value = element.attributes.get(name);
        // Only absence fails: an attribute present with an empty value is returned as it is.
        if (value == null) {
            throw new FolioReaderException("<" + element.name + "> has no " + name);
        }
        return value;
    }

    private static Element requiredChild(Element element, String name) throws FolioReaderException {
        // child returns the first child of that name; any later ones are ignored here.
        final Element child = element.child(name);
        if (child == null) {
            throw new FolioReaderException("<" + element.name + "> has no <" + name + ">");
        }
        return child;
    }

    private static String attribute(Element element, String name, String defaultValue) {
        final String value = element.attributes.get(name);
        return value != null ? value : defaultValue;
    }

    private static int intAttribute(Element element, String name, int defaultValue) {
        final String value = element.attributes.get(name);
        // An absent attribute gives the default; a present one must be a valid int, or
        // NumberFormatException, an IllegalArgumentException, reaches the public readers.
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    private static Integer optionalInteger(Element element, String name) {
        final String value = element.attributes.get(name);
        // Boxed so that an absent attribute stays null, where intAttribute needs a default.
        return value != null ? Integer.valueOf(value) : null;
    }

    private static Long optionalLong(Element element, String name) {
        final String value = element.attributes.get(name);
        // Used for archive sizes, read as a long; absent gives null.
        return value != null ? Long.valueOf(value) : null;
    }

    private static float floatAttribute(Element element, String name, float defaultValue) {
        final String value = element.attributes.get(name);
        return value != null ? Float.parseFloat(value) : defaultValue;
    }

    private static boolean booleanAttribute(Element element, String name, boolean defaultValue) throws FolioReaderException {
        // Absent gives the default; present must be exactly true or false.
        final Boolean value = optionalBoolean(element, name);
        return value != null ? value : defaultValue;
    }

    private static Boolean optionalBoolean(Element element, String name) throws FolioReaderException {
        final String value = element.attributes.get(name);
        return value != null ? booleanValue(element, name, value) : null;
    }

    /**
     * Only "true" and "false", the words the bindings use.
     */
    private static boolean booleanValue(Element element, String name, String value) throws FolioReaderException {
        // Case-sensitive: True or 1 is refused rather than read as false.
        if (MatchOverlayBinding.TRUE_VALUE.equals(value)) {
            return true;
        } else if (MatchOverlayBinding.FALSE_VALUE.equals(value)) {
            return false;
        }
        throw new FolioReaderException("<" + element.name + "> " + name + " is neither true nor false: " + value);
    }

    /**
     * #RRGGBB or #AARRGGBB.
     */
    private static int colorAttribute(Element element, String name, int defaultValue) {
        final String value = element.attributes.get(name);
        // Color.parseColor also takes the color names it knows, and throws
        // IllegalArgumentException for anything it cannot read, which the public readers catch.
        return value != null ? Color.parseColor(value) : defaultValue;
    }

    private static Version optionalVersion(Element element, String name) {
        final String value = element.attributes.get(name);
        // Version.fromString decides which forms are accepted; an absent attribute gives null.
        return value != null ? Version.fromString(value) : null;
    }

    private static Date optionalDate(Element element, String name) throws FolioReaderException {
        final String value = element.attributes.get(name);
        if (value == null) {
            return null;
        }
        // A new format per call, because SimpleDateFormat is not thread-safe; Locale.US keeps
        // parsing independent of the device's locale.
        final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // The Z in the pattern is a quoted literal, not a zone, so the zone is set here: a time
        // written as 09:30:00Z is read as 09:30 UTC on any device.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value);
        } catch (ParseException e) {
            throw new FolioReaderException("<" + element.name + "> " + name + " is not a date: " + value, e);
        }
    }

    private static String childText(Element element, String name) {
        final Element child = element.child(name);
        // Null when the child is absent; a child with no text gives an empty string, since text
        // starts empty.
        return child != null ? child.text : null;
    }

    //---------------------------------------------------------------------------------------
    //	XML
    //---------------------------------------------------------------------------------------

    /**
     * One element of the manifest: its attributes, child elements and trimmed text.
     */
    private static final class Element {
        final String name;
        final Map<String, String> attributes = new HashMap<String, String>();
        /**
         * Children stay in document order, which gives tile indexes, overlay drawing order and
         * action sequence order.
         */
        final List<Element> children = new ArrayList<Element>();
        /**
         * Starts empty and is replaced by readElement's trimmed text, so text is never null.
         */
        String text = "";

        Element(String name) {
            this.name = name;
        }

        /**
         * The first child with that name, or null; later children of the same name are ignored.
         */
        Element child(String childName) {
            for (final Element child : children) {
                if (child.name.equals(childName)) {
                    return child;
                }
            }
            return null;
        }

        /**
         * A new list of every child with that name in document order, empty when there are none;
         * changing it does not change the element.
         */
        List<Element> children(String childName) {
            final List<Element> result = new ArrayList<Element>();
            for (final Element child : children) {
                if (child.name.equals(childName)) {
                    result.add(child);
                }
            }
            return result;
        }
    }

    /**
     * Reads the whole manifest and closes the stream; the root element must be rootName.
     */
    private static Element readDocument(InputStream stream, String rootName) throws FolioReaderException {
        try {
            final XmlPullParser parser = PullParserFactory.getInstance().buildParser();
            // A null encoding lets the parser detect the encoding itself.
            parser.setInput(stream, null);
            // Moves to the root's start tag, skipping leading whitespace; XmlPull's nextTag throws
            // if the next event is not a tag.
            parser.nextTag();
            // Reads the whole tree recursively; readElement returns once the root's end tag is
            // consumed.
            final Element root = readElement(parser);
            // Anything but whitespace and comments after the root element is malformed
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
            }
            // Checked only after the whole document is read, so a malformed file is reported as
            // malformed even when its root is also wrong.
            if (!rootName.equals(root.name)) {
                throw new FolioReaderException("Expected <" + rootName + ">, found <" + root.name + ">");
            }
            return root;
        } catch (XmlPullParserException e) {
            throw new FolioReaderException("Manifest is not well-formed XML", e);
        } catch (IOException e) {
            throw new FolioReaderException("Manifest could not be read", e);
        } finally {
            try {
                // Runs on success and on every failure; an error while closing is ignored so it
                // cannot replace the result or the first error.
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    private static Element readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Called with the parser on this element's start tag.
        final Element element = new Element(parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        final StringBuilder text = new StringBuilder();
        int event;
        // With next(), CDATA and resolved entities arrive as TEXT and comments are skipped, so
        // only tags, text and the end of input reach this loop; nested end tags are consumed by
        // the recursive calls, so the loop ends at this element's own end tag.
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                element.children.add(readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                // Text split around child elements is joined: in an a element holding x, then an
                // empty b, then y, the text of a is xy.
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                // The input ended before this element was closed.
                throw new XmlPullParserException("Unexpected end of manifest in <" + element.name + ">");
            }
        }
        // Trimmed, so the indentation around child elements leaves an empty string.
        element.text = text.toString().trim();
        return element;
    }
}
