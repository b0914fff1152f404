package com.rennovan.informes.android.sf.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennovan.informes.android.sf.LibraryActivity;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.ReplacementServerRule;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.model.Folio;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.robolectric.Robolectric;

/**
 * The library screen as a user has it: LibraryActivity started as Android starts it, against the
 * replacement server, with its covers found by their texts. Background work runs on real threads,
 * so checks poll while the main looper runs.
 */
public abstract class LibraryScreen {

	@Rule
	public ReplacementServerRule server = new ReplacementServerRule();

	protected Activity _activity;

	protected Activity openLibrary() throws Exception {
		_activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		ReplacementServerRule.await(() -> cover("March 2014") != null);
		return _activity;
	}

	protected static <T> T graph(Class<T> type) {
		return MainApplication.getApplication().getApplicationGraph().get(type);
	}

	protected static Folio folio(String id) {
		return graph(LibraryModel.class).getFolios().get(id);
	}

	/** The cover showing the title, or null. */
	protected CoverView cover(String title) {
		for (CoverView cover : findCovers(_activity.getWindow().getDecorView(), new ArrayList<CoverView>())) {
			if (texts(cover).contains(title)) {
				return cover;
			}
		}
		return null;
	}

	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static List<CoverView> findCovers(View view, List<CoverView> covers) {
		if (view instanceof CoverView && view.getVisibility() == View.VISIBLE) {
			covers.add((CoverView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findCovers(((ViewGroup) view).getChildAt(i), covers);
			}
		}
		return covers;
	}

	/** Taps the cover of the free issue and waits until it is installed and viewable. */
	protected Folio download() throws Exception {
		cover("March 2014").performClick();
		Folio folio = folio("informes-portrait");
		ReplacementServerRule.await(() -> folio.isViewable() && folio.getCurrentStateChangingOperation() == null);
		return folio;
	}
}
