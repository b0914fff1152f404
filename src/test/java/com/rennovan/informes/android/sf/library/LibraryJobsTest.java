package com.rennovan.informes.android.sf.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ReplacementServerRule;
import com.rennovan.informes.android.sf.folioview.FolioActivity;
import com.rennovan.informes.android.sf.library.operation.BaseFolioDownload;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.model.Folio;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The library's jobs as a user runs them from the library screen, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryJobsTest {

	@Rule
	public ReplacementServerRule server = new ReplacementServerRule();

	private LibraryScreen _screen;

	/**
	 * The update lists the server's issues as covers with their titles and states: the free one
	 * "Free", the non-free one the price the store catalog gives it.
	 */
	@Test
	public void updateListsTheServersIssues() throws Exception {
		_screen = new LibraryScreen();
		assertTrue(LibraryScreen.texts(_screen.cover("March 2014")).contains("Free"));
		assertFalse(_screen.folio("informes-duo").isFree());
		ReplacementServerRule.await(() -> _screen.cover("April 2014") != null);
		assertTrue(LibraryScreen.texts(_screen.cover("April 2014")).contains("$1.99"));
	}

	/** The colour at the middle of the free issue's cover picture, once it shows. */
	private static int previewColour(LibraryScreen screen) throws Exception {
		ImageView preview = (ImageView) screen.cover("March 2014").findViewById(R.id.cover_preview);
		ReplacementServerRule.await(() -> preview.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) preview.getDrawable()).getBitmap() != null);
		Bitmap bitmap = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/**
	 * A cover shows the server's preview of its issue: the first article's portrait thumbnail,
	 * also on a device set to Turkish.
	 */
	@Test
	public void coverShowsThePreview() throws Exception {
		Locale.setDefault(new Locale("tr", "TR"));
		_screen = new LibraryScreen();
		int expected = ImageIO.read(new File(server.getDataDir(), "folios/informes-portrait/cover/thumbs/p1.png")).getRGB(24, 32);
		assertEquals(expected, previewColour(_screen));
	}

	/** A tap downloads the free issue with its progress; it is installed, viewable, and opens. */
	@Test
	public void downloadInstallsTheIssueAndMakesItViewable() throws Exception {
		_screen = new LibraryScreen();
		_screen.cover("March 2014").performClick();
		Folio folio = _screen.folio("informes-portrait");
		BaseFolioDownload<?> download = (BaseFolioDownload<?>) folio.getCurrentStateChangingOperation();
		List<Long> progress = new ArrayList<Long>();
		download.getProgressSignal().add(op -> progress.add(download.getProgress().getBytesDownloaded()));

		ReplacementServerRule.await(() -> folio.isViewable() && folio.getCurrentStateChangingOperation() == null);
		assertTrue(folio.isInstalled());
		assertTrue(progress.stream().anyMatch(bytes -> bytes > 0 && bytes < folio.getDownloadSize()));
		assertEquals(folio.getDownloadSize(), (long) progress.get(progress.size() - 1));
		assertTrue(new File(folio.getArticles().get(0).getRoot(), "Folio.xml").isFile());
		assertTrue(LibraryScreen.texts(_screen.cover("March 2014")).contains("View"));

		_screen.cover("March 2014").performClick();
		ReplacementServerRule.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FolioActivity.class.getName(), intent.getComponent().getClassName());
	}

	/** A download paused, resumed by a tap, then cancelled leaves nothing; a new one completes. */
	@Test
	public void pauseResumeAndCancelADownload() throws Exception {
		_screen = new LibraryScreen();
		_screen.cover("March 2014").performClick();
		Folio folio = _screen.folio("informes-portrait");
		Operation<?> download = folio.getCurrentStateChangingOperation();
		assertTrue(download.pause());
		ReplacementServerRule.await(() -> LibraryScreen.texts(_screen.cover("March 2014")).contains("Paused"));

		_screen.cover("March 2014").performClick();
		assertTrue(download.isActive());
		assertTrue(download.cancel());
		ReplacementServerRule.await(() -> folio.getCurrentStateChangingOperation() == null);
		assertFalse(folio.isInstalled() || folio.isViewable());
		ReplacementServerRule.await(() -> LibraryScreen.texts(_screen.cover("March 2014")).contains("Free"));

		_screen.download();
		assertTrue(folio.isInstalled());
	}

	/**
	 * After the server changed an installed issue, its page and its cover picture, the library
	 * update sees it, the cover offers the update and a tap installs it; the cover shows the new
	 * picture, also once the library is left and started again.
	 */
	@Test
	public void updateInstallsTheChangedIssue() throws Exception {
		_screen = new LibraryScreen();
		Folio folio = _screen.download();
		_screen.changeIssueOnServer(server.getDataDir());
		assertEquals(2, folio.getCurrentServerVersion());

		_screen.cover("March 2014").performClick();
		ReplacementServerRule.await(() -> folio.getInstalledVersion() == 2 && folio.getCurrentStateChangingOperation() == null);
		assertTrue(folio.isViewable());
		assertEquals("<p>Changed notes</p>", new String(Files.readAllBytes(new File(folio.getArticles().get(2).getRoot(), "index.html").toPath())));
		ReplacementServerRule.await(() -> LibraryScreen.texts(_screen.cover("March 2014")).contains("View"));
		int green = ImageIO.read(new File(server.getDataDir(), "folios/informes-portrait/cover/images/green.png")).getRGB(16, 16);
		ReplacementServerRule.await(() -> previewColour(_screen) == green);

		_screen.controller.pause().stop();
		assertEquals(green, previewColour(new LibraryScreen()));
	}

	/** A long press archives the installed issue: its files go and the cover offers it again. */
	@Test
	public void archiveRemovesTheIssue() throws Exception {
		_screen = new LibraryScreen();
		Folio folio = _screen.download();
		File root = folio.getArticles().get(0).getRoot();
		assertTrue(_screen.cover("March 2014").performLongClick());
		ReplacementServerRule.await(() -> !folio.isInstalled() && folio.getCurrentStateChangingOperation() == null);
		assertFalse(folio.isViewable());
		assertFalse(root.exists());
		ReplacementServerRule.await(() -> LibraryScreen.texts(_screen.cover("March 2014")).contains("Free"));
	}
}
