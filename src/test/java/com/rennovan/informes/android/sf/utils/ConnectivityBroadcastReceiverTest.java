/*
 * Builds NetworkUtils by hand, sets it into a new receiver, and sends connectivity broadcasts
 * while the shadow manager's active network changes, checking isOnline and the signal after each.
 * The plain Application config keeps the app's own application class out of the test.
 */
package com.rennovan.informes.android.sf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectivityBroadcastReceiverTest {
	@Test
	public void aConnectivityChangeReachesNetworkUtilsAndItsSignal() {
		final Application app = RuntimeEnvironment.getApplication();
		final ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkUtils networkUtils = new NetworkUtils(new SignalFactory(), connectivityManager, app);
		final List<NetworkInfo> dispatched = new ArrayList<NetworkInfo>();
		networkUtils.getNetworkChangedSignal().add(new Signal.Handler<NetworkInfo>() {
			@Override
			public void onDispatch(NetworkInfo info) {
				dispatched.add(info);
			}
		});
		final ConnectivityBroadcastReceiver receiver = new ConnectivityBroadcastReceiver();
		// The fields are set directly instead of by injection, so the receiver updates the same
		// NetworkUtils whose signal is watched.
		receiver._networkUtils = networkUtils;
		receiver._connectivityManager = connectivityManager;
		final Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

		// A connected, available wifi network with subtype 0.
		final NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivityManager).setActiveNetworkInfo(wifi);
		// The intent carries no network extras, so the active network set just before is all that
		// tells online from offline.
		receiver.onReceive(app, intent);
		assertTrue(networkUtils.isOnline());

		// A null active network is the offline case.
		shadowOf(connectivityManager).setActiveNetworkInfo(null);
		receiver.onReceive(app, intent);
		assertFalse(networkUtils.isOnline());
		// Two dispatches, one per broadcast, including the one sent with no active network.
		assertEquals(2, dispatched.size());
	}
}
