/*
 * Reads the upgrade and entitlement preference files through the application's own context and
 * checks what a start and two further upgradeViewer calls leave in them.
 */
package com.rennovan.informes.android.sf.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennovan.informes.android.sf.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * UpgradeHelper.upgradeViewer, which MainApplication runs on every start.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {

	/**
	 * Both fields use the application context, the same one upgradeViewer's writes land in, so
	 * reads here see those writes.
	 */
	private final SharedPreferences _upgradePrefs = prefs("UpgradePrefs");
	private final SharedPreferences _entitlementPrefs = prefs("EntitlementPrefs");

	@Test
	public void startRecordsTheViewerVersionAndOnlyAnInstallBefore29_3IsRegisteredAgain() {
		// The application has started on a fresh install
		assertEquals(MainApplication.VIEWER_VERSION.toString(), _upgradePrefs.getString("oldViewerVersion", null));
		assertFalse(_entitlementPrefs.getBoolean("entitlementReregisterQueued", false));

		// With a ticket stored and 29.3.0 recorded, the call must not queue re-registration, yet
		// it still overwrites the recorded version with the current one.
		_entitlementPrefs.edit().putString("entitlementTicket", "ticket").commit();
		_upgradePrefs.edit().putString("oldViewerVersion", "29.3.0").commit();
		upgradeViewer();
		assertFalse(_entitlementPrefs.getBoolean("entitlementReregisterQueued", false));
		assertEquals(MainApplication.VIEWER_VERSION.toString(), _upgradePrefs.getString("oldViewerVersion", null));

		// A ticket without a recorded version is an install older than the records
		_upgradePrefs.edit().remove("oldViewerVersion").commit();
		// The ticket from before is still stored; with the version key removed, this call queues
		// re-registration and records the current version again.
		upgradeViewer();
		assertTrue(_entitlementPrefs.getBoolean("entitlementReregisterQueued", false));
		assertEquals(MainApplication.VIEWER_VERSION.toString(), _upgradePrefs.getString("oldViewerVersion", null));
	}

	/**
	 * Fetches UpgradeHelper from the application graph on each call and runs upgradeViewer
	 * directly, without restarting the application.
	 */
	private static void upgradeViewer() {
		MainApplication.getApplication().getApplicationGraph().get(UpgradeHelper.class).upgradeViewer();
	}

	private static SharedPreferences prefs(String name) {
		return MainApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
