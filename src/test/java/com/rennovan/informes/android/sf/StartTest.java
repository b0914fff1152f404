package com.rennovan.informes.android.sf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

		ReplacementServerRule.await(() -> findCover(activity.getWindow().getDecorView()) != null && hasPreview(findCover(activity.getWindow().getDecorView())));
		CoverView cover = findCover(activity.getWindow().getDecorView());
		assertNotNull(library.getFolios().get("informes-portrait"));
		assertEquals("March 2014", ((TextView) cover.findViewById(R.id.cover_title)).getText().toString());
		assertEquals("Free", ((TextView) cover.findViewById(R.id.cover_state)).getText().toString());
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
