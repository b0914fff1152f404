/*
 * Runs the library screen's menu end to end against a replacement server supplied by a JUnit rule:
 * sign-in with the right and the wrong password, sign-out, the privacy-policy link and the about
 * box. LibraryScreen drives the activity and exposes its model and object graph; assertDuoEntitled
 * checks both what the cover of the non-free issue shows and whether DistributionService lets it
 * download, before and after each change of account.
 */
package com.rennovan.informes.android.sf.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.omniture.AppMeasurement;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ReplacementServerRule;
import com.rennovan.informes.android.sf.library.LibraryScreen;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.distribution.DistributionService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The library menu as the user runs it, against the replacement server, whose users.xml knows
 * ana@example.com (password lectora-2024), entitled to the non-free issue informes-duo.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryMenuTest {
	@Rule
	public ReplacementServerRule server = new ReplacementServerRule();

	/**
	 * Whether the non-free issue's cover offers it to download or, unentitled, at the store
	 * catalog's price (the library is refreshed in the background), and the server lets it download.
	 */
	private static void assertDuoEntitled(final LibraryScreen screen, final boolean entitled) throws Exception {
		// Entitled, the cover shows the download label; otherwise it shows the store price, $1.99
		// for this issue.
		final String state = entitled ? screen.activity.getString(R.string.cover_state_download) : "$1.99";
		// The cover may not exist yet or may still show the old state, so the check waits until
		// both hold.
		ReplacementServerRule.await(() -> screen.cover("April 2014") != null && LibraryScreen.texts(screen.cover("April 2014")).contains(state));
		// A non-null result from verifyEntitlement is taken as the server allowing the download.
		assertEquals(entitled, screen.graph.get(DistributionService.class).verifyEntitlement(screen.folio("informes-duo")) != null);
	}

	@Test
	public void knownUserSignsInAndGetsHisIssue() throws Exception {
		LibraryScreen screen = new LibraryScreen();
		// The issue starts unentitled, so the change checked below comes from signing in.
		assertDuoEntitled(screen, false);

		DialogFragment dialog = screen.signIn("ana@example.com", "lectora-2024");

		assertTrue(screen.model.isSignedIn());
		// A successful sign-in closes the dialog, so the fragment is no longer added.
		assertFalse(dialog.isAdded());
		assertEquals(screen.activity.getString(R.string.authenticationTitleSignedIn), screen.menuItem(R.id.menu_authenticate).getTitle().toString());
		assertEquals("integrator", screen.model.getFolios().get("informes-duo").getEntitlementType());
		assertDuoEntitled(screen, true);
	}

	@Test
	public void wrongPasswordIsRefusedInTheDialog() throws Exception {
		LibraryScreen screen = new LibraryScreen();

		// This password differs from the one in users.xml.
		DialogFragment dialog = screen.signIn("ana@example.com", "lectora-2023");

		assertFalse(screen.model.isSignedIn());
		// A refusal keeps the dialog open and shows the error inside it.
		assertTrue(dialog.getDialog().isShowing());
		assertEquals(screen.activity.getString(R.string.authenticationFailedNotTemporary),
				((TextView) dialog.getDialog().findViewById(R.id.auth_error_text)).getText().toString());
		assertDuoEntitled(screen, false);
	}

	@Test
	public void signOutEndsTheEntitlement() throws Exception {
		LibraryScreen screen = new LibraryScreen();
		screen.signIn("ana@example.com", "lectora-2024");

		// Once signed in, the same menu item signs out; its title, checked below, switches between
		// the two labels.
		screen.selectMenuItem(R.id.menu_authenticate);
		screen.awaitIdleModel();

		assertFalse(screen.model.isSignedIn());
		assertEquals(screen.activity.getString(R.string.authenticationTitleSignedOut), screen.menuItem(R.id.menu_authenticate).getTitle().toString());
		assertTrue(Strings.isNullOrEmpty(screen.model.getFolios().get("informes-duo").getEntitlementType()));
		assertDuoEntitled(screen, false);
	}

	/**
	 * The policy opens in the device's browser, and the click reaches the analytics stand-in.
	 */
	@Test
	public void privacyPolicyOpensInTheBrowserAndIsTracked() throws Exception {
		LibraryScreen screen = new LibraryScreen();
		String policyUrl = screen.graph.get(SettingsService.class).getString("PrivacyPolicyUrl");
		// Robolectric's package manager resolves no intents unless told to, so a browser activity
		// is registered for the exact VIEW intent of the policy URL.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(screen.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl)), browser);
		// The count of calls recorded so far is the index at which the click's call will appear.
		final int tracked = AppMeasurement.getTrackedCalls().size();

		screen.selectMenuItem(R.id.menu_privacy_policy);

		Intent started = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(policyUrl, started.getDataString());
		// The tracking call may arrive after the menu handler returns, so the test waits for it.
		ReplacementServerRule.await(() -> AppMeasurement.getTrackedCalls().size() > tracked);
		AppMeasurement click = AppMeasurement.getTrackedCalls().get(tracked);
		assertEquals("App URL Click", click.events);
		assertEquals(policyUrl, click.contextData.get("url"));
	}

	@Test
	public void aboutShowsTheAppAndItsVersion() throws Exception {
		LibraryScreen screen = new LibraryScreen();

		screen.selectMenuItem(R.id.menu_about);

		String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The message must be the magazine id, a blank line, then one token with no whitespace,
		// such as a version name; the message also serves as the failure text.
		assertTrue(about, about.matches(screen.activity.getString(R.string.magazineId) + "\\n\\n\\S+"));
	}
}
