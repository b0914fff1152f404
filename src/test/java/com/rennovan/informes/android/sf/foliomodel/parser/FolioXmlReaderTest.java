/*
 * Parses the Folio.xml manifests of the sample folios with FolioXmlReader and checks the
 * ArticleDescriptor each becomes: orientations, layout and dimensions, tiles with their content
 * assets and bounds, and each kind of overlay with its bindings and actions. The portrait sample
 * covers most overlay kinds, the two-orientation sample checks that one overlay object serves both
 * layouts, a right-binding read checks reversed horizontal pages, and a list of broken manifests
 * must each raise FolioReaderException. read passes the article's directory along with the
 * manifest; find looks overlays up by id across tiles.
 */
package com.rennovan.informes.android.sf.foliomodel.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.rennovan.informes.android.sf.foliomodel.AdOverlay;
import com.rennovan.informes.android.sf.foliomodel.AudioOverlay;
import com.rennovan.informes.android.sf.foliomodel.ButtonOverlay;
import com.rennovan.informes.android.sf.foliomodel.ChangeStateOverlayAction;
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
import com.rennovan.informes.android.sf.foliomodel.OverlayActionGroup;
import com.rennovan.informes.android.sf.foliomodel.PanoramaOverlay;
import com.rennovan.informes.android.sf.foliomodel.PauseOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.PdfAsset;
import com.rennovan.informes.android.sf.foliomodel.PlaySlideshowOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.RasterAsset;
import com.rennovan.informes.android.sf.foliomodel.ScalingBehavior;
import com.rennovan.informes.android.sf.foliomodel.ScrollableFrameOverlay;
import com.rennovan.informes.android.sf.foliomodel.SetPropertyOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.SleepOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.StartOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.StopOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.foliomodel.Tile;
import com.rennovan.informes.android.sf.foliomodel.VerticalJustification;
import com.rennovan.informes.android.sf.foliomodel.VideoOverlay;
import com.rennovan.informes.android.sf.foliomodel.WebviewOverlay;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FolioXmlReaderTest {

    /**
     * A relative path, so it resolves against the working directory the tests run from.
     */
    private static final File FOLIOS = new File("stubs/server/data/folios");

    private final FolioXmlReader _reader = new FolioXmlReader();

    private ArticleDescriptor read(String folio, String article, boolean isRightBinding) throws Exception {
        // The article's directory, made absolute; it is both where Folio.xml is read from and the
        // root the reader gets.
        final File root = new File(new File(FOLIOS, folio), article).getAbsoluteFile();
        // isRightBinding is passed through so the same manifest can be read in either page
        // direction.
        return _reader.readArticleFolioXml(new FileInputStream(new File(root, "Folio.xml")), root, isRightBinding);
    }

    /**
     * Returns the first overlay with the id, searching tiles in order; a missing id fails the test
     * with an AssertionError instead of returning null, so callers can cast at once.
     */
    private static Overlay find(List<Tile> tiles, String id) {
        for (final Tile tile : tiles) {
            for (final Overlay overlay : tile.overlays) {
                if (overlay.id.equals(id)) {
                    return overlay;
                }
            }
        }
        throw new AssertionError("no overlay " + id);
    }

    @Test
    public void portraitSampleReachesTheModelWithEveryOverlayKind() throws Exception {
        final ArticleDescriptor cover = read("informes-portrait", "cover", false);
        // A portrait-only article comes with a vertical portrait layout, pages stacked down the
        // screen.
        assertEquals(SupportedOrientations.PORTRAIT_ONLY, cover.orientations);
        assertEquals(LayoutType.VERTICAL, cover.portraitLayoutPolicy);
        assertEquals(1024, cover.targetDimensions.wideDimension);
        // A portrait-only article has no landscape tiles at all: the list is null, not empty.
        assertNull(cover.landscapeTiles);
        final Tile page2 = cover.portraitTiles.get(1);
        // The manifest's page is stored one-based, the form PdfAssetRenderer reads
        assertEquals(2, ((PdfAsset) page2.content).pageIndex);
        assertEquals(Uri.fromFile(new File(cover.root, "pages.pdf")), page2.content.uri);
        // Vertically stacked, the second tile starts one page height, 1024, down and is 768 wide.
        assertEquals(new Rect(0, 1024, 768, 2048), page2.bounds);
        // The scrubber thumbnail is a raster image even though the page content is PDF.
        assertTrue(page2.scrubberThumbnail instanceof RasterAsset);
        // Overlays go to the tile their bounds fall on
        assertEquals(5, cover.portraitTiles.get(0).overlays.size());
        assertEquals(2, page2.overlays.size());

        final HyperlinkOverlay link = (HyperlinkOverlay) find(cover.portraitTiles, "to-gallery");
        assertEquals(Uri.parse("navto://gallery#0"), link.uri);
        assertEquals("file", link.upStateAssetUri.getScheme());
        assertEquals("link to gallery", link.contentDescriptionForAutomation);
        final ImageOverlay logo = (ImageOverlay) find(cover.portraitTiles, "logo");
        assertEquals(ScalingBehavior.ISOMORPHIC, logo.scalingBehavior);
        assertEquals(VerticalJustification.TOP, logo.verticalJustification);
        assertEquals(Color.TRANSPARENT, logo.backgroundColor);
        final MultiStateOverlay colors = (MultiStateOverlay) find(cover.portraitTiles, "colors");
        assertEquals(MultiStateOverlay.SwipeBehavior.HORIZONTAL, colors.swipeBehavior);
        // The default state is the very object stored under red.
        assertSame(colors.states.get("red"), colors.defaultState);
        assertEquals("colors.green", colors.states.get("green").portraitChildren.get(0).id);
        final ButtonOverlay showRed = (ButtonOverlay) find(cover.portraitTiles, "show-red");
        // Bindings keep manifest order: first the on-event binding that changes the state to red,
        // then a match binding that sets the selected attribute.
        assertEquals("red", ((ChangeStateOverlayAction) ((OnEventOverlayBinding) showRed.bindings.get(0)).action).state);
        assertEquals("selected", ((MatchOverlayBinding) showRed.bindings.get(1)).attributeToSet);
        // next-color's first binding runs a group: one step forward, a 1000 ms sleep, then a
        // slideshow looping twice.
        final OverlayActionGroup group = (OverlayActionGroup) ((OnEventOverlayBinding) ((ButtonOverlay) find(cover.portraitTiles, "next-color")).bindings.get(0)).action;
        assertTrue(((NextStateOverlayAction) group.actions.get(0)).isForwardDirection);
        assertEquals(1000, ((SleepOverlayAction) group.actions.get(1)).timeInMs);
        assertEquals(2, ((PlaySlideshowOverlayAction) group.actions.get(2)).loopCount);
        // Searching only the second tile checks that the spinner landed on that page, not just
        // somewhere in the article.
        final ImageSequenceOverlay spinner = (ImageSequenceOverlay) find(cover.portraitTiles.subList(1, 2), "spinner");
        assertEquals(3, spinner.portraitAssets.size());
        // Three frames at 8 frames a second make one pass last 3 / 8 = 0.375 s.
        assertEquals(8f, spinner.framesPerSecond, 0f);
        final AudioOverlay theme = (AudioOverlay) find(cover.portraitTiles.subList(1, 2), "theme");
        assertTrue(theme.continuePlayingInBackground);
        assertEquals(1, theme.portraitPauseAssets.size());

        final ArticleDescriptor gallery = read("informes-portrait", "gallery", false);
        assertEquals(LayoutType.HORIZONTAL, gallery.portraitLayoutPolicy);
        // The slideshow becomes a multistate of its three slides and a button per slide
        final MultiStateOverlay slides = (MultiStateOverlay) find(gallery.portraitTiles, "slides");
        // keySet order is checked, not just content: the states keep the slides' order.
        assertEquals("[red, green, blue]", slides.states.keySet().toString());
        assertEquals(250, slides.stateTransitionDuration);
        // The slideshow's automatic playback becomes an action group on its first binding: wait
        // 1500 ms, then play the slideshow with a delay of 3000 ms.
        final OverlayActionGroup autoPlay = (OverlayActionGroup) ((OnEventOverlayBinding) slides.bindings.get(0)).action;
        assertEquals(1500, ((SleepOverlayAction) autoPlay.actions.get(0)).timeInMs);
        assertEquals(3000, ((PlaySlideshowOverlayAction) autoPlay.actions.get(1)).delayInMs);
        final ButtonOverlay green = (ButtonOverlay) find(gallery.portraitTiles, "slides.button.green");
        // A slide button's first action stops the playback before anything else in its group.
        assertTrue(((OverlayActionGroup) ((OnEventOverlayBinding) green.bindings.get(0)).action).actions.get(0) instanceof StopOverlayAction);
        assertEquals("green", ((MatchOverlayBinding) green.bindings.get(1)).valueToMatch);
        assertTrue(green.portraitDownAsset.uri.getPath().endsWith("images/dot-on.png"));
        final ImagePanOverlay pan = (ImagePanOverlay) find(gallery.portraitTiles, "pan");
        assertEquals(0.75f, pan.anchorPoint.y, 0f);
        assertEquals(new Rect(0, 0, 100, 50), pan.portraitInitialViewport);
        final AdOverlay ad = (AdOverlay) find(gallery.portraitTiles, "banner");
        assertEquals(AdOverlay.MEDIALETS_PROVIDER, ad.provider);
        assertEquals("main", ad.keyValues.get("section"));
        final ScrollableFrameOverlay frame = (ScrollableFrameOverlay) find(gallery.portraitTiles, "frame");
        // Only vertical scrolling is allowed, which ScrollingOverlaysTest relies on when it
        // expects scrollX to stay 0.
        assertTrue(frame.allowVerticalScroll);
        assertFalse(frame.allowHorizontalScroll);
        // 300x500 of content in a 300x200 frame: three chunks, the second note in the second
        assertEquals(3, frame.portraitOverlayChunkGrid.length);
        assertEquals("frame.note2", frame.portraitOverlayChunkGrid[1][0][0].id);
        assertTrue(((OnEventOverlayBinding) frame.bindings.get(0)).action instanceof SetPropertyOverlayAction);
        final PanoramaOverlay pano = (PanoramaOverlay) find(gallery.portraitTiles, "pano");
        assertEquals(-180f, pano.leftLimit, 0f);
        // The panorama's assets are a plain array, and the entry at index 5 is a raster image.
        assertTrue(pano.portraitAssets[5] instanceof RasterAsset);

        final ArticleDescriptor notes = read("informes-portrait", "notes", false);
        assertTrue(notes.portraitTiles.get(0).content instanceof HtmlAsset);
        assertTrue(notes.isPortraitSmoothscrolling);
        final WebviewOverlay embed = (WebviewOverlay) find(notes.portraitTiles, "embed");
        assertEquals(500, embed.autoStartDelay);
        assertTrue(embed.useTransparentBackground);
        final VideoOverlay clip = (VideoOverlay) find(notes.portraitTiles, "clip");
        assertTrue(clip.playInContext);
        assertTrue(clip.hideWhenFinishedPlaying);
        final ButtonOverlay play = (ButtonOverlay) find(notes.portraitTiles, "play-clip");
        // StartOverlayAction names its target by the overlay's id string, here the video clip's.
        assertEquals("clip", ((StartOverlayAction) ((OverlayActionGroup) ((OnEventOverlayBinding) play.bindings.get(0)).action).actions.get(0)).target);
        final OverlayActionGroup loop = (OverlayActionGroup) ((OnEventOverlayBinding) play.bindings.get(1)).action;
        // -1 is kept as read; the group starts with a pause, and its third action opens a link
        // only after confirmation.
        assertEquals(-1, loop.loopCount);
        assertTrue(loop.actions.get(0) instanceof PauseOverlayAction);
        assertTrue(((OpenLinkAction) loop.actions.get(2)).requestConfirmation);
    }

    @Test
    public void twoOrientationSampleSharesOverlaysBetweenLayouts() throws Exception {
        // The duo sample supports both orientations, so both tile lists are filled.
        final ArticleDescriptor front = read("informes-duo", "front", false);
        assertEquals(SupportedOrientations.BOTH, front.orientations);
        // The landscape layout's first tile shows PDF page 2, stored one-based as in the portrait
        // case above.
        assertEquals(2, ((PdfAsset) front.landscapeTiles.get(0).content).pageIndex);
        final ImageOverlay chart = (ImageOverlay) find(front.portraitTiles, "chart");
        // One overlay object sits in the tiles of both layouts, so its portrait and landscape data
        // live together.
        assertSame(chart, find(front.landscapeTiles, "chart"));
        assertTrue(chart.landscapeAsset instanceof PdfAsset);
        assertTrue(chart.portraitPdfThumbnail instanceof RasterAsset);
        // An ARGB int, 0xFF in the top byte being full alpha.
        assertEquals(0xFFEEDDCC, chart.pdfBackgroundColor);
        // An overlay with landscape bounds only is not in the portrait tiles
        assertEquals(4, front.landscapeTiles.get(0).overlays.size());
        assertEquals(3, front.portraitTiles.get(0).overlays.size());
        assertTrue(((HyperlinkOverlay) find(front.landscapeTiles, "site")).openInApplication);
        assertFalse(((VideoOverlay) find(front.portraitTiles, "intro")).allowPause);

        final ArticleDescriptor feature = read("informes-duo", "feature", false);
        final MultiStateOverlay tour = (MultiStateOverlay) find(feature.landscapeTiles, "tour");
        assertEquals(new Rect(1100, 64, 1740, 544), tour.landscapeBounds);
        assertTrue(tour.hiddenUntilTriggered);
        assertEquals(MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE, tour.swipeBehavior);
        assertEquals(0, tour.stateTransitionDuration);
        final ButtonOverlay two = (ButtonOverlay) find(feature.portraitTiles, "tour.button.two");
        // The multistate's generated button is likewise one object in both layouts, carrying its
        // own landscape bounds.
        assertSame(two, find(feature.landscapeTiles, "tour.button.two"));
        assertEquals(new Rect(1540, 600, 1740, 700), two.landscapeBounds);
        assertEquals(1000, ((AudioOverlay) find(feature.landscapeTiles, "voice")).autoStartDelay);
    }

    @Test
    public void rightBindingLaysHorizontalPagesOutFromTheRight() throws Exception {
        final ArticleDescriptor gallery = read("informes-portrait", "gallery", true);
        final Tile left = gallery.portraitTiles.get(0);
        // The manifest's second page is now the left tile, and its frame moved with it
        assertTrue(left.content.uri.getPath().endsWith("pages/p2.png"));
        // Reversed, that page now sits at x 0, one 768-wide page to the left of the manifest's
        // first page.
        assertEquals(new Rect(0, 0, 768, 1024), left.bounds);
        // Tile indices still run 0, 1 from the left after the reversal.
        assertEquals(1, gallery.portraitTiles.get(1).index);
        assertEquals(new Rect(64, 100, 364, 300), find(gallery.portraitTiles.subList(0, 1), "frame").portraitBounds);
        // slides, on the manifest's first page, now starts at 832 = 768 + 64, that is 64 into the
        // right-hand page.
        assertEquals(new Rect(832, 100, 1472, 580), find(gallery.portraitTiles.subList(1, 2), "slides").portraitBounds);
    }

    @Test
    public void malformedManifestsAreRefused() throws Exception {
        // A valid start of an article, reused so that each broken manifest departs from it in one
        // way.
        final String article = "<article id='a' orientations='portrait'><targetDimensions wideDimension='1024' narrowDimension='768'/>";
        // Of the two without a note, the fifth has a non-numeric width and the last an onEvent
        // binding with no action in it.
        final String[] manifests = {
                article + "<portraitLayout layoutPolicy='vertical'>",                                           // cut short
                "<folio id='a'/>",                                                                               // wrong root
                "<article orientations='portrait'><targetDimensions wideDimension='1' narrowDimension='1'/></article>", // no id
                article + "<portraitLayout layoutPolicy='diagonal'/></article>",                                 // unknown word
                article + "<overlays><image id='i'><portraitBounds x='0' y='0' width='wide' height='1'/></image></overlays></article>",
                article + "<overlays><sparkle id='s'/></overlays></article>",                                   // unknown overlay
                article + "<overlays><button id='b'><bindings><onEvent type='click'/></bindings></button></overlays></article>",
        };
        for (final String manifest : manifests) {
            // Only FolioReaderException is caught, so fail's AssertionError escapes and names the
            // manifest that was accepted.
            try {
                _reader.readArticleFolioXml(new ByteArrayInputStream(manifest.getBytes("UTF-8")), new File("/sdcard/a"), false);
                fail("accepted " + manifest);
            } catch (FolioReaderException expected) {
            }
        }
    }
}
