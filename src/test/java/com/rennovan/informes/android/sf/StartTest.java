package com.rennovan.informes.android.sf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennovan.informes.android.sf.library.CoverView;
import com.rennovan.informes.android.sf.library.model.LibraryModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
		MainApplication.getApplication().getApplicationGraph().validate();
		LibraryModel library = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
		LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		assertEquals(activity, MainApplication.getCurrentActivity());

		CoverView cover = null;
		for (long deadline = System.currentTimeMillis() + 60000; (cover == null || !hasPreview(cover)) && System.currentTimeMillis() < deadline; ) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			cover = findCover(activity.getWindow().getDecorView());
		}
		assertNotNull("no cover shown", cover);
		assertNotNull(library.getFolios().get("informes-portrait"));
		assertEquals("March 2014", ((TextView) cover.findViewById(R.id.cover_title)).getText().toString());
		assertEquals("Free", ((TextView) cover.findViewById(R.id.cover_state)).getText().toString());
		assertTrue("no preview", hasPreview(cover));
	}

	private static boolean hasPreview(CoverView cover) {
		return ((ImageView) cover.findViewById(R.id.cover_preview)).getDrawable() != null;
	}

	private static CoverView findCover(android.view.View view) {
		if (view instanceof CoverView)
			return (CoverView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				CoverView cover = findCover(((android.view.ViewGroup) view).getChildAt(i));
				if (cover != null)
					return cover;
			}
		return null;
	}
}
