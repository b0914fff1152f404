package com.rennovan.informes.android.sf.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.rennovan.informes.android.sf.ReplacementServerRule;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.operation.BaseFolioDownload;
import com.rennovan.informes.android.sf.library.operation.FolioDownloadProgress;
import com.rennovan.informes.android.sf.library.operation.LibraryUpdate;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.library.operation.OperationFactory;
import com.rennovan.informes.android.sf.library.operation.OperationState;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The error paths and rules the library's jobs rest on: no network, a part that does not match its
 * md5, an issue list that did not change (304), and the entitlement the server checks.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryErrorsTest {

	@Rule
	public ReplacementServerRule server = new ReplacementServerRule();

	private LibraryScreen _screen;

	private static void setNetwork(NetworkInfo networkInfo) {
		Context context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static ViewerExceptionCode failureOf(Operation<?> operation) throws Exception {
		ReplacementServerRule.await(() -> operation.getThrowable() != null);
		return ((ViewerException) operation.getThrowable()).getErrorCode();
	}

	/**
	 * Offline, a download fails; online with the server out of reach, it fails as a network
	 * failure, not as a used-up download quota; with both back, a tap downloads the issue.
	 */
	@Test
	public void downloadWaitsForTheNetwork() throws Exception {
		_screen = new LibraryScreen();
		NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		setNetwork(null);
		_screen.cover("March 2014").performClick();
		Folio folio = _screen.folio("informes-portrait");
		Operation<?> download = folio.getCurrentStateChangingOperation();
		assertEquals(ViewerExceptionCode.NETWORK_UNAVAILABLE, failureOf(download));
		assertFalse(folio.isInstalled());

		setNetwork(online);
		server.setServerRunning(false);
		_screen.cover("March 2014").performClick();
		ReplacementServerRule.await(() -> download.getThrowable() instanceof IOException);

		server.setServerRunning(true);
		_screen.download();
	}

	/**
	 * A download cut off by the server going away stops paused with nothing installed, not
	 * viewable; with the server back, a tap completes it.
	 */
	@Test
	public void downloadCutOffByTheServerIsPaused() throws Exception {
		_screen = new LibraryScreen();
		_screen.cover("March 2014").performClick();
		Folio folio = _screen.folio("informes-portrait");
		BaseFolioDownload<?> download = (BaseFolioDownload<?>) folio.getCurrentStateChangingOperation();
		AtomicBoolean stopped = new AtomicBoolean();
		download.getProgressSignal().add(op -> {
			if (download.getProgress().getState() == FolioDownloadProgress.State.DOWNLOADING && stopped.compareAndSet(false, true)) {
				try {
					server.setServerRunning(false);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		});
		ReplacementServerRule.await(() -> download.getState() == OperationState.FAILED);
		assertEquals(Arrays.asList("March 2014", "Paused"), LibraryScreen.texts(_screen.cover("March 2014")));
		assertFalse(folio.isViewable() || folio.isInstalled());

		server.setServerRunning(true);
		_screen.download();
	}

	/**
	 * An update tapped with the server out of reach stops paused, also once the library is left
	 * and started again; with the server back, a tap installs the new version.
	 */
	@Test
	public void updateWaitsForTheServer() throws Exception {
		_screen = new LibraryScreen();
		Folio folio = _screen.download();
		_screen.changeIssueOnServer(server.getDataDir());
		server.setServerRunning(false);
		_screen.cover("March 2014").performClick();
		Operation<?> update = folio.getCurrentStateChangingOperation();
		ReplacementServerRule.await(() -> update.getState() == OperationState.FAILED);
		ReplacementServerRule.await(() -> LibraryScreen.texts(_screen.cover("March 2014")).contains("Paused"));

		_screen.controller.pause().stop();
		_screen = new LibraryScreen();
		assertTrue(LibraryScreen.texts(_screen.cover("March 2014")).contains("Paused"));
		server.setServerRunning(true);
		_screen.cover("March 2014").performClick();
		ReplacementServerRule.await(() -> folio.getInstalledVersion() == 2 && folio.getCurrentStateChangingOperation() == null);
		assertEquals("<p>Changed notes</p>", new String(Files.readAllBytes(new File(folio.getArticles().get(2).getRoot(), "index.html").toPath())));
	}

	/** A part whose archive changed after its metadata fails its md5 check; a retry gets both anew. */
	@Test
	public void md5MismatchFailsThePartUntilRetried() throws Exception {
		_screen = new LibraryScreen();
		_screen.cover("March 2014").performClick();
		Folio folio = _screen.folio("informes-portrait");
		BaseFolioDownload<?> download = (BaseFolioDownload<?>) folio.getCurrentStateChangingOperation();
		File changed = new File(server.getDataDir(), "folios/informes-portrait/resources/changed.txt");
		download.getProgressSignal().add(op -> {
			if (download.getProgress().getState() == FolioDownloadProgress.State.DOWNLOADING && !changed.exists()) {
				try {
					Files.write(changed.toPath(), "changed".getBytes());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals(ViewerExceptionCode.INVALID_MD5, failureOf(download));
		assertFalse(folio.isInstalled() || folio.getPartsMap().get("resources").isInstalled());

		assertTrue(download.resume());
		ReplacementServerRule.await(() -> folio.isViewable() && folio.getCurrentStateChangingOperation() == null);
		assertTrue(new File(folio.getPartsMap().get("resources").getRoot(), "changed.txt").isFile());
	}

	/**
	 * While the server's data keep their time, an update gets 304 and keeps the issues it has,
	 * even one the server dropped; once the data are newer, the update applies the new list.
	 */
	@Test
	public void unchangedListIsNotModified() throws Exception {
		_screen = new LibraryScreen();
		LibraryModel model = _screen.graph.get(LibraryModel.class);
		File catalog = new File(server.getDataDir(), "distribution/folios.xml");
		long time = catalog.lastModified();
		String xml = new String(Files.readAllBytes(catalog.toPath()));
		Files.write(catalog.toPath(), xml.replaceAll("<folio id=\"informes-duo\"[^>]*>", "").getBytes());
		catalog.setLastModified(time);
		LibraryUpdate update = model.update();
		ReplacementServerRule.await(update::isDone);
		_screen.awaitIdleModel();
		assertTrue(model.getFolios().containsKey("informes-duo"));

		catalog.setLastModified(System.currentTimeMillis() + 2000);
		LibraryUpdate changedUpdate = model.update();
		ReplacementServerRule.await(changedUpdate::isDone);
		assertFalse(model.getFolios().containsKey("informes-duo"));
	}

	/**
	 * The server refuses the non-free issue while no one entitled to it is signed in, and nothing
	 * is installed; signed in as its entitled user, a tap on its cover gets it. Signed out again,
	 * the installed issue stays; archived, its cover offers it at its price again.
	 */
	@Test
	public void entitlementDecidesTheDownloadAndTheCover() throws Exception {
		_screen = new LibraryScreen();
		Folio folio = _screen.folio("informes-duo");
		Operation<?> download = _screen.graph.get(OperationFactory.class).createFolioDownload(folio);
		download.start(_screen.graph.get(BackgroundExecutor.class));
		assertEquals(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED, failureOf(download));
		assertFalse(folio.isInstalled() || folio.isViewable());

		_screen.graph.get(LibraryModel.class).signIn("ana@example.com", "lectora-2024");
		// The priced cover shows the failed download before the sign-in ends: tapped once it has.
		ReplacementServerRule.await(() -> _screen.model.isSignedIn() && _screen.model.getCurrentStateChangingOperation() == null
				&& LibraryScreen.texts(_screen.cover("April 2014")).contains("Paused"));
		_screen.cover("April 2014").performClick();
		ReplacementServerRule.await(() -> folio.isViewable() && folio.getCurrentStateChangingOperation() == null);
		assertTrue(folio.isInstalled());

		_screen.graph.get(LibraryModel.class).signOut();
		ReplacementServerRule.await(() -> !_screen.graph.get(LibraryModel.class).isSignedIn() && _screen.graph.get(LibraryModel.class).getCurrentStateChangingOperation() == null);
		assertTrue(_screen.cover("April 2014").performLongClick());
		ReplacementServerRule.await(() -> !folio.isInstalled() && LibraryScreen.texts(_screen.cover("April 2014")).contains("$1.99"));
	}
}
