package com.rennovan.informes.android.sf.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.ViewerExceptionCode;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.entitlement.exceptions.EntitlementsRetrievalException;

import dagger.ObjectGraph;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/**
 * The error paths of the app's EntitlementService against the replacement server (sign-in and
 * sign-out themselves are tested from the library's menu, LibraryMenuTest).
 */
@RunWith(RobolectricTestRunner.class)
public class EntitlementServiceTest {

	private ReplacementServer _server;
	private Map<String, Object> _settings;
	private String _entitlementOrigin;
	private EntitlementService _entitlementService;

	@Before
	@SuppressWarnings("unchecked")
	public void startServer() throws Exception {
		_server = new ReplacementServer();
		_server.start(0, new File(ReplacementServer.DEFAULT_DATA_DIR));
		String serverUrl = "http://127.0.0.1:" + _server.getPort();
		_entitlementOrigin = serverUrl + "/entitlement";

		ObjectGraph graph = ((MainApplication) RuntimeEnvironment.getApplication()).getApplicationGraph();
		// The settings the app's SettingsService reads, pointed at this server.
		Field settings = SettingsService.class.getDeclaredField("_settings");
		settings.setAccessible(true);
		_settings = (Map<String, Object>) settings.get(graph.get(SettingsService.class));
		_settings.put("Endpoints/ConfigurationServiceOrigin", serverUrl + "/config");
		_settings.put("Endpoints/EntitlementOrigin", _entitlementOrigin);
		_settings.put("Endpoints/DirectEntitlement", serverUrl + "/signin");
		_entitlementService = graph.get(EntitlementService.class);
	}

	@After
	public void stopServer() {
		_server.stop();
	}

	/**
	 * A logout the server did not get is sent before the next request; otherwise the server's
	 * reply would sign the user in again.
	 */
	@Test
	public void failedLogoutIsSentBeforeTheNextRequest() throws Exception {
		_entitlementService.authenticate("ana@example.com", "lectora-2024");
		_settings.put("Endpoints/EntitlementOrigin", "http://127.0.0.1:" + closedPort() + "/entitlement");
		_entitlementService.logout();
		_settings.put("Endpoints/EntitlementOrigin", _entitlementOrigin);

		assertTrue(_entitlementService.getEntitlements().isEmpty());
		assertFalse(_entitlementService.isAuthenticated());
	}

	/** A re-registration the server did not get keeps the device's ticket, to be tried again. */
	@Test
	public void failedReregistrationKeepsTheTicket() throws Exception {
		String ticket = _entitlementService.getTicket();
		_entitlementService.queueReregisterDevice();
		_settings.put("Endpoints/EntitlementOrigin", "http://127.0.0.1:" + closedPort() + "/entitlement");
		assertEquals(ticket, _entitlementService.getTicket());
	}

	private static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void unknownAccountIsAnEntitlementsRetrievalError() throws Exception {
		_settings.put("AccountId", "someone-else");
		try {
			_entitlementService.getEntitlements();
			fail();
		} catch (EntitlementsRetrievalException ex) {
			assertEquals(ViewerExceptionCode.NOT_FOUND, ex.getErrorCode());
		}
	}
}
