/*
 * Downloads the shipped folio through the library and checks that it then counts as
 * instant-viewable. A page file deleted from the device resolves to its address on the replacement
 * server's exploded path. A background download writes the file back at its original size, after
 * which the local URI is returned unchanged.
 */
package com.rennovan.informes.android.sf.instantviewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.rennovan.informes.android.sf.ReplacementServerRule;
import com.rennovan.informes.android.sf.library.LibraryScreen;
import com.rennovan.informes.android.sf.model.Folio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Instant viewing, on in the shipped settings: a download asks the exploded-content service whether
 * the folio is instant-viewable, and files of the folio not on the device are fetched from it.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantViewingUtilsTest {

	@Rule
	public ReplacementServerRule server = new ReplacementServerRule();

	@Test
	public void downloadedFolioIsInstantViewableAndItsFilesComeFromTheService() throws Exception {
		final LibraryScreen screen = new LibraryScreen();
		// Before any download the folio is not instant-viewable; the flag comes from the download.
		assertFalse(screen.folio("informes-portrait").isInstantViewable());
		final Folio folio = screen.download();
		assertTrue(folio.isInstantViewable());

		final InstantViewingUtils utils = screen.graph.get(InstantViewingUtils.class);
		final File page = new File(folio.getArticles().get(0).getRoot(), "pages.pdf");
		final long size = page.length();
		// Deleting the page makes it a file not on the device, which is the case
		// getRemoteUriIfNecessary maps to the service.
		assertTrue(page.delete());
		assertEquals(Uri.parse("http://127.0.0.1:8731/exploded/folios/informes-portrait/cover/pages.pdf"),
				utils.getRemoteUriIfNecessary(Uri.fromFile(page)));
		// The returned count is checked against the deleted file's size, and the file's new length
		// is then checked too.
		assertEquals(size, utils.backgroundDownloadAsset(folio, page.getPath()));
		assertEquals(size, page.length());
		// With the file back on disk, the local URI passes through as it was.
		assertEquals(Uri.fromFile(page), utils.getRemoteUriIfNecessary(Uri.fromFile(page)));
	}
}
