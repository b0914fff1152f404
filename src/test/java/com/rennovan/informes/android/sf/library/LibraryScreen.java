package com.rennovan.informes.android.sf.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.rennovan.informes.android.sf.LibraryActivity;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ReplacementServerRule;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.model.Folio;

import dagger.ObjectGraph;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The library screen as a user has it: LibraryActivity started as Android starts it, against the
 * replacement server, with its covers found by their texts, its menu items and its sign-in dialog.
 * Background work runs on real threads, so each step waits for its outcome with a deadline while
 * the main looper runs.
 */
public class LibraryScreen {

	public final ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
	public final LibraryModel model = graph.get(LibraryModel.class);
	public final ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
	public final LibraryActivity activity = controller.get();

	/**
	 * Starts the library and waits until its first update has ended and the free issue's cover shows.
	 */
	public LibraryScreen() throws Exception {
		ReplacementServerRule.await(() -> cover("March 2014") != null);
		awaitIdleModel();
	}

	public void awaitIdleModel() throws Exception {
		ReplacementServerRule.await(() -> model.getCurrentStateChangingOperation() == null);
	}

	public Folio folio(String id) {
		return model.getFolios().get(id);
	}

	/** The cover showing the title, or null. */
	public CoverView cover(String title) {
		for (CoverView cover : findCovers(activity.getWindow().getDecorView(), new ArrayList<CoverView>())) {
			if (texts(cover).contains(title)) {
				return cover;
			}
		}
		return null;
	}

	/** The texts the view shows: those of its visible text views, its hidden parts left out. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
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
	public Folio download() throws Exception {
		cover("March 2014").performClick();
		Folio folio = folio("informes-portrait");
		ReplacementServerRule.await(() -> folio.isViewable() && folio.getCurrentStateChangingOperation() == null);
		return folio;
	}

	/**
	 * Gives the free issue a version 2 on the server, with a changed page and cover picture, runs a
	 * library update and waits until its cover offers the update.
	 */
	public void changeIssueOnServer(File dataDir) throws Exception {
		File manifest = new File(dataDir, "folios/informes-portrait/Folio.xml");
		String xml = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
		Files.write(manifest.toPath(), xml.replace("serverVersion=\"1\" date", "serverVersion=\"2\" date")
				.replace("<section name=\"main\" serverVersion=\"1\"", "<section name=\"main\" serverVersion=\"2\"")
				.replace("id=\"notes\" section=\"main\" serverVersion=\"1\"", "id=\"notes\" section=\"main\" serverVersion=\"2\"")
				.replace("portraitThumbnail=\"thumbs/p1.png\"", "portraitThumbnail=\"images/green.png\"")
				.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dataDir, "folios/informes-portrait/notes/index.html").toPath(), "<p>Changed notes</p>".getBytes());
		manifest.setLastModified(System.currentTimeMillis() + 2000);

		Operation<?> update = model.update();
		ReplacementServerRule.await(update::isDone);
		ReplacementServerRule.await(() -> texts(cover("March 2014")).contains("Update"));
	}

	/**
	 * The item of the options menu as the library fragment builds and prepares it; null if removed.
	 */
	public MenuItem menuItem(int itemId) {
		activity.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getOptionsMenu().findItem(itemId);
	}

	/**
	 * Selects an item of the options menu; asserts it is shown.
	 */
	public void selectMenuItem(int itemId) {
		MenuItem item = menuItem(itemId);
		assertTrue("menu item shown", item != null && item.isVisible());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the sign-in dialog from the menu, enters the credentials and presses its sign-in
	 * button; waits for the sign-in to end. Returns the dialog, still shown if the sign-in failed.
	 */
	public DialogFragment signIn(String emailAddress, String password) throws Exception {
		selectMenuItem(R.id.menu_authenticate);
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(LibraryActivity.AUTH_DIALOG_TAG);
		((EditText) dialog.getDialog().findViewById(R.id.auth_edit_id)).setText(emailAddress);
		((EditText) dialog.getDialog().findViewById(R.id.auth_edit_password)).setText(password);
		dialog.getDialog().findViewById(R.id.auth_button_positive).performClick();
		awaitIdleModel();
		return dialog;
	}
}
