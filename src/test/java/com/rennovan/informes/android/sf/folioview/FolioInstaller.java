package com.rennovan.informes.android.sf.folioview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rennovan.informes.android.sf.ReplacementServerRule;
import com.rennovan.informes.android.sf.library.LibraryScreen;
import com.rennovan.informes.android.sf.library.operation.FolioDownload;
import com.rennovan.informes.android.sf.library.operation.OperationFactory;
import com.rennovan.informes.android.sf.library.operation.OperationState;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import java.util.concurrent.atomic.AtomicReference;

import dagger.ObjectGraph;

/**
 * Test side: opens the library as the launcher does, downloads one of the server's folios with the
 * library's own download operation, and hands back the intent the app builds to open it in the viewer.
 */
public final class FolioInstaller {

	private FolioInstaller() {}

	/** Downloads the folio with the given id and returns the intent FolioOpenController starts. */
	public static Intent installAndOpen(String folioId) throws Exception {
		LibraryScreen screen = new LibraryScreen();
		ObjectGraph graph = screen.graph;
		BackgroundExecutor executor = graph.get(BackgroundExecutor.class);
		Folio folio = screen.folio(folioId);
		FolioDownload download = graph.get(OperationFactory.class).createFolioDownload(folio);
		download.start(executor);
		ReplacementServerRule.await(() -> download.isDone());
		assertEquals(OperationState.COMPLETED, download.getState());
		graph.get(OperationFactory.class).createViewFolio(null, folio).start(executor);
		AtomicReference<Intent> intent = new AtomicReference<Intent>();
		ReplacementServerRule.await(() -> intent.compareAndSet(null, shadowOf(screen.activity).getNextStartedActivity()) && intent.get() != null);
		return intent.get();
	}
}
