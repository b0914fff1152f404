/*
 * Copies the sample folio folder onto the emulated external storage, drives the browser through
 * its view tree, and follows the intent it starts into the viewer, whose model is then checked
 * once every article is parsed.
 */
package com.rennovan.informes.android.sf.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.ReplacementServerRule;
import com.rennovan.informes.android.sf.foliomodel.LayoutType;
import com.rennovan.informes.android.sf.foliomodel.PdfAsset;
import com.rennovan.informes.android.sf.folioview.FolioActivity;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The SD card browser job: a sample folio folder on external storage, picked in the browser, opens in
 * the viewer, whose FolioParse and ArticleParse read every article's Folio.xml into the model.
 */
@RunWith(RobolectricTestRunner.class)
public class SdcardBrowserActivityTest {

	@Test
	public void pickedFolioFolderOpensAndItsArticlesAreParsed() throws Exception {
		// The folder name must match the sample's id, since the list item and folio.getId are both
		// compared with it.
		final File folioDir = new File(Environment.getExternalStorageDirectory(), "informes-portrait");
		// A relative path, so it resolves against the working directory of the test run.
		final Path source = new File("stubs/server/data/folios/informes-portrait").toPath();
		// Files.walk yields each directory before its contents, so directories exist before files
		// are copied into them; try-with-resources closes the walk's stream.
		try (Stream<Path> paths = Files.walk(source)) {
			// Casting the method reference to Iterable allows a plain for loop, inside which the
			// checked IOException of Files.copy can propagate.
			for (Path path : (Iterable<Path>) paths::iterator) {
				// Each path keeps its place relative to source, now placed under folioDir.
				Path target = folioDir.toPath().resolve(source.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}

		// setup runs the activity through create, start and resume, so its list is filled before
		// the test reads it.
		final SdcardBrowserActivity browser = Robolectric.buildActivity(SdcardBrowserActivity.class).setup().get();
		// The content layout's second child is the folder list; these child indexes tie the test
		// to the layout order.
		final ViewGroup layout = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		final ListView list = (ListView) layout.getChildAt(1);
		assertEquals("informes-portrait", ((File) list.getAdapter().getItem(0)).getName());
		list.performItemClick(null, 0, 0);

		// getNextStartedActivity takes the intent the item click started off the shadow's queue.
		final Intent opened = shadowOf(browser).getNextStartedActivity();
		assertEquals(FolioActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(Uri.fromFile(folioDir), opened.getParcelableExtra(FolioActivity.ARG_FOLIO_DIR));

		// Starting the viewer with that intent is what makes FolioViewModel's current folio the
		// copied one, read next from the graph.
		Robolectric.buildActivity(FolioActivity.class, opened).setup();
		final Folio folio = MainApplication.getApplication().getApplicationGraph().get(FolioViewModel.class).getCurrentFolio();
		assertEquals("informes-portrait", folio.getId());
		// Parsing may finish later, so the test polls allParsed instead of checking at once.
		ReplacementServerRule.await(() -> allParsed(folio));
		final Article cover = folio.getArticles().get(0);
		assertEquals(2, ((PdfAsset) cover.getPortraitTiles().get(1).content).pageIndex);
		assertEquals(2, cover.getPortraitTiles().get(1).overlays.size());
		assertEquals(LayoutType.HORIZONTAL, folio.getArticles().get(1).getPortraitLayoutPolicy());
	}

	/** BACK on a path typed without a leading '/', such as "a/", goes up to the top. */
	@Test
	public void backFromATypedPathGoesUp() {
		final SdcardBrowserActivity browser = Robolectric.buildActivity(SdcardBrowserActivity.class).setup().get();
		final ViewGroup layout = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		// The first row holds the BACK control as its first child and the path field as its
		// second.
		final ViewGroup row = (ViewGroup) layout.getChildAt(0);
		final EditText path = (EditText) row.getChildAt(1);
		path.setText("a/");
		row.getChildAt(0).performClick();
		assertEquals("", path.getText().toString());
	}

	/**
	 * Returns false as soon as one article's manifest is not loaded; a folio with no articles
	 * counts as parsed.
	 */
	private static boolean allParsed(Folio folio) {
		for (Article article : folio.getArticles())
			if (!article.isArticleManifestLoaded())
				return false;
		return true;
	}
}
