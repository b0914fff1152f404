/*
 * Boots the app under Robolectric and checks the launcher end to end. The application's object
 * graph must validate, and the library screen's activity must be the one the application records
 * as current. The cover for the replacement server's March 2014 issue must then load its preview
 * and show its title and Free state.
 */
package com.rennovan.informes.android.sf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import com.rennovan.informes.android.sf.library.CoverView;
import com.rennovan.informes.android.sf.library.LibraryScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start as Android runs it: the manifest's application builds the graph, then the launcher
 * activity shows the server's issues as covers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public ReplacementServerRule server = new ReplacementServerRule();

	@Test
	public void launcherShowsTheServersIssuesAsCovers() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		// Checks the whole graph up front, so a binding that cannot be met fails here rather than
		// when a screen first asks for it.
		MainApplication.getApplication().getApplicationGraph().validate();
		LibraryScreen screen = new LibraryScreen();
		assertEquals(screen.activity, MainApplication.getCurrentActivity());

		CoverView cover = screen.cover("March 2014");
		// The preview arrives asynchronously, so the test polls until the image view has a
		// drawable before reading the cover's text.
		ReplacementServerRule.await(() -> ((ImageView) cover.findViewById(R.id.cover_preview)).getDrawable() != null);
		assertNotNull(screen.folio("informes-portrait"));
		assertEquals("March 2014", ((TextView) cover.findViewById(R.id.cover_title)).getText().toString());
		assertEquals("Free", ((TextView) cover.findViewById(R.id.cover_state)).getText().toString());
	}
}
