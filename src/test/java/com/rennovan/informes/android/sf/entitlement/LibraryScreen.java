package com.rennovan.informes.android.sf.entitlement;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;

import com.rennovan.informes.android.sf.LibraryActivity;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.ReplacementServerRule;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.library.model.LibraryModel;

import dagger.ObjectGraph;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * The library screen as the user drives it in the account tests: LibraryActivity started as
 * Android starts it, its menu items and its sign-in dialog. Background work runs on real threads,
 * so each step waits for its outcome with a deadline while the main looper runs.
 */
public class LibraryScreen {

	public final ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
	public final LibraryModel model = graph.get(LibraryModel.class);
	public final LibraryActivity activity;

	/**
	 * Starts the library and waits for its first update to end.
	 */
	public LibraryScreen() throws Exception {
		activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		awaitIdleModel();
	}

	public void awaitIdleModel() throws Exception {
		ReplacementServerRule.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return model.getCurrentStateChangingOperation() == null;
			}
		});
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
